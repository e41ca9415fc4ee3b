/*
 * Recalculates salary-adjustment fields on bill entry rows held as DynamicObject. The calc*
 * methods keep four values consistent with each other: the pre-adjustment salary (presalary), the
 * adjusted salary (amount), the adjustment amount (actualamount) and the adjustment ratio
 * (actualrange). They also keep the suggested min/max ratio and amount pairs consistent. Before
 * any arithmetic, presalary is converted into the adjustment currency through getCalPresalary and
 * a BillExRateManager. setAdjCalcFieldAfter first sends every row to one range-matching service
 * call, keyed by fileId_itemId, and then lets doSetAdjCalcFieldAfter write each result back to its
 * row. setCalcFieldAfter makes a similar two-pass run against standard amounts keyed by standard,
 * item, grade and rank.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 计算引擎相关的util
 *
 */
public class CalculateUtils {

    private static Log logger = LogFactory.getLog(CalculateUtils.class);

    /**
     * Picks one recalculation path per row. A non-null amount always wins and the ratio is derived
     * from it. Otherwise calctype RATIO derives the amount from actualrange, and AMOUNT derives it
     * from actualamount. Any other calctype leaves the row untouched. The scene is fixed to
     * EXCEL_IMPORT_ADD, and each path compares it with PAGE_CALC's code to decide whether the
     * suggested figures are refreshed as well.
     */
    public static void calAdjAmount(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj, BillExRateManager rateManager) {
        Object amount = calObj.get("amount");
        String calcType = calObj.getString("calctype");
        if (amount != null) {
            calcWithAmount(tableCurrency, tableExctable, tableRateDate, calObj, rateManager, CalcSceneType.EXCEL_IMPORT_ADD);
        } else if (CalcType.RATIO.getCode().equals(calcType)) {
            calcWithActualRange(tableCurrency, tableExctable, tableRateDate, calObj, rateManager, CalcSceneType.EXCEL_IMPORT_ADD);
        } else if (CalcType.AMOUNT.getCode().equals(calcType)) {
            calcWithActualAmount(tableCurrency, tableExctable, tableRateDate, calObj, rateManager, CalcSceneType.EXCEL_IMPORT_ADD);
        }
    }

