/*
 * Exposes salary-standard queries and updates as a thin facade. Every public method forwards its
 * arguments unchanged to one of two injected domain services and returns that service's result as
 * is, with no caching, checks or conversion of its own. All calls go to salaryStdDomainService
 * except queryCoefficientValueByIds, which alone uses standardScmDomainService. Both references
 * start null and are filled only through their setters, so the needed setter must run before any
 * forwarding method, or the call fails with a NullPointerException. Exceptions thrown by the
 * domain services reach the caller unchanged.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.service.StandardScmDomainService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;

/**
 * the service for salary standard application
 */
@HrDomainEntity
public class SalaryStdApplicationService {

    /**
     * Target of every forwarding method except queryCoefficientValueByIds; stays null until
     * setSalaryStdDomainService is called.
     */
    private SalaryStdDomainService salaryStdDomainService;
    /**
     * Used only by queryCoefficientValueByIds, so a caller that never needs coefficient values can
     * leave it unset.
     */
    private StandardScmDomainService standardScmDomainService;

    public SalaryStdDomainService getSalaryStdDomainService() {
        return salaryStdDomainService;
    }

    /**
     * Replaces the delegate for all later calls; the instance keeps no other state that would need
     * resetting.
     */
    public void setSalaryStdDomainService(SalaryStdDomainService salaryStdDomainService) {
        this.salaryStdDomainService = salaryStdDomainService;
    }

    public StandardScmDomainService getStandardScmDomainService() {
        return standardScmDomainService;
    }

    public void setStandardScmDomainService(StandardScmDomainService standardScmDomainService) {
        this.standardScmDomainService = standardScmDomainService;
    }

    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId){
        return salaryStdDomainService.getStdTableVersionInfo(stdTableVId);
    }

    public Map<String,Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList){
        return salaryStdDomainService.revisionStdTableData(stdTableDataList);
    }

    /**
     * this method is deprecated
     * @param salaryStdAmountParams
     * @return
     */
    @Deprecated
    public Map<StdAmountQueryParam,StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> salaryStdAmountParams){
        // Fixes isThrowException to true, so this overload behaves exactly like the two-argument
        // version called with true.
        return salaryStdDomainService.getSalaryStdAmount(salaryStdAmountParams, true);
    }

    /**
     * this method is deprecated
     * @param salaryStdAmountParams
     * @param isThrowException
     * @return
     */
    @Deprecated
    public Map<StdAmountQueryParam,StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> salaryStdAmountParams, boolean isThrowException){
        // The flag is handed on without change; how a failed lookup is reported when it is false
        // is decided in the domain service.
        return salaryStdDomainService.getSalaryStdAmount(salaryStdAmountParams, isThrowException);
    }

    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        return salaryStdDomainService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 批量查询薪酬的标准金额和薪酬人数
     * @param params
     * @return
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params){
        // Passes the whole list in one call, so any batching across several parameters happens in
        // the domain service rather than per item here.
        return salaryStdDomainService.queryAmountAndSalaryCount(params);
    }

    /**
     * 批量获取定薪范围或者调薪范围值和区间名称
     * @param param
     * @return
     */
    @Deprecated
    public Map<String,StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> param){
        // Results come back keyed by String rather than by the parameter object, unlike
        // getSalaryStdAmount.
        return salaryStdDomainService.getSalaryStdRange(param);
    }

    /**
     * 根据薪酬标准表id成对比属性对象
     * @param stdTableIdList:List<Long> 标准表id集合
     * @return Map<Long, List<ContrastPropResult>>
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList){
        // The id list is passed through untouched; the returned map is keyed by Long with a list
        // of ContrastPropResult per key.
        return salaryStdDomainService.getContrastProp(stdTableIdList);
    }


    /**
     * 个人所在岗位匹配标准表定薪范围或调薪范围（简单匹配）
     * @param params
     * @return
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params){
        return salaryStdDomainService.matchTableRange(params);
    }

    /**
     * 薪酬金额或薪酬人数匹配标准表区间
     * @param params：List<SalaryCountAmountMatchParam> 薪酬金额/薪酬人数
     * @return List<SalaryCountAmountMatchResult>
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params){
        return salaryStdDomainService.matchTableRangeBySalaryCountOrAmount(params);
    }

    /**
     * 查询超标类型
     * @param params
     * @return
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params){
        return salaryStdDomainService.getOverStandardType(params);
    }


    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        // The only call routed to standardScmDomainService; if that field was never set, this
        // throws a NullPointerException even when salaryStdDomainService is ready.
        return standardScmDomainService.queryCoefficientValueByIds(coefficientIds);
    }

    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        // ignoreEntryName is a varargs parameter, so calling with no names forwards an empty
        // array, not null, to the domain service.
        return salaryStdDomainService.queryStdObj(stdIdSet, ignoreEntryName);
    }

    /*从关联关系中获取标准表的最小或最大薪等和薪档id*/
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData,
                                                             Long stdId, String matchStrategy) {
        // rangeData, stdId and matchStrategy are forwarded as given; choosing minimum or maximum
        // from matchStrategy happens in the domain service.
        return salaryStdDomainService.getMinOrMaxGradeAndRankIdFromRel(rangeData, stdId, matchStrategy);
    }
    /** @Desc 获取标准表中数据
     * @Param List<StdTableDataQueryParam> 标准表数据查询参数
     * @Return Map<String, Map<Long, List<SalaryStdDataEntity>>> 标准表数据
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        // The nested result map is returned exactly as the domain service builds it, with no
        // merging or filtering here.
        return salaryStdDomainService.getStdTableData(params);
    }

    /** @Desc 获取标准表中级定义中属性值 */
    public Map<Long,List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds) {
        return salaryStdDomainService.getGradeInfo(stdTableIds);
    }

    /** @Desc 获取标准表中职级需要带出的需要的属性值 */
    public Map<Long,List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds) {
        return salaryStdDomainService.getRankInfo(stdTableIds);
    }

    /**
     * 通过范围ID获取区间名称
     * @param rangeNameFormatParams
     */
    public Map<String,String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams) {
        return salaryStdDomainService.getStdRangeNameByRangeId(rangeNameFormatParams);
    }

    /**
     * 查询方案的版本对象（通过方案boid）
     * @param stdScmBoIds
     * @return
     */
    public Map<Long,List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> stdScmBoIds){
        return salaryStdDomainService.queryStdScmVersionObjWithBoId(stdScmBoIds);
    }

    /**
     * 查询标准表下的所有版本对象（通过标准表boid）
     * @param stdTabBoIds
     * @return
     */
    public Map<Long,List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds){
        return salaryStdDomainService.queryStdVersionObjWithBoId(stdTabBoIds);
    }

    /**
     * 批量查询方案版本
     * @param stdScmIds
     * @return
     */
    public Map<Long,DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds){
        // Returns one DynamicObject per id, whereas the boid-based queries above return a list of
        // versions per key.
        return salaryStdDomainService.queryScmVersionObjWithVid(stdScmIds);
    }


    /**
     * 批量查询标准表版本
     * @param stdVIds
     * @return
     */
    public Map<Long,DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds){
        // Accepts only a Set, unlike the boid-based queries above which take any Collection, so
        // callers holding a List must convert it first.
        return salaryStdDomainService.queryStdVersionObjWithVid(stdVIds);
    }
}
