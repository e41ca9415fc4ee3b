/*
 * Fills the salary-item rows of candidate salary applications with the matched standard table,
 * coefficient, grade and rank, a computed amount and ratios, and an over-standard type. It also
 * works out which salary structure and standard scheme version a person row should use.
 * matchStdTable builds one match parameter per item row from the first person row of each
 * application. doMatchStdTable sends these to the matching service in one batch and writes the
 * results back, then doMatchStdAmount and calOverStandardResult run two more batch queries keyed
 * by a candidate_item union id. On the scheme side, queryAndTransToStdScmMap must first fill two
 * caller-owned maps, which fillSalStructAndScm and findStdScmVidDyn then read.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.helper.HisDynMatchVersionHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定薪->匹配职等职级并输出定薪结果辅助类
 */
public class CandSetSalApplyMatchGradeHelper {

    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyMatchGradeHelper.class);

    /**
     * Shared by every call to buildDynWithId, which only asks it for empty objects of a given
     * entity number; queryStdScmVDyns builds its own helper bound to hcdm_stdscm instead.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("");

    /**
     * build包含id的动态对象 注:id为空或为0时返回null.
     * 
     * @param entityNumber
     * @param idValue
     * @return DynamicObject
     */
    public static DynamicObject buildDynWithId(String entityNumber, Long idValue) {
        // Null and 0 both mean no reference, so a caller can pass a matched id straight through
        // and get null, which clears the field it sets; for example an unmatched rank id of 0
        // leaves rank empty.
        if (idValue == null || idValue == 0L) {
            return null;
        }
        // The object carries only its id, which is enough to use it as a reference value on
        // another object's field.
        DynamicObject dy = serviceHelper.generateEmptyDynamicObject(entityNumber);
        dy.set("id", idValue);
        return dy;
    }

    /**
     * 调用产品能力接口，匹配每条定薪申请单下各个薪酬项目的标准表等信息
     * 
     * @param applyDyns
     * @param hasOfferCandidateIds
     */
    public static void matchStdTable(Collection<DynamicObject> applyDyns, Set<Long> hasOfferCandidateIds) {
        LOGGER.info("[candbotp] matchStdTable start ...");
        // Null or empty input ends the method without touching any row or calling the match
        // service.
        if (CollectionUtils.isEmpty(applyDyns)) {
            return;
        }
        // 匹配职等职级申参
        ArrayList<MatchStdTableForCandidateParam> matchStdParamList = Lists.newArrayListWithExpectedSize(applyDyns.size());
        // 定薪申请单分录DY跟项目分录DY的Map
        Map<DynamicObject, DynamicObjectCollection> calDyAndItemMap =
            Maps.newHashMapWithExpectedSize(applyDyns.size());
        for (DynamicObject applyDy : applyDyns) {
            // 定薪申请单分录信息
            DynamicObjectCollection candSetSalPersonDyns =
                applyDy.getDynamicObjectCollection("candsetsalperson");
            // Only the first person row of each application is read; an application without one is
            // skipped and keeps its current values.
            if (CollectionUtils.isEmpty(candSetSalPersonDyns)) {
                continue;
            }
            // 定薪申请单分录Dynamic
            DynamicObject candSetSalPersonDyn = candSetSalPersonDyns.get(0);
            // 获取项目分录dynamic
            DynamicObjectCollection itemDys = candSetSalPersonDyn.getDynamicObjectCollection("persetsalrec");
            // An application whose person row has no item rows adds nothing to the batch and is
            // left unchanged.
            if (CollectionUtils.isEmpty(itemDys)) {
                LOGGER.info("[candbotp] CollectionUtils.isEmpty(itemDyns)...");
                continue;
            }
            // Organisation and country are only used by the skip rule below; the match parameter
            // takes the whole application object instead.
            Long orgId = applyDy.getLong("org.id");
            Long comId = applyDy.getLong("country.id");
            // 生效日期
            Date effectStartDate = candSetSalPersonDyn.getDate("setsalaryeffdt");
            // 薪酬结构
            Long salaryStructureId = candSetSalPersonDyn.getLong("salarystructure.id");
            // 标准表方案
            Long stdScmBoid = candSetSalPersonDyn.getLong("stdscmvid.id");
            // 候选人
            Long candidateId = candSetSalPersonDyn.getLong("candidate.id");

            // 1、定薪申请单的申请人在offer列表中
            // 2、薪酬结构、标准表方案
            // 3、员工所属组织、国家地区、定薪生效日期 三个字段都不能为空
            // 如果1不成立，并且3有一个为空，跳过
            if (salaryStructureId == 0L || stdScmBoid == 0L) {
                LOGGER.info("[candbotp] salStructId == 0L || stdScmBoid == 0L ");
                continue;
            }
            // A candidate in hasOfferCandidateIds is kept even with a missing organisation,
            // country or effective date, while anyone else needs all three; for example, a row
            // with a null effective date is skipped for a candidate without an offer but goes on
            // for one with an offer.
            if (!hasOfferCandidateIds.contains(candidateId) && (orgId == 0L || comId == 0L || effectStartDate == null)) {
                LOGGER.info("[candbotp] !hasOfferCandidateIds.contains(candidateId) && (orgId == 0L || countryId == 0L || setSalaryEff == null)");
                continue;
            }

            // Only rows that pass both checks are registered here, so doMatchStdTable writes back
            // to exactly the rows whose items were sent for matching.
            calDyAndItemMap.put(candSetSalPersonDyn, itemDys);
            for (DynamicObject itemDy : itemDys) {
                // One parameter per item row: each carries the item's own matched scheme version,
                // standard item and item date, alongside the person-level candidate, application
                // and structure.
                MatchStdTableForCandidateParam matchStd = new MatchStdTableForCandidateParam(candidateId, applyDy,
                    salaryStructureId, itemDy.getLong("matchedstdscmv.id"), itemDy.getLong("standarditem.id"), itemDy.getDate("itembsed"));
                matchStdParamList.add(matchStd);
            }
        }

        // When every application was skipped, no service call is made.
        if (CollectionUtils.isEmpty(matchStdParamList)) {
            return;
        }

        // 根据匹配出的信息，组装职等职级/金额/超标准值
        doMatchStdTable(calDyAndItemMap, matchStdParamList);
        LOGGER.info("[candbotp] matchStdTable end ...");
    }

    /**
     * 组装项目-计算匹配职等职级
     * 
     * @param calDyAndItemMap 定薪申请单分录跟项目分录的map
     * @param matchStdParamSet 匹配职等职级的入参
     */
    private static void doMatchStdTable(Map<DynamicObject, DynamicObjectCollection> calDyAndItemMap,
        ArrayList<MatchStdTableForCandidateParam> matchStdParamSet) {
        LOGGER.info("[candbotp] doMatchStdTable start...");
        // The result is nested by candidate id and then by standard item id, which is how the loop
        // below finds the match for each item row.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchResultMap =
            ((AdjApprovalApplicationService)DomainFactory
                .getInstance(AdjApprovalApplicationService.class))
                    .batchMatchStdTableForCandidate(matchStdParamSet);
        LOGGER.info("[candbotp] matchResultMap is [{}]", JSON.toJSONString(matchResultMap));
        // All matched standard table version ids are loaded in one query, so fillStdTableVid can
        // look each one up by row without further queries.
        Set<Long> salaryStdIds = matchResultMap.values().stream().flatMap(map -> map.values().stream())
            .map(SalaryStdMatchResultNew::getStdTableVid).collect(Collectors.toSet());
        Map<Long, DynamicObject> salaryStdMap = CandidateSetSalApplyHelper.getSalaryStdMap(salaryStdIds);
        List<StdAmountQueryParam> stdAmountQueryParams = Lists.newArrayListWithExpectedSize(matchStdParamSet.size());
        Map<String, StdOverStandardQueryParam> stdOverStandardQueryParamMap =
            Maps.newHashMapWithExpectedSize(matchStdParamSet.size());
        List<DynamicObject> calAmountItemDyns = Lists.newArrayListWithCapacity(matchStdParamSet.size());
        List<DynamicObject> matchOverStandardForItemDyns = Lists.newArrayListWithCapacity(matchStdParamSet.size());
        for (Map.Entry<DynamicObject, DynamicObjectCollection> calDyAndItemEntry : calDyAndItemMap.entrySet()) {
            DynamicObject calDy = calDyAndItemEntry.getKey();
            DynamicObjectCollection itemDyns = calDyAndItemEntry.getValue();
            long candidateId = calDy.getLong("candidate.id");
            Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchResultMap.get(candidateId);
            // A candidate with no match results leaves its items untouched, including any old
            // grade, rank and amount values.
            if (CollectionUtils.isEmpty(salaryStdMatchResultMap) || CollectionUtils.isEmpty(itemDyns)) {
                continue;
            }
            for (DynamicObject itemDy : itemDyns) {
                Long standardItemId = itemDy.getLong("standarditem.id");
                SalaryStdMatchResultNew salStdMatchVo = salaryStdMatchResultMap.get(standardItemId);
                // An item the service returned nothing for keeps its values and takes part in
                // neither the amount query nor the over-standard query.
                if (Objects.isNull(salStdMatchVo)) {
                    continue;
                }
                Long stdTableVid = salStdMatchVo.getStdTableVid();
                // 标准表
                fillStdTableVid(itemDy, stdTableVid, salaryStdMap);
                Long coefficientId = salStdMatchVo.getCoefficientVid();
                fillCoefficientVid(itemDy, coefficientId);
                // 匹配结果的人员范围
                Map<Long, List<Long>> rangeDataMap = salStdMatchVo.getRangeData();
                fillRangeData(itemDy, rangeDataMap);
                String isMatchGradeRank = salStdMatchVo.getIsMatchGradeRank();
                Long gradeId = salStdMatchVo.getGradeId();
                Long rankId = salStdMatchVo.getRankId();
                // Grade and rank are written only when the match flag is "1"; any other value
                // clears both, and a null or 0 id also yields null through buildDynWithId.
                if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                    itemDy.set("grade", buildDynWithId("hcdm_salarygradeentrytodb", gradeId));
                    itemDy.set("rank", buildDynWithId("hcdm_rankgradeentrytodb", rankId));
                } else {
                    // 未匹配上职等职级，将项目分录原有的职等职级数据置为null
                    itemDy.set("grade", null);
                    itemDy.set("rank", null);
                }
                String unionId = getUnionId(itemDy);
                // The amount query depends on a non-zero grade id alone, not on the flag above,
                // and the rank may be missing; buildStdAmountQueryParam sends a null rank as 0.
                if (gradeId != null && gradeId != 0L) {
                    // 有职等才需要计算金额
                    StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(unionId, standardItemId, stdTableVid,
                        coefficientId, gradeId, rankId);
                    stdAmountQueryParams.add(stdAmountQueryParam);
                    calAmountItemDyns.add(itemDy);
                }
                // An empty excess-control value sends nothing to the over-standard query and
                // clears any over-standard type left on the row.
                String overStandardType = salStdMatchVo.getExcessControl();
                if (!StringUtils.isEmpty(overStandardType)) {
                    StdOverStandardQueryParam stdOverStandardQueryParam = buildStdOverStandardQueryParam(unionId, standardItemId,
                        stdTableVid, coefficientId, rangeDataMap, itemDy.getBigDecimal("amount"));
                    // The map is keyed by union id, so if two rows share a candidate and an item,
                    // the later row's parameter replaces the earlier one, while both rows stay in
                    // the item list.
                    stdOverStandardQueryParamMap.put(unionId, stdOverStandardQueryParam);
                    // 需要计算超标准时
                    matchOverStandardForItemDyns.add(itemDy);
                } else {
                    itemDy.set("overstandardtype", null);
                }
            }
        }
        // The order matters: calOverStandardResult re-reads each row's amount, so it sees the
        // value doMatchStdAmount has just written rather than the one captured when the parameter
        // was built.
        doMatchStdAmount(calAmountItemDyns, stdAmountQueryParams);
        calOverStandardResult(matchOverStandardForItemDyns, stdOverStandardQueryParamMap);
    }

    /**
     * 给项目分录中的超标准列赋值
     * 
     * @param matchOverStandardForItemDyns 需要计算超标准的项目分录列表
     */
    private static void calOverStandardResult(List<DynamicObject> matchOverStandardForItemDyns,
        Map<String, StdOverStandardQueryParam> stdOverStandardQueryParamMap) {
        LOGGER.info("[candbotp] stdOverStandardQueryParamMap is [{}]", JSON.toJSONString(stdOverStandardQueryParamMap));
        // The map is logged before the check so that an empty one is also recorded; with no rows
        // there is no service call.
        if (CollectionUtils.isEmpty(matchOverStandardForItemDyns)) {
            return;
        }
        List<StdOverStandardQueryParam> stdOverStandardQueryParams =
            Lists.newArrayListWithCapacity(matchOverStandardForItemDyns.size());
        for (DynamicObject matchOverStandardForItemDy : matchOverStandardForItemDyns) {
            // Each parameter is found again by the row's union id, the same key that was used when
            // it was put in the map.
            StdOverStandardQueryParam stdOverStandardQueryParam =
                stdOverStandardQueryParamMap.get(getUnionId(matchOverStandardForItemDy));
            // Refreshes the amount with the row's current value, which doMatchStdAmount may have
            // rounded, replaced or cleared since the parameter was built.
            stdOverStandardQueryParam.setAmount(matchOverStandardForItemDy.getBigDecimal("amount"));
            stdOverStandardQueryParams.add(stdOverStandardQueryParam);
        }
        Map<String, StdOverStandardQueryResult> stdOverStandardQueryResultMap =
            getStdOverStandardQueryResultMap(stdOverStandardQueryParams);
        LOGGER.info("[candbotp] stdOverStandardQueryResultMap is [{}]", JSON.toJSONString(stdOverStandardQueryResultMap));
        for (DynamicObject itemDy : matchOverStandardForItemDyns) {
            String unionId = getUnionId(itemDy);
            StdOverStandardQueryResult stdOverStandardQueryResult = stdOverStandardQueryResultMap.get(unionId);
            // A row the service gave no result for has its over-standard type cleared rather than
            // kept.
            if (stdOverStandardQueryResult == null) {
                itemDy.set("overstandardtype", null);
                LOGGER.info("[candbotp] unionId[{}] overStandardQueryResult is null", unionId);
                continue;
            }
            // The stored value is the code of the returned type enum.
            String overStandardType = stdOverStandardQueryResult.getOverStandardTypeEnum().getCode();
            itemDy.set("overstandardtype", overStandardType);
        }
    }

    /**
     * 计算金额
     * 
     * @param calAmountItemDyns 需要计算金额的薪酬项目
     * @param stdAmountQueryParams 计算金额；入参
     */
    private static void doMatchStdAmount(List<DynamicObject> calAmountItemDyns,
        List<StdAmountQueryParam> stdAmountQueryParams) {
        LOGGER.info("[candbotp] stdAmountQueryParams is [{}]", JSON.toJSONString(stdAmountQueryParams));
        // 计算区间及薪资
        SalaryStdApplicationService service = (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
        // One batch call returns range values and an amount per union id; a null or empty result
        // leaves every row as it is, including earlier percent and rate values.
        List<StdAmountAndSalaryCountQueryResult> stdAmountResults = service.queryAmountAndSalaryCount(stdAmountQueryParams);
        LOGGER.info("[candbotp] stdAmountResults is [{}]", JSON.toJSONString(stdAmountResults));
        if (CollectionUtils.isEmpty(stdAmountResults)) {
            return;
        }
        // Currency ids are read after fillStdTableVid has set them from the standard table for
        // non-offer rows, so this lookup uses the matched table's currency.
        Map<Long, DynamicObject> currencyDyMap =
            getCurrencyMap(calAmountItemDyns.stream().map(obj -> obj.getLong("currency.id")).collect(Collectors.toList()));
        // When two results share a union id, the later result is kept.
        Map<String, StdAmountAndSalaryCountQueryResult> stdAmountMap =
            stdAmountResults.stream()
                .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, o1 -> o1, (o1, o2) -> o2));
        for (DynamicObject itemDy : calAmountItemDyns) {
            String unionId = getUnionId(itemDy);
            StdAmountAndSalaryCountQueryResult salaryStdAmount = stdAmountMap.get(unionId);
            // isfromoffer decides two things: whether the amount survives a missing result, and
            // whether the value is rounded below.
            boolean isFromOffer = itemDy.getBoolean("isfromoffer");
            LOGGER.info("salaryStdAmount is [{}]", SerializationUtils.toJsonString(salaryStdAmount));
            // Without a result, offer rows keep their amount, but every row loses its percent and
            // penetration rate.
            if (null == salaryStdAmount) {
                if (!isFromOffer) {
                    itemDy.set("amount", null);
                }
                itemDy.set("salarypercent", null);
                itemDy.set("salaryseeprate", null);
                LOGGER.info("[candbotp] unionId[{}] stdAmountResult is null", unionId);
                continue;
            }
            // 获取最小区间
            BigDecimal intervalMin = salaryStdAmount.getGradeMinAmount();
            // 获取最大区间
            BigDecimal intervalMax = salaryStdAmount.getGradeMaxAmount();
            // 取中值
            BigDecimal intervalMiddle = salaryStdAmount.getGradeMiddleAmount();
            // 标准值
            BigDecimal salaryStdValue = isFromOffer ? itemDy.getBigDecimal("amount") : salaryStdAmount.getAmount();
            // Offer rows use their own entered amount as the standard value, and other rows take
            // the service amount; a null in either case becomes zero before rounding and the ratio
            // calls.
            salaryStdValue = salaryStdValue == null ? BigDecimal.ZERO : salaryStdValue;
            // 如果是从offer带过来的数据，不进行调整默认钱币精度展示
            if (!isFromOffer) {
                // Non-offer values are rounded half-up to the currency's amtprecision, or to 2
                // places when the currency was not found; for example 1234.565 becomes 1234.57 at
                // precision 2.
                DynamicObject currencyDy = currencyDyMap.get(itemDy.getLong("currency.id"));
                int amtPrecision = currencyDy != null ? currencyDy.getInt("amtprecision") : 2;
                salaryStdValue = salaryStdValue.setScale(amtPrecision, RoundingMode.HALF_UP);
            }
            // 系数
            BigDecimal coefficientValue = BigDecimal.ONE;
            // 进行计算
            // BigDecimal salaryStdValue, BigDecimal salaryStdMid, BigDecimal coefficientValue
            BigDecimal salaryRatio =
                SalaryStdCalculateHelper
                    .calcSalaryRatioNew(salaryStdValue, intervalMiddle, coefficientValue);
            // BigDecimal salaryStdValue, BigDecimal salaryStdMin, BigDecimal salaryStdMax, BigDecimal coefficientValue
            BigDecimal salaryPermeability = SalaryStdCalculateHelper
                .calcSalaryPermeability(salaryStdValue, intervalMin, intervalMax, coefficientValue);
            // Both ratios were computed with a coefficient of 1, whatever coefficient version was
            // matched; non-offer rows get the rounded service amount, and offer rows get back
            // their own amount, or zero where it was null.
            itemDy.set("amount", salaryStdValue);
            // 设置取中比
            itemDy.set("salarypercent", salaryRatio);
            // 设置薪等渗透率
            itemDy.set("salaryseeprate", salaryPermeability);
        }
    }

    /**
     * Builds the key shared by the amount and over-standard queries and their results: the parent
     * person row's candidate id, an underscore, then the standard item id, so candidate 1001 and
     * item 20 give "1001_20". The item row must sit under a person row, because its parent is cast
     * without a check.
     */
    private static String getUnionId(DynamicObject itemDy) {
        DynamicObject person = (DynamicObject)itemDy.getParent();
        return person.getString("candidate.id") + "_" + itemDy.getString("standarditem.Id");
    }

    private static StdOverStandardQueryParam buildStdOverStandardQueryParam(String unionId, Long standardItemId, Long stdTableVid, Long coefficientVid,
        Map<Long, List<Long>> personRangeDataMap, BigDecimal amount) {
        // 匹配结果表的标准项目id
        StdOverStandardQueryParam stdOverStandardQueryParam = new StdOverStandardQueryParam();
        stdOverStandardQueryParam.setUnionId(unionId);
        stdOverStandardQueryParam.setItemId(standardItemId);
        // Missing table and coefficient versions are sent as 0 rather than null; the amount set
        // here is replaced later in calOverStandardResult.
        stdOverStandardQueryParam.setTabId(null == stdTableVid ? 0L : stdTableVid);
        stdOverStandardQueryParam.setCoefficientId(null == coefficientVid ? 0L : coefficientVid);
        stdOverStandardQueryParam.setPersonRange(personRangeDataMap);
        stdOverStandardQueryParam.setAmount(amount);
        return stdOverStandardQueryParam;
    }

    private static void fillRangeData(DynamicObject itemDy, Map<Long, List<Long>> rangeDataMap) {
        // The range map is stored as a JSON string; a null or empty map clears the field rather
        // than storing an empty object.
        if (!CollectionUtils.isEmpty(rangeDataMap)) {
            itemDy.set("salarel", JSON.toJSONString(rangeDataMap));
        } else {
            itemDy.set("salarel", null);
        }
    }

    /**
     * A null or 0 coefficient id clears the field through buildDynWithId.
     */
    private static void fillCoefficientVid(DynamicObject itemDy, Long coefficientId) {
        // 系数
        itemDy.set("coefficient", buildDynWithId("hcdm_coefficient", coefficientId));
    }

    private static void fillStdTableVid(DynamicObject itemDy, Long stdTableVid, Map<Long, DynamicObject> salaryStdMap) {
        // 匹配结果表的标准表id
        DynamicObject salaryStdDy = salaryStdMap.get(stdTableVid);
        // 标准表
        itemDy.set("salarystd", salaryStdDy);
        // Offer rows keep their own currency and frequency; other rows follow the matched table,
        // and lose both values when that table version is not in the loaded map.
        boolean isFromOffer = itemDy.getBoolean("isfromoffer");
        if (!isFromOffer) {
            // 非offer带入的项目，按标准表赋值币种和频度
            if (salaryStdDy != null) {
                itemDy.set("currency", buildDynWithId("bd_currency", salaryStdDy.getLong("currency.id")));
                itemDy.set("frequency", buildDynWithId("hsbs_calfrequency", salaryStdDy.getLong("frequency.id")));
            } else {
                itemDy.set("currency", null);
                itemDy.set("frequency", null);
            }
        }
    }

    private static Map<Long, DynamicObject> getCurrencyMap(List<Long> currencyIds) {
        // An empty id list returns an empty map without a query; the list may repeat ids, and
        // repeated currencies in the result keep the later object.
        if (CollectionUtils.isEmpty(currencyIds)) {
            return new HashMap<>(0);
        } else {
            DynamicObject[] currencies = CandidateSetSalApplyHelper.getCurrency(currencyIds);
            if (null == currencies || currencies.length == 0) {
                return new HashMap<>(0);
            }
            return Arrays.stream(currencies)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), o1 -> o1, (o1, o2) -> o2));
        }
    }

    private static Map<String, StdOverStandardQueryResult> getStdOverStandardQueryResultMap(List<StdOverStandardQueryParam> stdOverStandardQueryParams) {
        SalaryStdApplicationService service = (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
        List<StdOverStandardQueryResult> overStandardQueryResults = service.getOverStandardType(stdOverStandardQueryParams);
        // A null service result is treated as no results at all, so the caller then clears every
        // row's over-standard type.
        if (overStandardQueryResults == null) {
            return new HashMap<>(0);
        }
        return overStandardQueryResults.stream()
            .collect(
                Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity(),
                    (o1, o2) -> o2));
    }

    private static StdAmountQueryParam buildStdAmountQueryParam(String unionId, Long standardItemId, Long stdTableVid, Long coefficientVid,
        Long grageId, Long rankId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setUnionId(unionId);
        stdAmountQueryParam.setItemId(standardItemId);
        // Null table, coefficient and rank ids are sent as 0, while the grade id is passed as
        // given; the caller only gets here with a non-zero grade.
        stdAmountQueryParam.setStdTabId(null == stdTableVid ? 0L : stdTableVid);
        stdAmountQueryParam.setCoefficientVid(null == coefficientVid ? 0L : coefficientVid);
        stdAmountQueryParam.setGradeId(grageId);
        stdAmountQueryParam.setRankId(rankId == null ? 0L : rankId);
        return stdAmountQueryParam;
    }

    /**
     * 为人员分录设置薪酬结构和标准表信息
     * 
     * @param personEntry 人员分录
     * @param structAndBoidScmMap 薪酬结构id对应其关联的当前版本定薪方案
     * @param scmBoidToVersionDynMap 定薪方案boid对应该boid下各版本（版本id -> 动态对象）
     * @return 匹配到的定薪方案版本
     */
    public static DynamicObject fillSalStructAndScm(DynamicObject personEntry, Map<Long, Set<DynamicObject>> structAndBoidScmMap,
        Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        // 更新薪酬结构信息和标准表方案版本
        if (validateForbid(personEntry)) {
            // validateForbid has already cleared whichever reference was disabled, and the method
            // stops here even when the other reference is still valid, so no version is resolved
            // for this row.
            LOGGER.info("[candbotp] validateForbid = true...");
            return null;
        }
        DynamicObject salStructureDyn = (DynamicObject)personEntry.getDynamicObject("salarystructure");
        DynamicObject stdScmBoidDyn = (DynamicObject)personEntry.getDynamicObject("stdscmvid");
        // With neither a structure nor a scheme there is nothing to match from.
        if (salStructureDyn == null && stdScmBoidDyn == null) {
            LOGGER.info("[candbotp] salStructureDyn == null && stdScmVidDyn == null...");
            return null;
        }
        DynamicObject scmVidDy = null;
        Date setSalDate = personEntry.getDate("setsalaryeffdt");
        // 有scm历史信息
        if (stdScmBoidDyn != null) {
            // 查找scm生效日期离定薪生效日期最近的版本
            scmVidDy = findStdScmVidDyn(stdScmBoidDyn, setSalDate, scmBoidToVersionDynMap);
            // When the row has a scheme but no structure, the structure is taken from the matched
            // version only if that version lists exactly one; with several or none, the row stays
            // without a structure. The branch below does not run because the row had a scheme.
            if (scmVidDy != null && salStructureDyn == null) {
                // 只有一条薪酬结构就赋值上
                DynamicObjectCollection salaryStructCol = scmVidDy.getDynamicObjectCollection("salaystructure");
                if (salaryStructCol.size() == 1) {
                    personEntry.set("salarystructure", buildDynWithId("hcdm_salaystructure", salaryStructCol.get(0).getLong("fbasedataid_id")));
                }
            }
        }
        // scm信息为空的情况下，就去匹配和该薪酬结构有关的“当前版本”标准表
        if (salStructureDyn != null && stdScmBoidDyn == null) {
            // Used as the key into structAndBoidScmMap, which holds only current-version schemes,
            // as filled by queryAndTransToStdScmMap.
            long salStructureId = salStructureDyn.getLong("id");
            // A null map is replaced by an empty one, so the lookup below finds nothing and the
            // method returns null instead of failing.
            if (structAndBoidScmMap == null) {
                LOGGER.info("[candbotp] structAndBoidScmMap == null ...");
                structAndBoidScmMap = Maps.newHashMapWithExpectedSize(0);
            }
            // 薪酬结构只关联到一张当前版本的scm时，直接取该scm
            Set<DynamicObject> sameStructBoidScmVids = structAndBoidScmMap.get(salStructureId);
            // A structure linked to several current schemes is ambiguous and is left without a
            // scheme; with exactly one, that scheme is written to the row and its version for the
            // effective date is resolved.
            if (sameStructBoidScmVids != null && sameStructBoidScmVids.size() == 1) {
                stdScmBoidDyn = sameStructBoidScmVids.iterator().next();
                personEntry.set("stdscmvid", stdScmBoidDyn);
                scmVidDy = findStdScmVidDyn(stdScmBoidDyn, setSalDate, scmBoidToVersionDynMap);
            }
        }
        // Null means no version was resolved; the row may still have been changed above.
        return scmVidDy;
    }

    /**
     * 查询当前动态对象下面的boid的所有standarssalaryscm的实体
     * 
     * @param stdScmBoidDyn standarssalaryscm，此时该数据也是当前版本
     * @param setSalDate 生效日期
     * @return 获取scm生效日期和定薪生效日期最近的版本
     */
    public static DynamicObject findStdScmVidDyn(DynamicObject stdScmBoidDyn, Date setSalDate,
        Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        // A missing map or a missing scheme gives null rather than an exception.
        if (scmBoidToVersionDynMap == null || stdScmBoidDyn == null) {
            return null;
        }
        // Versions are grouped by boid, so the given object's boid rather than its id selects the
        // group; the choice among that group's versions is left to HisDynMatchVersionHelper with
        // the effective date.
        Map<Long, DynamicObject> idAndEntityScmMap = scmBoidToVersionDynMap.get(stdScmBoidDyn.getLong("boid"));
        if (idAndEntityScmMap == null) {
            return null;
        }
        return HisDynMatchVersionHelper.matchWithSameBoidDyns(setSalDate, Lists.newArrayList(idAndEntityScmMap.values()));
    }

    /**
     * 校验当前字段值是否已被禁用
     * 
     * @param personEntry 人员分录数据
     * @return true 有被禁用的数据，false 无被禁用的数据
     */
    public static boolean validateForbid(DynamicObject personEntry) {
        DynamicObject compDy = personEntry.getDynamicObject("salarystructure");
        DynamicObject standardsalaryscmDy = personEntry.getDynamicObject("stdscmvid");
        // 是否禁用了 true 禁用
        boolean isForbid = false;
        // 薪酬结构被禁用
        if (compDy != null && !compDy.getBoolean("enable")) {
            // Clearing the field changes the caller's row, so fillSalStructAndScm afterwards sees
            // null for a disabled reference.
            personEntry.set("salarystructure", null);
            isForbid = true;
        }
        // 定薪方案被禁用
        if (standardsalaryscmDy != null && !standardsalaryscmDy.getBoolean("enable")) {
            personEntry.set("stdscmvid", null);
            isForbid = true;
        }

        // Both references are always checked, so a row with both disabled has both cleared before
        // true is returned.
        return isForbid;
    }

    /**
     * Both maps belong to the caller and are filled in place, and they must be filled here before
     * fillSalStructAndScm or findStdScmVidDyn reads them. For example, a current version with id 7
     * and boid 5 that is linked to structures 100 and 200 goes under boid 5 in the version map and
     * into the sets for 100 and 200.
     */
    public static void queryAndTransToStdScmMap(Set<Long> deepCopySalStructIds, Set<Long> deepCopyStdScmIds,
        Map<Long, Set<DynamicObject>> structAndBoidScmMap, Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        DynamicObject[] scmDyns = queryStdScmVDyns(deepCopySalStructIds, deepCopyStdScmIds);
        // A null result, returned when both id sets are empty, leaves the maps unchanged.
        if (scmDyns != null) {
            for (DynamicObject scmDyn : scmDyns) {
                long scmBoid = scmDyn.getLong("boid");
                Map<Long, DynamicObject> idAndEntityScmDyns =
                    scmBoidToVersionDynMap.computeIfAbsent(scmBoid, k -> Maps.newHashMapWithExpectedSize(10));
                // Every returned version, current or not, goes into the boid map, so later version
                // matching can choose among all of them.
                idAndEntityScmDyns.put(scmDyn.getLong("id"), scmDyn);
                // Only current versions are linked to structures, so a structure that is reached
                // only through older versions gets no entry.
                if (scmDyn.getBoolean("iscurrentversion")) {
                    DynamicObjectCollection structDyns = scmDyn.getDynamicObjectCollection("salaystructure");
                    for (DynamicObject structDy : structDyns) {
                        long salaryStructureId = structDy.getLong("fbasedataid_id");
                        // 这里只收集当前版本的定薪方案
                        Set<DynamicObject> scmAllDyns =
                            structAndBoidScmMap.computeIfAbsent(salaryStructureId, k -> Sets.newHashSetWithExpectedSize(10));
                        // One scheme may appear in several structures' sets; fillSalStructAndScm
                        // only uses a set that holds exactly one scheme.
                        scmAllDyns.add(scmDyn);
                    }
                }
            }
        }
    }

    /**
     * 查询定薪方案
     * 
     * @param structIds 薪酬结构
     * @param stdScmVids 定薪方案
     * @return 定薪方案值对象
     */
    private static DynamicObject[] queryStdScmVDyns(Set<Long> structIds, Set<Long> stdScmVids) {
        QFilter qf = null;
        // The given ids are matched both as version ids and as boids, so callers may pass either
        // kind.
        if (!CollectionUtils.isEmpty(stdScmVids)) {
            // 根据版本id或者boid去查
            qf = new QFilter("id", "in", stdScmVids);
            qf.or("boid", "in", stdScmVids);
        }
        if (!CollectionUtils.isEmpty(structIds)) {
            // Structure ids widen the same OR condition, so a scheme that meets any one of the id
            // rules is returned.
            QFilter structIdQf = new QFilter("entryentity.salstructurent.id", "in", structIds);
            if (qf == null) {
                qf = structIdQf;
            } else {
                qf.or(structIdQf);
            }
        }
        // With neither set given there is no query, and null is returned.
        if (qf == null) {
            return null;
        }
        // These conditions are joined to the id filter as a separate array element, so only
        // records with enable 1, status C and data status 0, 1 or 2 are loaded.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        enableFilter.and("status", "=", "C");
        enableFilter.and("datastatus", "in", Sets.newHashSet("0", "1", "2"));
        // A local helper bound to hcdm_stdscm, separate from the static helper above.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {enableFilter, qf});
    }
}
