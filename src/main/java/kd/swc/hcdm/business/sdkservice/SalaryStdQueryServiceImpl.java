/*
 * Exposes salary standard queries to SDK callers by forwarding each request to one of two domain
 * services, which are resolved once from DomainFactory when the object is built. Standard-table
 * lookups, revisions, range matches and amount queries go to SalaryStdApplicationService, while
 * batch employee matching and range matching by table ID go to AdjApprovalApplicationService. Only
 * the rank and grade queries do work of their own: they turn the typed entity lists into plain
 * maps keyed by strings, so callers need not depend on the entity classes. No request data is kept
 * between calls.
 */
package kd.swc.hcdm.business.sdkservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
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
import kd.sdk.swc.hcdm.service.spi.SalaryStdQueryService;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;

/***
 * 
 * @Description: 薪酬标准查询服务
 */
public class SalaryStdQueryServiceImpl implements SalaryStdQueryService {

    /**
     * Both services are instance fields set once at construction, so every call on this object
     * goes through the same instances; no method reassigns them.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
    private SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * 获取薪酬标准详情条目数据
     *
     * @param stdTableVId
     * @return
     */
    @Override
    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        // The version ID is passed through without any check, so a null ID reaches the domain
        // service as is.
        return salaryStdApplicationService.getStdTableVersionInfo(stdTableVId);
    }

    /**
     * 薪酬标准数据修订
     *
     * @param stdTableDataList
     * @return
     */
    @Override
    public Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        return salaryStdApplicationService.revisionStdTableData(stdTableDataList);
    }

    /**
     * 薪酬标准对照属性结果
     *
     * @param salaryStdIds
     * @return
     */
    @Override
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> salaryStdIds) {
        return salaryStdApplicationService.getContrastProp(salaryStdIds);
    }

    /**
     * 根据薪酬标准，职务职级或岗位，薪酬项查询薪酬标准的标准范围
     *
     * @param matchParams
     * @return
     */
    @Override
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> matchParams) {
        return salaryStdApplicationService.matchTableRange(matchParams);
    }

    /**
     * 根据薪酬标准，职务职级或岗位，薪酬项查询最小人数，最小金额和最大金额
     *
     * @param matchParams
     * @return
     */
    @Override
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> matchParams) {
        return salaryStdApplicationService.matchTableRangeBySalaryCountOrAmount(matchParams);
    }

    /**
     * 批量查询多个员工的薪酬标准
     *
     * @param param
     * @return
     */
    @Override
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> param) {
        // Employee-level batch matching is served by the adjustment approval service, not by the
        // standard service.
        return adjApprovalApplicationService.batchMatchStdTableWithDepEmp(param);
    }

    /**
     * 批量查询薪酬标准的职级信息
     *
     * @param salaryStdIds
     * @return (key:薪酬标准ID, value:
     * 　　长度为n的列表，其中元素是该薪酬标准下所有职级的如下信息:
     * 　　{"entryId":薪酬标准分录主键ID,
     * 　　"rankId":职级ID,
     * 　　"rankName":职级名称,
     * 　　"rankIdentity":职级标识,
     * 　　"rankIndex":序列号)
     */
    @Override
    public Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> salaryStdIds) {
        // The domain service returns typed rank entities per standard ID, and the loop below
        // copies each one into a map with the documented keys. Standard IDs that are missing from
        // the service result get no key in the output.
        Map<Long, List<SalaryRankEntity>> rankInfo = salaryStdApplicationService.getRankInfo(salaryStdIds);
        // Sized from the service result: for {100: [r1, r2], 200: [r3]} the result has two keys
        // with lists of size 2 and 1, and each list keeps the service's order.
        Map<Long, List<Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(rankInfo.size());
        for (Map.Entry<Long, List<SalaryRankEntity>> entry : rankInfo.entrySet()) {
            List<Map<String, Object>> oneStdInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryRankEntity salaryRankEntity : entry.getValue()) {
                // Five keys per rank map fit within the initial capacity of 16, so the map never
                // resizes.
                Map<String, Object> oneRank = Maps.newHashMapWithExpectedSize(16);
                oneRank.put("entryId", salaryRankEntity.getId());
                oneRank.put("rankId", salaryRankEntity.getId());
                oneRank.put("rankName", salaryRankEntity.getRankName());
                oneRank.put("rankIdentity", salaryRankEntity.getRankIdentity());
                oneRank.put("rankIndex", salaryRankEntity.getRankIndex());
                oneStdInfo.add(oneRank);
            }
            result.put(entry.getKey(), oneStdInfo);
        }
        return result;
    }

    /**
     * 批量查询薪酬标准的职等信息
     *
     * @param salaryStdIds
     * @return (key:薪酬标准ID, value: 长度为n的列表，其中元素是该薪酬标准下所有职等的如下信息: {"entry":薪酬标准分录主键ID, "gradeId":职等ID, "gradeName":职等名称, "gradeIdentity":职等标识, "gradeIndex":序列号)
     */
    @Override
    public Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> salaryStdIds) {
        // Uses the same conversion as getRankInfo, applied to grade entities. Here the row ID is
        // stored under the key entry rather than entryId, so callers must read it under entry.
        Map<Long, List<SalaryGradeEntity>> gradeInfo = salaryStdApplicationService.getGradeInfo(salaryStdIds);
        Map<Long, List<Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(gradeInfo.size());
        for (Map.Entry<Long, List<SalaryGradeEntity>> entry : gradeInfo.entrySet()) {
            List<Map<String, Object>> oneStdInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryGradeEntity salaryGradeEntity : entry.getValue()) {
                Map<String, Object> oneGrade = Maps.newHashMapWithExpectedSize(16);
                oneGrade.put("entry", salaryGradeEntity.getId());
                oneGrade.put("gradeId", salaryGradeEntity.getId());
                oneGrade.put("gradeName", salaryGradeEntity.getGradeName());
                oneGrade.put("gradeIdentity", salaryGradeEntity.getGradeIdentity());
                oneGrade.put("gradeIndex", salaryGradeEntity.getGradeIndex());
                oneStdInfo.add(oneGrade);
            }
            // Each standard ID's list keeps the order returned by getGradeInfo; gradeIndex values
            // are not re-sorted here.
            result.put(entry.getKey(), oneStdInfo);
        }
        return result;
    }


    /**
     * 获取薪酬调整下薪酬标准的明细
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        // The result is nested, with a string outer key and a Long inner key mapping to lists of
        // data entities; its shape comes entirely from the domain service.
        return salaryStdApplicationService.getStdTableData(params);
    }

    /**
     * 批量根据薪酬标准版本ID，职级ID，薪酬项ID查询某一个或多个薪酬标准，对应的标准值
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params) {
        // Also routed to the adjustment approval service, and the string keys of the returned map
        // are produced there.
        return adjApprovalApplicationService.matchRangeWithStdTableId(params);
    }

    /**
     * 查询当前薪酬项设置是否使用职级
     *
     * @param params
     * @return
     */
    @Override
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> params) {
        // The input maps a Long to a list of Longs, and the output keeps a two-level Long-keyed
        // shape with Boolean values, all computed by the domain service.
        return salaryStdApplicationService.getSalaryItemUseRankFlag(params);
    }

    /**
     * 根据薪酬标准ID，标准范围ID获取标准范围名称,supportGradeFlag为true返回职级+职等
     *
     * @param stdRangeNameFormatParams
     * @return
     */
    @Override
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> stdRangeNameFormatParams) {
        // The supportGradeFlag handling described above lives in the domain service; this method
        // adds nothing to the parameters.
        return salaryStdApplicationService.getStdRangeNameByRangeId(stdRangeNameFormatParams);
    }

    /**
     * 查询薪酬类标准最小人数，最小金额和最大金额
     *
     * @param stdAmountQueryParams
     * @return
     */
    @Override
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> stdAmountQueryParams) {
        return salaryStdApplicationService.queryAmountAndSalaryCount(stdAmountQueryParams);
    }


}
