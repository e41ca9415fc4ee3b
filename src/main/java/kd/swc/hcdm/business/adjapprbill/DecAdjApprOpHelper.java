/*
 * Fills in and recalculates the derived fields of salary decision or adjustment approval rows, and
 * finds the people whose stored exchange rates no longer match the rate table.
 * supplyAndCalculateRelaInfo takes the rows grouped by adjustment file. It loads the bill from the
 * first bill id found, fills defaults, then runs one of two pipelines, chosen by the reason's
 * attribution type or by an Excel-import call. Both pipelines end with over-standard flags and
 * grade/rank, which need the rates and amounts already set. getExRateChangedRowFromDb is a
 * separate check that compares each row's stored rate with a fresh lookup built from the bill's
 * rate date and exchange table.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 定调薪审批表单操作辅助类
 */
public class DecAdjApprOpHelper {

    private static Log logger = LogFactory.getLog(DecAdjApprOpHelper.class);

    /**
     * Returns the person rows that have at least one entry whose stored exchange rate differs, by
     * SalaryStdCalculateHelper.checkDifferOverCertainValue, from the rate now looked up for its
     * currency pair. Entries without a salary standard, with equal source and target currency, or
     * with a missing rate are ignored. If the bill has no rate date or exchange table, nothing is
     * returned.
     */
    public static DynamicObjectCollection  getExRateChangedRowFromDb(DynamicObject billEntity, AdjAttributionType adjAttributionType, DynamicObject[] adjApprPersonData){
        BillExRateManager rateManager = new BillExRateManager();
        Date rateDate = billEntity.getDate("exchangeratedate");
        long excTableId = billEntity.getLong("exctable.id");
        DynamicObjectCollection result = new DynamicObjectCollection();
        // Both currencies are reassigned on every branch before they are compared, so no value
        // carries over from an earlier entry.
        long preCurrency=0L, currency =0L;
        for (DynamicObject personRow : adjApprPersonData) {
            boolean exRateChangedOfPerson = false;
            DynamicObjectCollection adjApprEntList = personRow.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : adjApprEntList) {
                DynamicObject salaryStdDyObj = row.getDynamicObject("salarystd");
                if(salaryStdDyObj == null){
                    continue;
                }
                // For a decision the source currency is always the salary standard's; for other
                // types the "precurrency" written by setLastAdjInfo comes first.
                if(AdjAttributionType.DECATTRTYPE == adjAttributionType){
                    preCurrency = salaryStdDyObj.getLong("currency.id");
                    currency = row.getLong("currency.id");
                }else {
                    DynamicObject preCurrencyDyObj = row.getDynamicObject("precurrency");
                    if(preCurrencyDyObj!=null){
                        preCurrency = preCurrencyDyObj.getLong("id");
                    }else{
                        // 没有调前币种时，取薪酬标准的币种
                        preCurrency = salaryStdDyObj.getLong("currency.id");
                    }
                    currency = row.getLong("currency.id");
                }
                // Same-currency entries need no rate, so they can never mark the person as
                // changed.
                if(preCurrency == currency){
                    continue;
                }
                BigDecimal exrateVal = row.getBigDecimal(DecAdjApprConstants.KEY_EXRATEVALUE);
                logger.info("currency is {}, preCurrency is {}, exrateVal is {}",currency,preCurrency,exrateVal);

                // Without a rate date or exchange table no lookup key can be built; this holds for
                // the whole bill, so the result stays empty.
                if(rateDate == null || excTableId == 0L) {
                    continue;
                }
                // The key is ordered target currency, then source currency, plus the rate date in
                // milliseconds and the table id; the same order must be kept for the manager's
                // lookup.
                ExchangeRateInfo exrateBd = rateManager.getExRate(new ExRateKey(currency, preCurrency, rateDate.getTime(),excTableId));
                if(exrateBd == null || exrateVal == null){
                    continue;
                }
                BigDecimal exchangeRate = exrateBd.getExchangeRate();
                logger.info("exrateVal is {}, quoteType is {}, exchangeRate is {}",exrateVal, exrateBd.getQuoteType(), exchangeRate);

                // One differing entry is enough; the flag is never reset inside the person loop,
                // so later matching entries cannot clear it.
                boolean diff = SalaryStdCalculateHelper.checkDifferOverCertainValue(exrateVal, exchangeRate);
                if (diff) {
                    exRateChangedOfPerson = true;
                }
            }
            // The whole person row is added once, not the individual entries that changed.
            if(exRateChangedOfPerson){
                result.add(personRow);
            }
        }
        return result;
    }


    /**
     * Works in place on the rows of flatStructFromDb, keyed by adjustment file id. An adjustment
     * reason gets the full two-pass calculation; otherwise only an "excelImport" call gets
     * recalculation, and any other call stops after defaults. A null or empty map, or a bill that
     * cannot be loaded, leaves the rows untouched.
     */
    public static void supplyAndCalculateRelaInfo(Map<Long, List<DynamicObject>> flatStructFromDb, String invokeType) {
        if(flatStructFromDb == null || flatStructFromDb.isEmpty()){
            return;
        }
        // 取第一个有效的审批单ID
        Long billId = 0L;
        // Scans until the first row with a positive "adjapprbill"; if none has one, billId stays 0
        // and the bill lookup decides whether to go on.
        outerLoop:
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> value = mapEntry.getValue();
            for (DynamicObject dynamicObject : value) {
                billId = dynamicObject.getLong("adjapprbill");
                if(billId>0){
                    break outerLoop;
                }
            }
        }
        logger.info("DecAdjSaveDraftOp.setLastAdjInfo billId is:{0},personNumber is:{1}",billId, flatStructFromDb.size());
        DynamicObject adjBillObj = AdjBillEntryImpHelper.queryAdjBillById(billId);
        if (ObjectUtils.isEmpty(adjBillObj)) {
            logger.info("DecAdjSaveDraftOp.beforeExecuteOperationTransaction adjBillObj is null");
            return;
        }
        long startTime = System.currentTimeMillis();
        logger.info("setExtItemFromPanel use time:{}",System.currentTimeMillis()-startTime);
        startTime = System.currentTimeMillis();
        //获取默认值
        DecAdjApprGridHelper.setDefaultData(adjBillObj, flatStructFromDb);
        logger.info("setDefaultData use time:{}",System.currentTimeMillis()-startTime);
        String salaryadjrsnType = adjBillObj.getString("salaryadjrsn.attributiontype");
        // 调薪时,带出上一次调薪数据
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
            Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);

            // Keyed by adjustment file id, then standard item id, as doSetGradeAndRank reads it.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprGridHelper.getMatchStdResult(flatStructFromDb, null);

            BillExRateManager rateManager = new BillExRateManager();
            long tableCurrency = adjBillObj.getLong("currency.id");
            long exctableId = adjBillObj.getLong("exctable.id");
            Date rateDate = adjBillObj.getDate("exchangeratedate");

            // 获取定调薪历史的调前数据
            List<LastDecAdjSalaryParam> params = AdjPersonPackageHelper.getLastSalaryParams(flatStructFromDb);
            // Keyed by adjustment file id, then standard item id; setLastAdjInfo picks the row for
            // one item.
            Map<Long, Map<Long, DynamicObject>> lastAdjInfo = AdjBillEntryImpHelper.getLastAdjInfo(params);

            for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
                Long adjFileBoId = mapEntry.getKey();

                // Stays null when no history exists, which skips setLastAdjInfo for every row of
                // that file.
                Map<Long, DynamicObject> matMap = null;
                if (!MapUtils.isEmpty(lastAdjInfo)) {
                    matMap = lastAdjInfo.get(adjFileBoId);
                }

                List<DynamicObject> flatStructDys = mapEntry.getValue();
                for (DynamicObject flatStructDy : flatStructDys) {
                    Long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                    String calcType = flatStructDy.getString("calctype");

                    // 设置调前数据
                    if (!MapUtils.isEmpty(matMap)) {
                        setLastAdjInfo(flatStructDy, matMap);
                    }

                    // Grade/rank rows get their grade and rank set first, so the query parameters
                    // below use the matched values.
                    if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                        doSetGradeAndRank(matchStdResult, adjFileId, flatStructDy);

                        Long standardItemId = flatStructDy.getLong("standarditem.id");
                        Object gradeObj = flatStructDy.get("grade");
                        // "grade" may hold a Long written by doSetGradeAndRank or a DynamicObject
                        // from the database; null counts as 0.
                        Long gradeId = gradeObj instanceof Long  ? (Long) gradeObj : Objects.isNull(gradeObj) ? 0L :  ((DynamicObject) gradeObj).getLong("id");
                        Object rankObj = flatStructDy.get("rank");
                        Long rankId =  rankObj instanceof Long  ? (Long) rankObj : Objects.isNull(rankObj) ? 0L : ((DynamicObject) rankObj).getLong("id");
                        Long salaryStdId = flatStructDy.getLong("salarystd.id");
                        // A row without item, standard or grade cannot be queried; rank may be 0
                        // and still queried.
                        if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
                            continue;
                        }

                        // The unionId joins standard, item, grade and rank ids, e.g. 5, 7, 9, 0
                        // gives "5_7_9_0", and links each result back to its row.
                        String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                        StdAmountQueryParam stdAmountQueryParam = AdjPersonPackageHelper.buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                        salaryStdAmountParams.add(stdAmountQueryParam);
                    } else {
                        // Rows of other calc types get their adjusted amount computed from the
                        // bill currency and rate now.
                        CalculateUtils.calAdjAmount(tableCurrency, exctableId, rateDate, flatStructDy, rateManager);
                    }
                }
            }

            // 查询标准金额及薪酬标准调薪次数
            logger.info("getStdAmountQueryResult params is={}", JSON.toJSONString(salaryStdAmountParams));
            SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
            // 查询标准金额及薪酬标准调薪次数
            List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult = salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
            // Results are indexed next by unionId; on a duplicate unionId the first result is
            // kept.
            logger.info("getStdAmountQueryResult result is={}", JSON.toJSONString(salaryStdAmountQueryResult));

            // 以unionId为key,标准金额及薪酬标准调薪次数查询结果为value,构造一个map
            Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = salaryStdAmountQueryResult.stream().collect(Collectors.toMap(
                    StdAmountAndSalaryCountQueryResult::getUnionId,
                    Function.identity(),
                    (key1, key2) -> key1
                    )
            );
            logger.info("setStdAmountRelationInfo salaryCountQueryResultMap result is={}", JSON.toJSONString(salaryCountQueryResultMap));

            // Match results for rows that are not grade/rank, used by doSetAdjCalcFieldAfter in
            // the second pass.
            Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = CalculateUtils.getSalaryCountAmountMatchResultMap(exctableId, rateDate, flatStructFromDb, rateManager);

            // Second pass; it needs the query results gathered from every row in the first pass.
            for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
                List<DynamicObject> flatStructDys = mapEntry.getValue();
                for (DynamicObject flatStructDy : flatStructDys) {
                    Long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                    String calcType = flatStructDy.getString("calctype");

                    if (CalcType.GRADE_RANK.getCode().equals(calcType)) {

                        BigDecimal amount = flatStructDy.getBigDecimal("amount");
                        // 未填写金额：带出标准金额相关信息
                        if (Objects.isNull(amount)) {
                            AdjPersonPackageHelper.doSetStdAmountRelationInfo(salaryCountQueryResultMap, flatStructDy);
                            AdjPersonPackageHelper.doSetFinalAmountRelationInfo(exctableId, rateDate, rateManager, flatStructDy);
                        } else {
                            // 已填写金额：重设汇率并按汇率换算金额
                            AdjPersonPackageHelper.doSetExchangeRateInfo(exctableId, rateDate, rateManager, flatStructDy);
                            // Runs after doSetExchangeRateInfo because it reads the "exratevalue"
                            // and "quotetype" just set.
                            calAmountLogic(flatStructDy, amount);
                        }

                        // Runs for both amount cases, after the amount and rate fields are final.
                        AdjPersonPackageHelper.doSetActualAmountOrRatio(exctableId, rateDate, flatStructDy);

                        AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(exctableId, rateDate, rateManager, salaryCountQueryResultMap, flatStructDy);
                    } else {
                        CalculateUtils.doSetAdjCalcFieldAfter(exctableId, rateDate, rateManager, salaryCountAmountMatchResultMap, adjFileId, flatStructDy);
                    }
                }
            }
            // 是否超标准、超标准金额及超标准比例 的设置，依赖汇率和金额等的计算
            AdjPersonPackageHelper.setOverStandardType(flatStructFromDb, salaryadjrsnType, exctableId, rateDate, CalcSceneType.EXCEL_IMPORT_ADD);
            // 设置职等和职级
            AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matchStdResult, flatStructFromDb, CalcSceneType.EXCEL_IMPORT_ADD);
        }else if (StringUtils.isNotBlank(invokeType) && invokeType.equals("excelImport")){
            // Import path for non-adjustment reasons: rates first, then calculated fields, then
            // over-standard flags and grade/rank, each step using the previous one's output.
            long tableExctable = adjBillObj.getLong("exctable.id");
            Date tableRateDate = adjBillObj.getDate("exchangeratedate");
            startTime = System.currentTimeMillis();

            //获取标准匹配结果
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprGridHelper.getMatchStdResult(flatStructFromDb, null);
            logger.info("DecAdjApprGridHelper.getMatchStdResult use time:{}",System.currentTimeMillis()-startTime);

            //换币重设汇率
            startTime = System.currentTimeMillis();
            // Rates must be reset before setCalcFieldAfter converts amounts with them.
            AdjPersonPackageHelper.setExchangeRateInfo(flatStructFromDb,tableExctable,tableRateDate);
            logger.info("AdjPersonPackageHelper.setExchangeRateInfo use time:{}",System.currentTimeMillis()-startTime);
            startTime = System.currentTimeMillis();
            //重算计算字段
            CalculateUtils.setCalcFieldAfter("decimport",tableExctable,tableRateDate,flatStructFromDb,null);
            logger.info("AdjPersonPackageHelper.setCalcFieldAfter use time:{}",System.currentTimeMillis()-startTime);
            startTime = System.currentTimeMillis();
            //是否超标准、超标准金额及超标准比例
            AdjPersonPackageHelper.setOverStandardType(flatStructFromDb,salaryadjrsnType,tableExctable,tableRateDate,CalcSceneType.EXCEL_IMPORT_ADD);
            logger.info("AdjPersonPackageHelper.setOverStandardType use time:{}",System.currentTimeMillis()-startTime);
            startTime = System.currentTimeMillis();
            // 设置职等和职级
            CalculateUtils.setGradeAndRankByStdScmMatchStrategy(matchStdResult, flatStructFromDb);
            logger.info("AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy use time:{}",System.currentTimeMillis()-startTime);
        }
    }

    /**
     * Writes "amountlogic", the amount converted with the row's rate and rounded half-up to the
     * currency's amount precision. If "quotetype" is true the amount is multiplied, otherwise
     * divided: 100 at rate 7.2 with precision 2 gives 720.00 or 13.89.
     */
    private static void calAmountLogic(DynamicObject entryObj, BigDecimal amount) {
        int currencyScale = entryObj.getInt("currency.amtprecision");
        BigDecimal exrateValue = entryObj.getBigDecimal("exratevalue");
        boolean quoteType = entryObj.getBoolean("quotetype");

        // A null or zero rate copies the amount unchanged, which also keeps the division below
        // from dividing by zero.
        if(exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
            entryObj.set("amountlogic", amount);
            return;
        }


        if(quoteType) {
            //原币* 汇率
            BigDecimal logicAmount = amount.multiply(exrateValue).setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
            entryObj.set("amountlogic", logicAmount);
        } else {
            //原币 / 汇率
            BigDecimal logicAmount = amount.divide(exrateValue, currencyScale, BigDecimal.ROUND_HALF_UP);
            entryObj.set("amountlogic", logicAmount);
        }
    }
    /**
     * 设置职等职级
     */
    private static void doSetGradeAndRank(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult, Long adjFileId, DynamicObject entryObj) {
        // Writes the matched grade and rank ids onto the row as Long values, taken from
        // matchStdResult by adjustment file id and then standard item id.
        String isMatchGradeRank = entryObj.getString("ismatchgraderank");
        String matchStrategy = entryObj.getString("matchstrategy");
        // 非系统匹配的，不计算
        if (!MapUtils.isNotEmpty(matchStdResult.get(adjFileId)) || "1".equals(isMatchGradeRank) ||  StringUtils.isEmpty(matchStrategy)){
            return;
        }
        Long standardItemId = entryObj.getLong("standarditem.id");
        SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);
        Long gradeId = salaryStdMatchResult.getGradeId();
        Long rankId = salaryStdMatchResult.getRankId();
        entryObj.set("grade", gradeId);
        entryObj.set("rank", rankId);
    }

    /**
     * setLastAdjInfo:设置调前数据
     * @param entryObj 明细字段obj
     * @param matMap   薪调对应的调前明细obj
     */
    public static void setLastAdjInfo(DynamicObject entryObj, Map<Long, DynamicObject> matMap) {
        // Copies the previous adjustment's standard, grade, rank, currency, amount, frequency,
        // percent, seep rate and range onto the row's "pre" fields. The history row is chosen by
        // the row's standard item id; if none exists the row is left as it was.
        long stdItemId = entryObj.getLong("standarditem.id");
        DynamicObject lastInfo = matMap.get(stdItemId);
        if (ObjectUtils.isEmpty(lastInfo)) {
            return;
        }
        entryObj.set("presalarystd", lastInfo.getDynamicObject("salarystd"));
        entryObj.set("pregrade", lastInfo.getDynamicObject("grade"));
        entryObj.set("prerank", lastInfo.getDynamicObject("rank"));
        // Later read by getExRateChangedRowFromDb as the source currency for non-decision rows.
        entryObj.set("precurrency", lastInfo.getDynamicObject("currency"));
        entryObj.set("presalary", lastInfo.getBigDecimal("amount"));
        entryObj.set("prefrequency", lastInfo.getDynamicObject("frequency"));
        entryObj.set("presalarypercent", lastInfo.getBigDecimal("salarypercent"));
        entryObj.set("presalaryseeprate", lastInfo.getBigDecimal("salaryseeprate"));
        entryObj.set("preamountstdrange", lastInfo.getString("salargrel"));
    }

}
