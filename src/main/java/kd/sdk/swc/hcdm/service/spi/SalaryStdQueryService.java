/*
 * The salary standard queries the application offers to other applications: a standard version's
 * contents, revising its cells, its contrast properties, matching people and amounts to its grades
 * and ranks, its grade and rank lists, cells around a grade, range names, and amounts and counts.
 */
package kd.sdk.swc.hcdm.service.spi;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;

/**
 * Results come back in two shapes: maps keyed by the request's string key, or lists in which each
 * element carries its unionId. Callers should pair list results to requests by that id, not by
 * position.
 */
public interface SalaryStdQueryService {

    SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId);

    Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList);

    Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> salaryStdIds);

    /**
     * Keyed by each SimpleMatchParam's uniqueCode. A map holds one value per key, so requests
     * sharing a code share one entry.
     */
    Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> matchParams);

    List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> matchParams);

    /**
     * Returns a List; match each SalaryStdMatchResultNew back to its StdMatchParamWithDepEmp
     * through unionId.
     */
    List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> param);

    /**
     * Keyed by standard id, each with a list of property maps. getGradeInfo has the same shape.
     */
    Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> salaryStdIds);

    Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> salaryStdIds);

    /**
     * The outer key is a String per request and the inner key a Long. Each value is a list of
     * cells.
     */
    Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params);

    Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params);

    /**
     * Takes a map of Long to a list of Long ids and answers with one Boolean flag per inner id,
     * nested under the same outer key.
     */
    Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> params);

    Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> stdRangeNameFormatParams);

    /**
     * Answers each StdAmountQueryParam with one StdAmountAndSalaryCountQueryResult, linked by
     * unionId.
     */
    List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> stdAmountQueryParams);
}