    //按金额跟新实际调整比例、建议调整比例
    public static void calcWithAmount(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj,
                                      BillExRateManager rateManager, CalcSceneType sceneType) {
        // Derives actualamount and actualrange from amount and presalary. The ratio is only
        // computed when presalary is positive, which keeps the divisor non-zero. With presalary
        // null or not above zero, actualamount is just amount and the stored actualrange is
        // written back unchanged.
        String calcType = calObj.getString("calctype");
        BigDecimal presalary = calObj.getBigDecimal("presalary");
        BigDecimal amount = calObj.getBigDecimal("amount");
        BigDecimal actualrange = calObj.getBigDecimal("actualrange");
        // Default when no positive presalary exists: the whole adjusted amount counts as the
        // adjustment.
        BigDecimal actualamount = amount;
        if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
            if (amount != null) {
                // presalary is converted into the adjustment currency before the subtraction, so
                // both values are in one currency. The converted value is also what calcAmount or
                // calcRatio receive below.
                presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                actualamount = amount.subtract(presalary);
                // The ratio is a percentage with 10 decimal places, rounded half up before
                // scaling. Example: presalary 10000 and amount 11000 give actualamount 1000;
                // 1000/10000 = 0.1000000000, times 100 = 10.0000000000.
                actualrange = actualamount.divide(presalary, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
            } else {
                // A positive presalary with no amount leaves nothing to derive the ratio from, so
                // the ratio is cleared.
                actualrange = null;
            }
        }
        // Outside page calculation, the suggested pair follows the calc type. RATIO rebuilds the
        // suggested amounts from the suggested ratios; AMOUNT rebuilds the suggested ratios from
        // the suggested amounts.
        if (!CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode())) {
            if (CalcType.RATIO.getCode().equals(calcType)) {
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType)) {
                calcRatio(presalary, calObj);
            }
        }
        calObj.set("actualrange", actualrange);
        calObj.set("actualamount", actualamount);
        // These writes run after calcAmount and calcRatio, which only touch the suggested fields,
        // so the two sets of writes never overlap.
        calObj.set("amount", amount);
    }

    //按实际调整比例跟新实际调整金额、调整后固薪
    public static void calcWithActualRange(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj,
                                           BillExRateManager rateManager, CalcSceneType sceneType) {
        // Only rows whose calctype is RATIO are processed; any other type returns without writing
        // anything. Here the actual ratio is the input, and the adjustment amount and adjusted
        // salary are derived from it.
        String calcType = calObj.getString("calctype");
        if (CalcType.RATIO.getCode().equals(calcType)) {
            BigDecimal presalary = calObj.getBigDecimal("presalary");
            BigDecimal actualrange = calObj.getBigDecimal("actualrange");
            BigDecimal actualAmount = calObj.getBigDecimal("actualamount");
            BigDecimal amount = calObj.getBigDecimal("amount");
            // Unlike the amount-based paths, this accepts a presalary of zero, because presalary
            // is only multiplied here, never used as a divisor. A zero presalary yields an
            // adjustment of 0 and an adjusted salary of 0.
            if (presalary != null && presalary.compareTo(BigDecimal.ZERO) >= 0) {
                if (actualrange != null) {
                    presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                    // Example: presalary 10000 and actualrange 5 give 10000 × (5 × 0.01) = 500 as
                    // actualAmount, and 10500 as amount.
                    actualAmount = presalary.multiply(actualrange.multiply(BigDecimal.valueOf(0.01)));
                    amount = presalary.add(actualAmount);
                } else {
                    // A cleared ratio clears both the adjustment amount and the adjusted salary.
                    actualAmount = null;
                    amount = actualAmount;
                }
            }
            calObj.set("actualrange", actualrange);
            calObj.set("actualamount", actualAmount);
            calObj.set("amount", amount);
            if (!CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode())) {
                // calcAmount receives the converted presalary when a conversion ran, and otherwise
                // the stored value, which may be null.
                calcAmount(presalary, calObj);
            }
        }
    }

    //按实际调整金额跟新实际调整比例、调整后固薪
    public static void calcWithActualAmount(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj,
                                            BillExRateManager rateManager, CalcSceneType sceneType) {
        // Only rows whose calctype is AMOUNT are processed. Here the fixed adjustment amount is
        // the input, and the ratio and adjusted salary are derived from it.
        String calcType = calObj.getString("calctype");
        if (CalcType.AMOUNT.getCode().equals(calcType)) {
            BigDecimal presalary = calObj.getBigDecimal("presalary");
            BigDecimal actualamount = calObj.getBigDecimal("actualamount");
            BigDecimal actualrange = calObj.getBigDecimal("actualrange");
            // amount starts as null. So a positive presalary with no actualamount clears the
            // adjusted salary, while the old ratio is written back.
            BigDecimal amount = null;
            if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
                if (actualamount != null) {
                    presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                    // Uses the same 10-decimal percentage as calcWithAmount. Example: presalary
                    // 8000 and actualamount 400 give 400/8000 = 0.05, times 100 = 5.0000000000,
                    // and an amount of 8400.
                    actualrange = actualamount.divide(presalary, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
                    amount = presalary.add(actualamount);
                }
            } else {
                // With presalary null, zero or negative there is no base to add to. The adjustment
                // amount alone becomes the adjusted salary, and actualrange keeps its stored
                // value.
                amount = actualamount;
            }
            calObj.set("actualrange", actualrange);
            calObj.set("amount", amount);
            calObj.set("actualamount", actualamount);
            if (!CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode())) {
                calcRatio(presalary, calObj);
            }
        }
    }


    //按币种汇率跟新调整字段
    public static void calcWithCurExchange(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj, BillExRateManager rateManager) {
        // Reapplies the adjustment after the currency or exchange rate has changed. presalary is
        // converted again, then the row's stored input drives the other fields: actualrange for
        // RATIO, actualamount for AMOUNT or GRADE_RANK. The suggested pair is refreshed with no
        // scene check.
        BigDecimal presalary = calObj.getBigDecimal("presalary");
        BigDecimal actualrange = calObj.getBigDecimal("actualrange");
        BigDecimal actualamount = calObj.getBigDecimal("actualamount");
        BigDecimal amount = calObj.getBigDecimal("amount");
        String calcType = calObj.getString("calctype");
        if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
            // The conversion happens once, up front, so both branches and the suggested-value
            // helpers all work with the converted presalary.
            presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
            if (CalcType.RATIO.getCode().equals(calcType)) {
                if (actualrange != null) {
                    actualamount = presalary.multiply(actualrange.multiply(BigDecimal.valueOf(0.01)));
                    amount = presalary.add(actualamount);
                }
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType) || CalcType.GRADE_RANK.getCode().equals(calcType)) {
                if (actualamount != null) {
                    actualrange = actualamount.divide(presalary, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
                    amount = presalary.add(actualamount);
                }
                calcRatio(presalary, calObj);
            }
        } else if (presalary != null && presalary.compareTo(BigDecimal.ZERO) == 0) {
            if (CalcType.RATIO.getCode().equals(calcType)) {
                if (actualrange != null) {
                    actualamount = presalary;
                    amount = presalary;
                }
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType) || CalcType.GRADE_RANK.getCode().equals(calcType)) {
                if (actualamount != null) {
                    amount = actualamount;
                }
                calcRatio(presalary, calObj);
            }
        }
        calObj.set("actualrange", actualrange);
        calObj.set("actualamount", actualamount);
        calObj.set("amount", amount);
    }




    /**
     * 对各个调整的字段赋值。
     * @param exctableId 历史汇率表
     * @param rateDate   取汇率日期
     * @param flatStruct 数据库查询出来的平面结构，在此处设值。
     */
    public static void setAdjCalcFieldAfter(long exctableId, Date rateDate,
                                            Map<Long, List<DynamicObject>> flatStruct,
                                            Set<String> entryPropertySet) {
        // Returns at once for a null or empty structure, so no empty match request is built.
        if (flatStruct == null || flatStruct.isEmpty()) {
            return;
        }

        // One rate manager instance is shared by the batch match and by every per-row pass that
        // follows.
        BillExRateManager rateManager = new BillExRateManager();
        // All rows are matched in a single service call before any row is updated. The results are
        // keyed by fileId_itemId and looked up per row below.
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = getSalaryCountAmountMatchResultMap(exctableId, rateDate, flatStruct, rateManager);


        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStruct.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                // The file id is taken with the same helper that builds the match keys, so the key
                // rebuilt in doSetAdjCalcFieldAfter matches the one sent to the service.
                long fileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");

                CalculateUtils.doSetAdjCalcFieldAfter(exctableId, rateDate, rateManager,
                    salaryCountAmountMatchResultMap, fileId, flatStructDy);
            }
        }
        return;
    }



    /**
     * Applies the precomputed match results to one entry. For AMOUNT and RATIO rows, the stored
     * grade, rank and interval values are replaced by the match outcome, or cleared when no result
     * exists. Other calc types reuse their stored interval values. salarypercent and
     * salaryseeprate are then recomputed from amount and the coefficient. They are cleared again
     * when no grade was matched.
     */
    public static void doSetAdjCalcFieldAfter(long exctableId, Date rateDate, BillExRateManager rateManager,
                                              Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap,
                                              long fileId, DynamicObject adjApprPersonEntry) {
        long itemId = adjApprPersonEntry.getLong("standarditem.id");
        String calcTypeCode = adjApprPersonEntry.getString("calctype");

        //按金额或比例计算时，按金额重新匹配等级职级
        CalcType calcType = CalcType.getByCode(calcTypeCode);
        // Only AMOUNT and RATIO rows are matched again. An unknown code, for which getByCode
        // returns null, falls into the same path as any other type.
        boolean needCalcGradeRankByAmount = (calcType != null)
                                            && ((calcType == CalcType.AMOUNT)
                                                || (calcType == CalcType.RATIO));

        // The key format fileId_itemId is the same one passed to setUnionId when the requests are
        // built. For example, file 12 and item 34 give "12_34".
        String unionKey = String.format("%s_%s",fileId,itemId);
        //调整币种
        Long adjCurrencyId = adjApprPersonEntry.getLong("currency.id");
        //当前的薪酬标准对应的币种
        long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
        //调整后固薪 (折算前的币种)
        BigDecimal finalAmount = adjApprPersonEntry.getBigDecimal("amount");
        // 当量
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);

        //范围匹配金额或人数结果
        SalaryCountAmountMatchResult salaryCountAmountMatchResult = salaryCountAmountMatchResultMap.get(unionKey);

        // Both values stay null unless this row is matched again and a result is found. A null
        // grade later clears the two ratio fields.
        Long afterGradeId = null;
        Long afterRankId = null;

        //调整后薪酬等级值(所在等级最小值、最大值、中间值， 折算前的币种)
        BigDecimal afterStdIntervalMin = adjApprPersonEntry.getBigDecimal("intervalmin");
        BigDecimal afterStdIntervalMax = adjApprPersonEntry.getBigDecimal("intervalmax");
        BigDecimal afterStdMiddleValue = adjApprPersonEntry.getBigDecimal("stdmiddlevalue");

        //调整后的等级标准范围类型
        String amountstdrange = null;
        //根据匹配结果重新设置值
        if (needCalcGradeRankByAmount){
            // The stored bounds are dropped first, so a row with no match result ends with null
            // interval values rather than stale ones.
            afterStdIntervalMin = null;
            afterStdIntervalMax = null;
            afterStdMiddleValue = null;

            // Without a result for this key, grade, rank, the bounds and amountstdrange are all
            // written as null.
            if (salaryCountAmountMatchResult != null) {
                afterGradeId = salaryCountAmountMatchResult.getGradeId();
                afterRankId = salaryCountAmountMatchResult.getRankId();
                // amountstdrange is copied from salargrel, the rule string that was parsed into
                // the match request.
                amountstdrange = adjApprPersonEntry.getString("salargrel");
                // 所有职级范围数据，包括显示用的
                Map<Long, Map<String, BigDecimal>> gradeIntervalInfo = salaryCountAmountMatchResult.getGradeIntervalInfo();
                // Interval data from the service is keyed by grade id. Only the matched grade's
                // min, max and middle values are used.
                Map<String, BigDecimal> gradeIntervalInfoMap = gradeIntervalInfo.get(afterGradeId);
                //获取汇率信息
                ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, stdCurrencyId, adjCurrencyId, exctableId, rateDate);
                // When the matched grade has no interval data, the bounds stay null while grade
                // and rank are still set.
                if (MapUtils.isNotEmpty(gradeIntervalInfoMap)) {
                    afterStdIntervalMin = DecAdjApprGridHelper.convertAmountByExrate(rateInfo, gradeIntervalInfoMap.get("gradeMin"), stdCurrencyId, adjCurrencyId);
                    afterStdIntervalMax = DecAdjApprGridHelper.convertAmountByExrate(rateInfo, gradeIntervalInfoMap.get("gradeMax"), stdCurrencyId, adjCurrencyId);
                    afterStdMiddleValue = DecAdjApprGridHelper.convertAmountByExrate(rateInfo, gradeIntervalInfoMap.get("gradeMiddle"), stdCurrencyId, adjCurrencyId);
                }
            }


            //设值 调整后等级
            adjApprPersonEntry.set("grade", afterGradeId);
            //设值 调整后职级
            adjApprPersonEntry.set("rank", afterRankId);
            adjApprPersonEntry.set("grade", afterGradeId);
            //调整后薪酬等级值(最小值)
            adjApprPersonEntry.set("intervalmin", afterStdIntervalMin);
            //调整后薪酬等级值(最大值)
            adjApprPersonEntry.set("intervalmax", afterStdIntervalMax);
            //调整后薪酬等级值(中间值)
            adjApprPersonEntry.set("stdmiddlevalue", afterStdMiddleValue);
            //调整后岗位匹配等级标准的范围数据
            adjApprPersonEntry.set("amountstdrange", amountstdrange);

        }
        // Both figures are computed from amount and bounds in the adjustment currency, together
        // with the coefficient value. For calc types other than AMOUNT and RATIO, afterGradeId
        // always stays null, so the last check below always clears these two results. Grade and
        // rank are also cleared whenever ismatchgraderank is not "1".
        BigDecimal afterSalaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(finalAmount, afterStdMiddleValue, coefficientValue);
        BigDecimal afterSalarySeeprate = SalaryStdCalculateHelper.calcSalaryPermeability(finalAmount, afterStdIntervalMin, afterStdIntervalMax, coefficientValue);

        //调整后薪酬竞争力
        adjApprPersonEntry.set("salarypercent", afterSalaryPercent);
        //调整后薪酬渗透率
        adjApprPersonEntry.set("salaryseeprate", afterSalarySeeprate);

        //岗位匹配的值
        String isMatchGradeRank = adjApprPersonEntry.getString("ismatchgraderank");

        //岗位匹配等级标准不为是时，清空等级职级
        if(!SWCStringUtils.equals("1",isMatchGradeRank)){
            //调整后等级
            adjApprPersonEntry.set("grade", null);
            //调整后职级
            adjApprPersonEntry.set("rank", null);
        }

        //没有匹配上等级，清空对应字段
        if(afterGradeId == null || afterGradeId.compareTo(0L) == 0){
            //调整后薪酬竞争力
            adjApprPersonEntry.set("salarypercent", null);
            //调整后薪酬渗透率
            adjApprPersonEntry.set("salaryseeprate", null);
        }
    }

    /**
     * 按职级匹配策略去匹配获取薪酬标准区间范围
     * @param exctableId 历史汇率表
     * @param rateDate 取汇率日期
     * @param flatStruct 平面结构
     * @param rateManager 汇率管理
     * @return map<UnionKey,SalaryCountAmountMatchResult>
     */
    public static Map<String, SalaryCountAmountMatchResult> getSalaryCountAmountMatchResultMap(long exctableId,
                                                                                  Date rateDate,
                                                                                  Map<Long, List<DynamicObject>> flatStruct,
                                                                                  BillExRateManager rateManager) {
        // Builds one match request per row and sends them all in a single call to
        // matchTableRangeBySalaryCountOrAmount. A row is included only if it has a salary-to-grade
        // rule, a standard table, a standard item and a convertible amount. The results are
        // returned keyed by unionId.
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(10);
        SalaryCountAmountMatchParam salaryCountAmountMatchParam = null;
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStruct.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                long fileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");

                // A fresh param is built for each row but added only when the checks below pass.
                // Skipped rows therefore have no entry and get no result.
                salaryCountAmountMatchParam = new SalaryCountAmountMatchParam();

                Long itemId = flatStructDy.getLong("standarditem.id");
                Long coefficientVid = flatStructDy.getLong("coefficient.id");
                Long stdTableId = flatStructDy.getLong("salarystd.id");
                //调整币种
                Long adjCurrencyId = flatStructDy.getLong("currency.id");
                String matchStrategy = flatStructDy.getString("matchstrategy");

                String isMatchGradeRankVal= flatStructDy.getString("ismatchgraderank");

                //员工调整对应的折薪规则
                String salaryToGradeAndRankRel = flatStructDy.getString("salargrel");
                //解析薪酬标准的职等与职级范围
                if (StringUtils.isBlank(salaryToGradeAndRankRel)) {
                    // Rows without a salargrel rule are never sent. doSetAdjCalcFieldAfter finds
                    // no result for them and, for AMOUNT or RATIO rows, clears their grade data.
                    continue;
                }
                // The rule is JSON mapping a grade id to a list of rank ids. Feature.OrderedField
                // keeps the key order of the JSON text in the parsed map.
                Map<Long, List<Long>> matchRangeMap = JSON.parseObject(salaryToGradeAndRankRel, new TypeReference<Map<Long, List<Long>>>() {
                }, Feature.OrderedField);

                salaryCountAmountMatchParam.setGradeRankInfo(matchRangeMap);

                //当前的薪酬标准币种
                long stdCurrencyId = flatStructDy.getLong("salarystd.currency.id");

                //最终调整后薪酬
                BigDecimal finalAmount = flatStructDy.getBigDecimal("amount");

                //汇率信息
                ExchangeRateInfo exchangeRate = DecAdjApprGridHelper.getExchangeRate(rateManager, adjCurrencyId, stdCurrencyId, exctableId, rateDate);

                //将调整后人员最终调整后薪酬金额转换成当前薪酬标准币种
                BigDecimal finalAmountOfStdCurrency = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, finalAmount, adjCurrencyId, stdCurrencyId);

                // The amount is converted from the adjustment currency into the standard's
                // currency so it can be compared with the standard's ranges. A null converted
                // amount, or a table or item id that is not positive, skips the row.
                if (finalAmountOfStdCurrency != null && stdTableId > 0 && itemId > 0) {
                    salaryCountAmountMatchParam.setStdTableId(stdTableId);
                    salaryCountAmountMatchParam.setItemId(itemId);
                    salaryCountAmountMatchParam.setCoeficientVid(coefficientVid);
                    salaryCountAmountMatchParam.setAmount(finalAmountOfStdCurrency);
                    // Uses the same fileId_itemId format as the lookup key in
                    // doSetAdjCalcFieldAfter.
                    salaryCountAmountMatchParam.setUnionId(String.format("%s_%s",fileId,itemId));
                    salaryCountAmountMatchParam.setisMatchGradeRank(isMatchGradeRankVal);
                    salaryCountAmountMatchParam.setMatchStrategy(matchStrategy);
                    params.add(salaryCountAmountMatchParam);
                }

            }
        }
        logger.info("salary count amount match params={}", JSON.toJSONString(params));
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        List<SalaryCountAmountMatchResult> salaryCountAmountMatchResults = salaryStdApplicationService.matchTableRangeBySalaryCountOrAmount(params);
        logger.info("salary count amount match results={}", JSON.toJSONString(salaryCountAmountMatchResults));

        //以unionId维度返回结果
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = salaryCountAmountMatchResults.stream().collect(Collectors.toMap(SalaryCountAmountMatchResult::getUnionId, Function.identity()));
        //职级范围值按照薪酬标准对应职等的范围
        Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap<>(16);
        //没有职级范围的情况按照折薪规则来匹配范围
        List<Pair<Long, Long>> positionInfoOfNotUseRankList = new ArrayList<>(16);
        // Groups each result's position ranges by whether the item uses ranks. Rank-based ranges
        // are merged per grade id, and the others are gathered into one list. Only the keyed
        // result map is returned to the caller.
        salaryCountAmountMatchResultMap.values().stream().forEach(item -> {
            if (item.isItemUseRank()) {
                Map<Long, List<Pair<Long, Long>>> positionInfo = item.getPositionInfo();
                for (Map.Entry<Long, List<Pair<Long, Long>>> entry : positionInfo.entrySet()) {
                    Long key = entry.getKey();
                    // computeIfAbsent creates the list for a grade the first time that grade is
                    // seen. Ranges from several results for the same grade are appended to that
                    // one list.
                    List<Pair<Long, Long>> rankList = amountStdRangeMatchMap.computeIfAbsent(key, o -> Lists.newArrayList());
                    rankList.addAll(entry.getValue());
                }
            } else {
                positionInfoOfNotUseRankList.addAll(item.getPositionInfoOfNotUseRank());
            }
        });
        return salaryCountAmountMatchResultMap;
    }

    /**
     * 调整人员时，计算引擎值的方法
     *
     * @param operation     操作码
     * @param excTableId    汇率表ID
     * @param rateDate      汇率日期
     * @param flatStruct    平面结构
     * @param adjFieldCfgId 调整字段id
     */
    public static void setCalcFieldAfter(String operation, long excTableId, Date rateDate,
                                         Map<Long, List<DynamicObject>> flatStruct, Long adjFieldCfgId) {
        // Fills intervalmin, intervalmax, salarypercent and salaryseeprate on each row, using
        // standard amounts looked up by standard, item, grade and rank. Rows without a grade first
        // take their grade and rank from the standard match result. For the decimport operation, a
        // missing amount is also filled from the standard's matched amount.
        BigDecimal salaryPercent = null;
        BigDecimal salarySeeprate = null;
        BigDecimal stdIntervalMin = null;
        BigDecimal stdIntervalMax = null;
        BigDecimal stdMiddleValue = null;
        BillExRateManager rateManager = new BillExRateManager();
        // The helper's results come first. The extra query below only covers rows that needed
        // matching again, and both lists are merged before the lookup.
        List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResult =
                AdjPersonPackageHelper.getStdAmountQueryResult(flatStruct, operation);
        //匹配薪酬标准表
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprGridHelper.getMatchStdResult(flatStruct, adjFieldCfgId);
        // Collects query params only for rows that have a standard and an item but no grade. Those
        // rows get their grade and rank from matchStdResult.
        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStruct.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                Object gradeObj = flatStructDy.get("grade");
                // grade may hold a raw Long id, a referenced DynamicObject or null. Null counts as
                // grade 0, which means no grade.
                Long gradeId = gradeObj instanceof Long ? (long) gradeObj : Objects.isNull(gradeObj) ? 0L : ((DynamicObject) gradeObj).getLong("id");
                Long salaryStdId = flatStructDy.getLong("salarystd.id");
                Long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Long standardItemId = flatStructDy.getLong("standarditem.id");
                // Rows that already have a grade rely on the helper's results. This first pass
                // only adds queries for rows whose grade must come from the standard match.
                if (standardItemId != 0L && salaryStdId != 0L && gradeId.equals(0L)) {
                    //只有薪酬标准及计薪标准不为空且没等级时才重匹配
                    Map<Long, SalaryStdMatchResultNew> stdMatchResultMap = matchStdResult.get(adjFileId);
                    // Requires matchStdResult to hold an entry for this file and this item; a
                    // missing entry makes these lookups throw.
                    SalaryStdMatchResultNew salaryStdMatchResultNew = stdMatchResultMap.get(standardItemId);
                    gradeId = salaryStdMatchResultNew.getGradeId() == null ? 0L : salaryStdMatchResultNew.getGradeId();
                    Long rankId = salaryStdMatchResultNew.getRankId() == null ? 0L : salaryStdMatchResultNew.getRankId();
                    // The key format is salaryStdId_itemId_gradeId_rankId, rebuilt the same way in
                    // the second pass. For example, standard 1, item 2, grade 3 and no rank give
                    // "1_2_3_0".
                    String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                    StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                    salaryStdAmountParams.add(stdAmountQueryParam);
                }
            }
        }
        if (!salaryStdAmountParams.isEmpty()) {
            SalaryStdApplicationService salaryStdApplicationService =
                    DomainFactory.getInstance(SalaryStdApplicationService.class);
            // The service is only called when at least one row needed matching again.
            List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults = salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
            logger.info("get stdamount Query Result={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));
            if (!CollectionUtils.isEmpty(stdAmountAndSalaryCountQueryResults)) {
                // When the helper returned nothing, the service list replaces it; otherwise the
                // service results are appended to the helper's list.
                if (CollectionUtils.isEmpty(stdAmountAndSalaryCountQueryResult)) {
                    stdAmountAndSalaryCountQueryResult = stdAmountAndSalaryCountQueryResults;
                } else {
                    stdAmountAndSalaryCountQueryResult.addAll(stdAmountAndSalaryCountQueryResults);
                }
            }
        }
        // For a duplicate unionId the first result is kept, so a helper result wins over a service
        // result for the same key.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = stdAmountAndSalaryCountQueryResult
                .stream()
                .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId
                        , Function.identity(), (key1, key2) -> key1));
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStruct.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                long currencyId = flatStructDy.getLong("currency.id");
                long stdCurrencyId = flatStructDy.getLong("salarystd.currency.id");
                Object gradeObj = flatStructDy.get("grade");
                Long gradeId = gradeObj instanceof Long ? (long) gradeObj : Objects.isNull(gradeObj) ? 0L : ((DynamicObject) gradeObj).getLong("id");
                Object rankObj = flatStructDy.get("rank");
                Long rankId = rankObj instanceof Long ? (long) rankObj : Objects.isNull(rankObj) ? 0L : ((DynamicObject) rankObj).getLong("id");
                Long salaryStdId = flatStructDy.getLong("salarystd.id");
                Long standardItemId = flatStructDy.getLong("standarditem.id");
                // Repeats the first pass's matching, so grade and rank resolve to the same ids the
                // queries were built with.
                if (standardItemId != 0L && salaryStdId != 0L && gradeId.equals(0L)) {
                    //只有薪酬标准及计薪标准不为空且没等级时才重匹配
                    Long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                    Map<Long, SalaryStdMatchResultNew> stdMatchResultMap = matchStdResult.get(adjFileId);
                    SalaryStdMatchResultNew salaryStdMatchResultNew = stdMatchResultMap.get(standardItemId);
                    gradeId = salaryStdMatchResultNew.getGradeId() == null ? 0L : salaryStdMatchResultNew.getGradeId();
                    rankId = salaryStdMatchResultNew.getRankId() == null ? 0L : salaryStdMatchResultNew.getRankId();
                }
                // Rows still without a grade after matching, or without a standard or item, are
                // skipped and keep their stored values.
                if (standardItemId != 0L && salaryStdId != 0L && gradeId != 0L) {
                    String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                    StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
                    // With no standard amount for this combination, the row is left unchanged.
                    if (stdAmountQueryResult==null) {
                        continue;
                    }
                    BigDecimal intervalMin = stdAmountQueryResult.getGradeMinAmount();
                    BigDecimal intervalMax = stdAmountQueryResult.getGradeMaxAmount();
                    BigDecimal middleValue = stdAmountQueryResult.getGradeMiddleAmount();
                    BigDecimal matchamount = stdAmountQueryResult.getAmount();
                    BigDecimal amount = flatStructDy.getBigDecimal("amount");
                    BigDecimal coefficientValue = getCoefficientValue(flatStructDy);


                    // Only for the decimport operation, and only when the row has no amount, the
                    // matched standard amount is converted into the row currency and multiplied by
                    // the coefficient. A null matched amount becomes zero. Example: a converted
                    // 5000 with coefficient 1.5 stores 7500.
                    if (StringUtils.isNotBlank(operation)
                            && operation.equals("decimport")
                            && ObjectUtils.isEmpty(amount)) {

                        //不要忽略匹配和折算
                        amount = matchamount == null ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, matchamount
                                , matchamount, stdCurrencyId, currencyId, excTableId, rateDate, true);

                        if (coefficientValue != null && amount != null) {
                            //当量化
                            amount = coefficientValue.multiply(amount);
                        }

                        // The amount is written back, so the bound conversions below and the
                        // caller both see the filled value.
                        flatStructDy.set("amount", amount);
                    }

                    // Bounds are converted from the standard's currency into the row currency so
                    // they compare directly with amount. A missing bound becomes zero rather than
                    // null.
                    stdIntervalMin = intervalMin == null ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMin
                            , amount, stdCurrencyId, currencyId, excTableId, rateDate, true);
                    stdIntervalMax = intervalMax == null ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMax
                            , amount, stdCurrencyId, currencyId, excTableId, rateDate, true);
                    stdMiddleValue = middleValue == null ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, middleValue
                            , amount, stdCurrencyId, currencyId, excTableId, rateDate, true);

                    // Both figures use amount after any decimport fill, so an imported row gets
                    // ratios based on the matched standard amount.
                    salaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, stdMiddleValue, coefficientValue);
                    salarySeeprate = SalaryStdCalculateHelper.calcSalaryPermeability(amount, stdIntervalMin, stdIntervalMax, coefficientValue);
                    flatStructDy.set("salarypercent", salaryPercent);
                    flatStructDy.set("salaryseeprate", salarySeeprate);
                    flatStructDy.set("intervalmin", stdIntervalMin);
                    flatStructDy.set("intervalmax", stdIntervalMax);
                }
            }
        }
    }


    /**
     * Packs the grade, rank, standard table, item and unionId for queryAmountAndSalaryCount. The
     * unionId is what the results are matched back on.
     */
    private static StdAmountQueryParam buildStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId, Long standardItemId, String unionId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        stdAmountQueryParam.setUnionId(unionId);
        return stdAmountQueryParam;
    }


    /**
     * Removes every grade whose list contains a pair with a zero key or a zero value, and returns
     * the same map after changing it in place. Example: a grade with pairs (3,5) and (0,4) is
     * removed entirely.
     */
    private static Map<Long, List<Pair<Long, Long>>> getAmountStdRange(Map<Long, List<Pair<Long, Long>>> positionInfoMap) {
        List<Long> gradeIdList = new ArrayList<>(10);
        positionInfoMap.forEach((key, value) -> {
            List<Pair<Long, Long>> positionInfo = positionInfoMap.get(key);
            positionInfo.forEach(item -> {
                Long minRankId = item.getValue();
                Long maxRankId = item.getKey();
                if (minRankId == 0 || maxRankId == 0) {
                    gradeIdList.add(key);
                }
            });
        });
        positionInfoMap.keySet().removeIf(item -> gradeIdList.contains(item));
        return positionInfoMap;
    }


    /**
     * Removes open-ended pairs from the list in place. Any pair with a zero end marks both of its
     * ids, and every pair that touches a marked id is dropped. Example: pairs (1,2), (0,3) and
     * (3,4) mark 0 and 3, leaving only (1,2).
     */
    private static List<Pair<Long, Long>> getAmountStdRange(List<Pair<Long, Long>> positionInfoOfNotUseRankList) {
        Set<Long> gradeIdSet = new HashSet<>(16);
        for (Pair<Long, Long> positionInfoOfNotUseRank : positionInfoOfNotUseRankList) {
            Long minGradeId = positionInfoOfNotUseRank.getKey();
            Long maxGradeId = positionInfoOfNotUseRank.getValue();
            if (minGradeId != 0 && maxGradeId != 0) {
                continue;
            }
            gradeIdSet.add(minGradeId);
            gradeIdSet.add(maxGradeId);
        }
        positionInfoOfNotUseRankList.removeIf(item -> gradeIdSet.contains(item.getKey()) || gradeIdSet.contains(item.getValue()));
        return positionInfoOfNotUseRankList;
    }


    /**
     * Returns 1 when the row has no coefficient, so multiplying by it leaves amounts unchanged.
     * When a coefficient object is present, its coefficientvalue is returned as stored, which may
     * be null.
     */
    private static BigDecimal getCoefficientValue(DynamicObject row) {
        DynamicObject coefficientDyobj = row.getDynamicObject("coefficient");
        BigDecimal coefficientvalue = BigDecimal.ONE;
        if (!SWCBaseUtils.isEmpty(coefficientDyobj)) {
            coefficientvalue = coefficientDyobj.getBigDecimal("coefficientvalue");
        }
        return coefficientvalue;
    }


    /**
     * Recomputes the suggested min and max adjusted amounts from presalary and the suggested
     * ratios. Used when the ratios are the row's input.
     */
    private static void calcAmount(BigDecimal presalary, DynamicObject calObj) {
        BigDecimal minrange = calObj.getBigDecimal("suggestminrange");
        BigDecimal maxrange = calObj.getBigDecimal("suggestmaxrange");
        BigDecimal minAmount = SalaryStdCalculateHelper.calcAmountWithRange(presalary, minrange);
        BigDecimal maxAmount = SalaryStdCalculateHelper.calcAmountWithRange(presalary, maxrange);
        calObj.set("suggestminamount", minAmount);
        calObj.set("suggestmaxamount", maxAmount);
    }

    /**
     * The inverse of calcAmount: recomputes the suggested ratios from presalary and the suggested
     * amounts.
     */
    private static void calcRatio(BigDecimal presalary, DynamicObject calObj) {
        BigDecimal minAmount = calObj.getBigDecimal("suggestminamount");
        BigDecimal maxAmount = calObj.getBigDecimal("suggestmaxamount");
        BigDecimal minRange = SalaryStdCalculateHelper.calcRangeWithAmount(presalary, minAmount);
        BigDecimal maxRange = SalaryStdCalculateHelper.calcRangeWithAmount(presalary, maxAmount);
        calObj.set("suggestminrange", minRange);
        calObj.set("suggestmaxrange", maxRange);
    }

    /**
     * Converts presalary from its own currency into the adjustment currency and records the rate
     * and quote type on the row. Its own currency is precurrency, or else the standard's currency;
     * the adjustment currency is the row currency, or else tableCurrency. The value comes back
     * unconverted when the rate date, table or a currency is missing, when the currencies are
     * equal, or when no rate is found.
     */
    private static BigDecimal getCalPresalary(long tableCurrency, long tableExctable, DynamicObject calObj,
                                              Date tableRateDate, BillExRateManager rateManager, BigDecimal presalary) {
        Long preCurrency = calObj.getLong("precurrency.id");
        // A missing or non-positive precurrency falls back to the currency of the salary standard.
        if (preCurrency == null || preCurrency <= 0) {
            preCurrency = calObj.getLong("salarystd.currency.id");
            logger.info("CalculateUtils.getCalPresalary stdTabl preCurrency is:{}", preCurrency);
        }
        Long adjCurrency = calObj.getLong("currency.id");
        if (adjCurrency == null || adjCurrency <= 0) {
            adjCurrency = tableCurrency;
        }
        logger.info("CalculateUtils.getCalPresalary preCurrency is:{0},adjCurrency is:{1}", preCurrency, adjCurrency);
        if (tableRateDate != null && preCurrency != null && preCurrency > 0 && tableExctable > 0 && adjCurrency > 0 && !preCurrency.equals(adjCurrency)) {
            // The rate is requested from the shared manager under a key of adjustment currency,
            // pre currency, date in milliseconds and rate table.
            ExchangeRateInfo exrateInfo = rateManager.getExRate(new ExRateKey(adjCurrency, preCurrency, tableRateDate.getTime(), tableExctable));
            if (exrateInfo != null) {
                Boolean quoteType = exrateInfo.getQuoteType();
                BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                if (exchangeRate != null) {
                    calObj.set("exratevalue", exchangeRate);
                    calObj.set("quotetype", quoteType);
                    // A quoteType of true divides by the rate, rounded to 2 decimals; false
                    // multiplies with no rounding. Example: presalary 700 at rate 7 gives 100.00
                    // when true and 4900 when false.
                    if (quoteType) {
                        presalary = presalary.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        presalary = presalary.multiply(exchangeRate);
                    }
                }
            }
        }
        return presalary;
    }



    /**
     * 根据标准项的职级匹配策略，设置等级职级值
     * @param matchStdResult 薪酬标准匹配结果
     * @param flatStruct 平面结构
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                                            Map<Long, List<DynamicObject>> flatStruct) {
        // Clears grade and rank on rows whose matched standard item has isMatchGradeRank other
        // than "1". When that item also has no match strategy, salarypercent and salaryseeprate
        // are cleared too. Rows with no match result for their file or item, or with empty range
        // data, are left unchanged.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStruct.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                Long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                    continue;
                }
                Long standardItemId = flatStructDy.getLong("standarditem.id");
                SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);
                if(Objects.isNull(salaryStdMatchResult) || MapUtils.isEmpty(salaryStdMatchResult.getRangeData())){
                   continue;
                }
                String isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();
                String matchStrategy = salaryStdMatchResult.getMatchStrategy();
                if(!SWCStringUtils.equals("1",isMatchGradeRank)){
                    flatStructDy.set("grade",null);
                    flatStructDy.set("rank",null);
                    if(StringUtils.isEmpty(matchStrategy)){
                        flatStructDy.set("salarypercent", null);
                        flatStructDy.set("salaryseeprate", null);
                    }
                }
            }
        }
    }

}
