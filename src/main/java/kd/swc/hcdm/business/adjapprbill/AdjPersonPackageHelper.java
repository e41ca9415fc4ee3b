/*
 * Turns adjustment-file versions chosen for an approval bill into new flat detail rows and fills
 * every salary field on them. setDecAdjApprEntryInfo filters the file-to-item matches and appends
 * rows with id 0 to the map of existing rows, which is keyed by file boid. It then runs a fixed
 * three-step chain: standard-table matching, grade and rank, last adjustment, standard and logic
 * amounts, currency conversion to the final amount, raise ratio, percentile and penetration,
 * over-standard type, then employment, contract and four-screen person data. Nearly every step
 * skips rows whose id is non-zero, so only added rows change. Each step reads fields an earlier
 * step wrote, so the call order must hold. The public amount, rate, query-param, batch-sizing and
 * progress-form helpers also serve other scene types.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.entity.FileBeanForAddPerson;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Static-only helper: apart from constants, the only shared state is the serviceHelper bound to
 * one entity.
 */
public class AdjPersonPackageHelper {
    private static final Log logger = LogFactory.getLog(AdjPersonPackageHelper.class);
    /**
     * Shared data access bound to the hcdm_adjapprperson entity; getAdjPersonDyObjs reads a bill's
     * existing person details through it.
     */
    private static SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

    public static final String adjFilePropType = "adjFilePropType";
    public static final String stdItemPropType = "stdItemPropType";
    public static final String coefficientPropType = "coefficientPropType";
    public static final String billEntryEntityType = "billEntryEntityType";
    /**
     * Key pattern with one %s slot, which String.format fills before the key is used.
     */
    public static final String CACHE_ADD_ADJ_PERSON_PARAM_KEY = "add_adj_person_param_%s";
    public static final String ADD_ADJ_PERSON_BEAN = "add_adj_person_bean";
    public final static String ADD_ADJ_PERSON_BIG_TASK_NUMBER = "swc_hcdm_adjaddperson";
    /**
     * Upper bound, in characters, on the summed length of salargrel strings that
     * intelligentBatchCalculator puts into one over-standard batch (40,000,000).
     */
    public final static long MAX_SAL_REL_SIZE = 40000000L;
    /**
     * Used here only as an initial capacity, for the version-id set in setDecAdjApprEntryInfo and
     * for the first batch list in intelligentBatchCalculator; it limits nothing.
     */
    public final static int BATCH_SIZE = 500;
    public static final String CALLBACKID_CLOSE_ADJPRO = "callbackid_close_adjpro";
    /**
     * Field list passed to getLastDecAdjSalary; it must include every field that setLastAdjInfo
     * copies from the returned records, so add a field here before reading it there.
     */
    public static final String salaryAdjRecordProps = "id,standarditem.id,salaryadjfile.id,datastatus,enable,bsed,bsled,salarystd,"
            + "grade,rank,currency,amount,frequency,salarypercent,salaryseeprate,amountstdrange,salargrel";

    // 个人表字段已和四屏基础信息字段配置直接进行了映射,个人表字段名称和四屏基础信息配置字段属性名称一样
    public final static String personProperty =
            "job,position,stdposition,joblevel,jobgrade,laborreltype,laborrelstatus,jobscm,jobseq,jobfamily,jobclass,"
                    + "projectteam,postype,departmenttype,admindivision,workplace,industrytype,operationequal,eocpquallevel,"
                    + "protitle,protitlelevel,protitletype,pocpquallevel,ocpqual,schooltype,diploma,religion,nationality";

    /**
     * 新增人员，填充调薪审批单个人明细调薪信息entry
     *
     * @param fileObjMap      档案id-档案
     * @param fileBeans       档案信息
     * @param billDy          调薪审批单objs
     * @param dTypeMap        相关数据属性
     * @param itemMap         在创建任务时只修改了薪酬项目，生成的个人明细的生效时间为所选的生效时间，其余的为默认值。
     * @param adjPersonDyObjs 已有的人员明细
     * @return 人员扁平结构
     */
    public static Map<Long, List<DynamicObject>> setDecAdjApprEntryInfo(Map<Object, DynamicObject> fileObjMap,
                                                                        List<FileBeanForAddPerson> fileBeans,
                                                                        DynamicObject billDy,
                                                                        Map<String, Object> dTypeMap,
                                                                        Map<String, List<Long>> itemMap,
                                                                        DynamicObject[] adjPersonDyObjs) {
        // fileBeans is an output parameter: one bean per selected file version, built from its
        // number, is appended before any filtering, so the caller gets every selected file even if
        // that file yields no detail row.
        fileObjMap.values().forEach(fileObj -> {
            FileBeanForAddPerson fileBean = new FileBeanForAddPerson(fileObj.getString("number"));
            fileBeans.add(fileBean);
        });
        // When only the pay items were changed, the bill's effective date is copied into
        // tempeffectivedate, so every new row below starts on that date.
        if (MapUtils.isNotEmpty(itemMap) && itemMap.containsKey("stdItemChange")) {
            billDy.set("tempeffectivedate", billDy.getDate("effectivedate"));
        }
        // Matching date: tempeffectivedate, or effectivedate when the former is null. The row
        // builders read tempeffectivedate directly, so rows can get a null salbsed while matching
        // used effectivedate; step three then falls back to today for those rows.
        Date tempEffectiveDate = billDy.getDate("tempeffectivedate");
        if (tempEffectiveDate == null) {
            tempEffectiveDate = billDy.getDate("effectivedate");
        }
        logger.info("add person setDecAdjApprEntryInfo tempEffectiveDate = {}", SWCDateTimeUtils.format(tempEffectiveDate, "yyyy-MM-dd"));
        // 调用接口进行档案匹配，获取档案与薪资标准表的对应关系
        Map<Long, Long> adjFilevIdStdScmVid = DecAdjApprGridHelper.getAdjFilevIdStdScmVid(fileObjMap, tempEffectiveDate);
        // fileObjMap is keyed by file version id. Its keys seed adjFilevIdSet, and the row
        // builders look versions up by getAdjFileVId. Each returned entry pairs one file version
        // with one standard item, its scheme version, and the excess-control and matching data.
        List<AddFileReturnData> fileReturnDatas = DecAdjApprGridHelper.getAddAdjFileReturnData(fileObjMap, adjFilevIdStdScmVid);
        // Starts as every selected version id. In the default branch it is cut down to versions
        // left with no matching bill item, and those versions get a row without a pay item.
        Set<Object> adjFilevIdSet = new HashSet<>(BATCH_SIZE);
        adjFilevIdSet.addAll(fileObjMap.keySet());

        //选择薪酬项目时应该对新增人员进行过滤
        if (MapUtils.isNotEmpty(itemMap) && itemMap.containsKey("stdItemChange")) {
            // An explicit item list under stdItemChange keeps only matches for those items. Unlike
            // the other branches, it neither touches adjFilevIdSet nor returns early.
            List<Long> itemIdList = itemMap.get("stdItemChange");
            if (!CollectionUtils.isEmpty(itemIdList)) {
                fileReturnDatas.removeIf(item -> !itemIdList.contains(item.getStandardItemId()));
            } else {
                // An empty stdItemChange list falls back to the bill's stditem multi-select
                // (fbasedataid ids). If no match survives, an empty map is returned and no rows
                // are built.
                DynamicObjectCollection stdItemList = billDy.getDynamicObjectCollection("stditem");
                List<Long> stdItemIdList = stdItemList.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
                fileReturnDatas.removeIf(item -> !stdItemIdList.contains(item.getStandardItemId()));
                if (CollectionUtils.isEmpty(fileReturnDatas)) {
                    return new HashMap<>(10);
                }
            }
        } else {
            // Default branch: keep matches whose item is on the bill, then drop from adjFilevIdSet
            // every version that still has a match. Example: versions 11 and 12 are selected and
            // only 11 matches a bill item, so adjFilevIdSet becomes {12}.
            DynamicObjectCollection stdItemList = billDy.getDynamicObjectCollection("stditem");
            List<Long> stdItemIdList = stdItemList.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            fileReturnDatas.removeIf(item -> !stdItemIdList.contains(item.getStandardItemId()));
            Set<Long> leftAdjFileIdSet = fileReturnDatas.stream().map(AddFileReturnData::getAdjFileVId).collect(Collectors.toSet());
            adjFilevIdSet.removeAll(leftAdjFileIdSet);
        }
        // 将已有人员明细转换为扁平结构
        DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();
        // Existing person details become flat rows grouped by file boid. New rows are appended to
        // these lists in place, and this same map is returned, so it holds old and new rows
        // together.
        Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureService.convertAdjPersonObjToFlatStructureWithMap(adjPersonDyObjs);

        // Keys of the form boid_itemId for items already on the bill; addFlatStructDys uses them
        // to blank out duplicates.
        Set<String> adjFileItemKey = getAdjFileToItemDbMapNew(adjPersonDyObjs);
        // One timestamp, shared as createtime and updatetime by every row added in this call.
        Date date = new Date();
        // 设置与此薪酬项目匹配到的档案关系信息
        addFlatStructDys(fileObjMap, adjFileItemKey, fileReturnDatas, date, billDy, dTypeMap, flatStructFromDb, detailFlatStructureService);
        // 设置未匹配到薪酬项目的人员信息
        if (MapUtils.isEmpty(itemMap)) {
            // Item-less rows are added only when no itemMap was passed; with an itemMap, versions
            // without a match get no row at all.
            addFlatStructDysNoMatchStdItem(fileObjMap, adjFilevIdSet, date, billDy, flatStructFromDb, detailFlatStructureService, adjFilevIdStdScmVid);
        }
        // 设置新增人员扁平结构相关信息
        setFlatStructDyMapOne(billDy, dTypeMap, flatStructFromDb);
        // Newly added rows are the ones with id 0; every filling step skips rows with a non-zero
        // id.
        return flatStructFromDb;
    }

    /**
     * 设置新增人员扁平结构_第一步
     *
     * @param billDy
     * @param dynamicObjectTypeMap
     * @param flatStructFromDb
     */
    private static void setFlatStructDyMapOne(DynamicObject billDy, Map<String, Object> dynamicObjectTypeMap,
                                              Map<Long, List<DynamicObject>> flatStructFromDb) {
        // exctable and exchangeratedate from the bill head drive every currency conversion in the
        // later steps.
        long exctableId = billDy.getLong("exctable.id");
        Date rateDate = billDy.getDate("exchangeratedate");
        String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap((EntityType) dynamicObjectTypeMap.get(AdjPersonPackageHelper.billEntryEntityType));
        // One batch match of standard tables for all new rows, keyed version id -> item id ->
        // result. The same result feeds standards, grade and rank, person properties and the
        // strategy clean-up in step three.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = getMatchStdResult(flatStructFromDb);
        // Must run first: it sets salarystd, coefficient, currency and salargrel, which the
        // amount, rate and over-standard steps read.
        setStdRelationInfo(matchStdResult, flatStructFromDb, billDy, dynamicObjectTypeMap);
        // Grade and rank must be set before step two, because the standard-amount lookup key
        // includes them.
        setGradeAndRankRelationInfo(matchStdResult, flatStructFromDb, attributionType, billDy, CalcSceneType.ADD_PERSON);
        // Fills the pre-* fields; setActualAmountOrRatioWithAmount later compares amount with
        // presalary.
        setLastAdjInfo(flatStructFromDb, attributionType);
        setFlatStructDyMapTwo(attributionType, flatStructFromDb, exctableId, rateDate, apprBillEntryPropertyMap, matchStdResult);
    }

    /**
     * 设置新增人员扁平结构_第二步
     *
     * @param attributionType
     * @param flatStructFromDb
     * @param exctableId
     * @param rateDate
     * @param apprBillEntryPropertyMap
     * @param matchStdResult
     */
    private static void setFlatStructDyMapTwo(String attributionType, Map<Long, List<DynamicObject>> flatStructFromDb,
                                              long exctableId, Date rateDate,
                                              Map<String, IDataEntityProperty> apprBillEntryPropertyMap,
                                              Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // Standard amounts are queried once, keyed salaryStdId_itemId_gradeId_rankId, and reused
        // by both the logic-amount step and the percentile step.
        List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult = getStdAmountQueryResult(flatStructFromDb);
        setStdAmountRelationInfo(flatStructFromDb, salaryStdAmountQueryResult, CalcSceneType.ADD_PERSON);
        // Turns the logic amount written by setStdAmountRelationInfo into amount in the row
        // currency, so it must follow that call.
        setFinalAmountRelationInfo(flatStructFromDb, exctableId, rateDate, CalcSceneType.ADD_PERSON);
        // Needs the final amount from the previous call; for DECATTRTYPE attribution it returns at
        // once.
        setActualAmountOrRatioWithAmount(flatStructFromDb, attributionType, exctableId, rateDate, CalcSceneType.ADD_PERSON);
        // Runs after amount is final, because percentile and penetration are computed from the
        // final amount and the converted grade range.
        setSalaryPercentAndSeepRateInfo(flatStructFromDb, salaryStdAmountQueryResult, exctableId, rateDate, CalcSceneType.ADD_PERSON);
        setFlatStructDyMapThree(attributionType, flatStructFromDb, exctableId, rateDate, apprBillEntryPropertyMap, matchStdResult);
    }

    /**
     * 设置新增人员扁平结构_第三步
     *
     * @param attributionType
     * @param flatStructFromDb
     * @param exctableId
     * @param rateDate
     * @param apprBillEntryPropertyMap
     * @param matchStdResult
     */
    private static void setFlatStructDyMapThree(String attributionType, Map<Long, List<DynamicObject>> flatStructFromDb,
                                                long exctableId, Date rateDate,
                                                Map<String, IDataEntityProperty> apprBillEntryPropertyMap,
                                                Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // The over-standard check uses the final amount and salargrel, so it comes after step two.
        setOverStandardType(flatStructFromDb, attributionType, exctableId, rateDate, CalcSceneType.ADD_PERSON);
        // Clears grade and rank, and possibly percentile and penetration, only now, after all
        // amounts have been computed from them.
        setGradeAndRankByStdScmMatchStrategy(matchStdResult, flatStructFromDb, CalcSceneType.ADD_PERSON);
        Map<Long, Set<Date>> employeeDateMap = Maps.newHashMapWithExpectedSize(flatStructFromDb.size());
        Map<Long, Set<Date>> depempDateMap = Maps.newHashMapWithExpectedSize(flatStructFromDb.size());
        // Start of today. It is used wherever a row's salbsed is null, both when building these
        // lookup maps and in the setters below, so the keys line up.
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        for (List<DynamicObject> value : flatStructFromDb.values()) {
            for (DynamicObject row : value) {
                Long employee = tryGetIdForFlatStructDy(row, "employee");
                //生效日期为空时取当前日期
                Date bsed = row.getDate("salbsed") == null ? defaultBsed : row.getDate("salbsed");
                //添加员工id和bsed信息
                if (employee != 0L && bsed != null) {
                    // Distinct effective dates per employee. The setters later look records up by
                    // the same bsed value, so both sides must use equal Date values.
                    Set<Date> dates = employeeDateMap.computeIfAbsent(employee, (val) -> Sets.newHashSetWithExpectedSize(16));
                    dates.add(bsed);
                }
                //添加任职任免信息id和bsed信息
                Long depempId = tryGetIdForFlatStructDy(row, "depempent");
                // Same collection, keyed by the depempent id, for the position and org relation
                // lookup.
                if (depempId != 0L && bsed != null) {
                    Set<Date> dates = depempDateMap.computeIfAbsent(depempId, (val) -> Sets.newHashSetWithExpectedSize(16));
                    dates.add(bsed);
                }
            }
        }
        //查询任职经历和合同信息
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // Each query returns employee id -> effective date -> record; the setters pick the record
        // whose key equals the row's bsed.
        Map<Long, Map<Date, DynamicObject>> contrworklocByEmpIdBsed = adjFileApplicationService.queryContrworklocByEmpIdBsed(employeeDateMap);
        Map<Long, Map<Date, DynamicObject>> empentrelByEmpIdBsed = adjFileApplicationService.queryEmpentrelByEmpIdBsed(employeeDateMap);
        Map<Long, Map<Date, DynamicObject>> trialperiodByEmpIdBsed = adjFileApplicationService.queryTrialperiodByEmpIdBsed(employeeDateMap);
        //任职任免
        Map<Long, Map<Date, DynamicObject>> empposorgrelByEmpIdBsed = adjFileApplicationService.queryEmpposorgrelByDepIdBsed(depempDateMap);

        // true restricts these setters to new rows (id 0).
        setTrialPeriodInfoNew(trialperiodByEmpIdBsed, flatStructFromDb, defaultBsed, true);
        setEntryDateInfoNew(empentrelByEmpIdBsed, flatStructFromDb, defaultBsed, true);
        setContrWorkLocInfo(contrworklocByEmpIdBsed, flatStructFromDb, defaultBsed, true);
        setWorkPlaceInfo(empposorgrelByEmpIdBsed, flatStructFromDb, defaultBsed, true);
        // Person-table and four-screen fields are filled last, from the match results and from a
        // separate query.
        setAdjFileVersionRelInfo(flatStructFromDb, apprBillEntryPropertyMap, matchStdResult);

    }

    /**
     * 设置入职日期
     *
     * @param empentrelByEmpIdBsed
     * @param flatStructFromDb
     * @param defaultBsed
     * @param ignoreWhenIdValueNotEmpty
     */
    public static void setEntryDateInfoNew(Map<Long, Map<Date, DynamicObject>> empentrelByEmpIdBsed,
                                           Map<Long, List<DynamicObject>> flatStructFromDb, Date defaultBsed, boolean ignoreWhenIdValueNotEmpty) {
        // Copies startdate of the employment record valid on the row's effective date into
        // entrydate. A row is skipped when its employee id is 0, when no records exist for the
        // employee, or when no record is keyed by exactly that date; entrydate is then left
        // untouched.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                // With the flag false, every row, including saved ones, is refreshed.
                if (ignoreWhenIdValueNotEmpty) {
                    // ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long employee = tryGetIdForFlatStructDy(flatStructDy, "employee");
                //生效日期为空时取当前日期
                Date bsed = flatStructDy.getDate("salbsed") == null ? defaultBsed : flatStructDy.getDate("salbsed");
                //生效日期为空跳过
                if (employee == 0L || bsed == null) {
                    continue;
                }
                //补全入职日期信息
                Map<Date, DynamicObject> dateDynamicObjectMap = empentrelByEmpIdBsed.get(employee);
                if (CollectionUtils.isEmpty(dateDynamicObjectMap)) {
                    continue;
                }
                DynamicObject empentrel = dateDynamicObjectMap.get(bsed);
                if (empentrel == null) {
                    continue;
                }
                flatStructDy.set("entrydate", empentrel.get("startdate"));
            }
        }

    }

    /**
     * 设置试用期信息
     *
     * @param trialperiodByEmpIdBsed
     * @param flatStructFromDb
     * @param defaultBsed
     */
    public static void setTrialPeriodInfoNew(Map<Long, Map<Date, DynamicObject>> trialperiodByEmpIdBsed,
                                             Map<Long, List<DynamicObject>> flatStructFromDb, Date defaultBsed,
                                             boolean ignoreWhenIdValueNotEmpty) {
        // Same lookup shape as setEntryDateInfoNew, but copies realregulardate from the
        // trial-period record.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (ignoreWhenIdValueNotEmpty) {
                    // ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long employee = tryGetIdForFlatStructDy(flatStructDy, "employee");
                //生效日期为空时取当前日期
                Date bsed = flatStructDy.getDate("salbsed") == null ? defaultBsed : flatStructDy.getDate("salbsed");
                //生效日期为空跳过
                if (employee == 0L || bsed == null) {
                    continue;
                }
                //补全转正日期
                Map<Date, DynamicObject> dateDynamicObjectMap = trialperiodByEmpIdBsed.get(employee);
                if (CollectionUtils.isEmpty(dateDynamicObjectMap)) {
                    continue;
                }
                DynamicObject trialperiod = dateDynamicObjectMap.get(bsed);
                if (trialperiod == null) {
                    continue;
                }
                flatStructDy.set("realregulardate", trialperiod.get("realregulardate"));
            }
        }
    }

    /**
     * 设置个人表信息，任职经历信息，档案表信息
     *
     * @param flatStructFromDb
     * @param apprBillEntryPropertyMap
     * @param matchStdResult
     */
    private static void setAdjFileVersionRelInfo(Map<Long, List<DynamicObject>> flatStructFromDb,
                                                 Map<String, IDataEntityProperty> apprBillEntryPropertyMap,
                                                 Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // Mapping from detail field to contrast config id, shared by both setters.
        Map<String, Long> adjDetailFieldToContrastCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        setPersonRelationInfo(matchStdResult, flatStructFromDb, adjDetailFieldToContrastCfg, apprBillEntryPropertyMap);
        setPersonOtherInfo(adjDetailFieldToContrastCfg, flatStructFromDb, apprBillEntryPropertyMap);
    }

    /**
     * 查询条件封装
     *
     * @param flatStructFromDb
     * @return
     */
    public static List<PersonQueryParam> getPersonQueryParams(Map<Long, List<DynamicObject>> flatStructFromDb) {
        // Params only for new rows (id 0) that have a positive file version id and a salbsed. The
        // set collapses params that are equal under PersonQueryParam's equals.
        Set<PersonQueryParam> personQueryParams = new HashSet<>(flatStructFromDb.size());
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Date bsed = flatStructDy.getDate("salbsed");
                if (adjFilevId > 0L && bsed != null) {
                    PersonQueryParam param = new PersonQueryParam();
                    param.setAdjFileId(adjFilevId);
                    param.setBsed(bsed);
                    // 调薪人员传递 1
                    param.setPersonType("1");
                    personQueryParams.add(param);
                }
            }
        }
        return new ArrayList<>(personQueryParams);
    }

    /**
     * 查询条件封装
     *
     * @param detailList
     * @param isFlatStruct
     * @return
     */
    public static List<PersonQueryParam> getPersonQueryParams(List<DynamicObject> detailList, boolean isFlatStruct) {
        // Works on flat rows when isFlatStruct is true, otherwise on person objects whose
        // entryentity rows carry the fields. Unlike the map overload, it does not filter by id.
        Set<PersonQueryParam> personQueryParams = new HashSet<>(detailList.size());

        for (DynamicObject flatStructDy : detailList) {
            if (isFlatStruct) {
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Date bsed = flatStructDy.getDate("salbsed");
                if (adjFilevId > 0L && bsed != null) {
                    PersonQueryParam param = new PersonQueryParam();
                    param.setAdjFileId(adjFilevId);
                    param.setBsed(bsed);
                    // 调薪人员传递 1
                    param.setPersonType("1");
                    personQueryParams.add(param);
                }
                continue;
            }
            //非扁平结构
            DynamicObjectCollection entryColl = flatStructDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entryColl) {
                Long adjFilevId = tryGetIdForFlatStructDy(entryRow, "adjfilevent");
                Date bsed = entryRow.getDate("salbsed");
                if (adjFilevId > 0L && bsed != null) {
                    PersonQueryParam param = new PersonQueryParam();
                    param.setAdjFileId(adjFilevId);
                    param.setBsed(bsed);
                    // 调薪人员传递 1
                    param.setPersonType("1");
                    personQueryParams.add(param);
                }
            }
        }
        return new ArrayList<>(personQueryParams);
    }

    /**
     * 生效时间更新后，需要重新赋值四屏基础信息查询条件
     *
     * @param changedRows
     * @param billModel
     * @return
     */
    public static List<PersonQueryParam> getPersonQueryParams(int[] changedRows, IDataModel billModel) {
        // Reads the changed grid rows of adjapprdetailentry through buildKey-prefixed field names.
        // Rows without a file version, with a version id of 0 or without an effective date are
        // skipped.
        Set<PersonQueryParam> personQueryParams = new HashSet<>(changedRows.length);
        for (int rowIndex : changedRows) {
            DynamicObject billEntryRow = billModel.getEntryRowEntity("adjapprdetailentry", rowIndex);
            DynamicObject adjFilevDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("adjfilevent"), null);
            Date bsed = (Date) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("salbsed"), null);
            if (adjFilevDyObj == null || bsed == null || adjFilevDyObj.getLong("id") == 0L) {
                continue;
            }
            PersonQueryParam param = new PersonQueryParam();
            param.setAdjFileId(adjFilevDyObj.getLong("id"));
            param.setBsed(bsed);
            // 调薪人员传递 1
            param.setPersonType("1");
            personQueryParams.add(param);
        }
        return new ArrayList<>(personQueryParams);
    }

    /**
     * 设置未匹配到薪酬项目的人员信息
     *
     * @param fileObjMap
     * @param adjFilevIdSet
     * @param date
     * @param billDy
     * @param flatStructFromDb
     * @param structService
     * @param adjFilevIdStdScmVid
     */
    private static void addFlatStructDysNoMatchStdItem(Map<Object, DynamicObject> fileObjMap,
                                                       Set<Object> adjFilevIdSet, Date date, DynamicObject billDy,
                                                       Map<Long, List<DynamicObject>> flatStructFromDb,
                                                       DetailFlatStructureService structService,
                                                       Map<Long, Long> adjFilevIdStdScmVid) {
        // The versions here have no matching item; each still gets one row, without standarditem.
        if (CollectionUtils.isEmpty(adjFilevIdSet)) {
            return;
        }
        // 获取归属类型
        String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);
        Object pkValue = billDy.getPkValue();
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        Date tempEffectiveDate = billDy.getDate("tempeffectivedate");
        MainEntityType mainType = structService.getMainType();
        EntityType flatStructureType = structService.getFlatStructureType();
        for (Object adjFilevId : adjFilevIdSet) {
            DynamicObject adjFilevDy = fileObjMap.get(adjFilevId);
            // 档案与薪资标准表的对应关系
            Long stdScmVersionId = adjFilevIdStdScmVid.get(adjFilevId);
            if (adjFilevDy == null) {
                continue;
            }
            // 档案ID
            long adjFileBoId = adjFilevDy.getLong("boid");
            List<DynamicObject> flatStructDys = flatStructFromDb.get(adjFileBoId);
            // 填充审批单明细人员扁平结构的基础信息(员工信息)
            DynamicObject flatStructDy = (DynamicObject)flatStructureType.createInstance();
            // If the person already has rows, head fields are copied from the first one, so the
            // new row belongs to the same person record. Otherwise the head is built from the file
            // version and the row starts a new list.
            if (flatStructDys != null && !flatStructDys.isEmpty()) {
                // 复制查询出来的扁平结构部分字段给到新增的实体中
                DynamicObject firstFlatStructDy = flatStructDys.get(0);
                copyHeadInfoFromFlatStruct(firstFlatStructDy, flatStructDy, mainType);
            } else {
                // 新增的人员扁平结构需要赋值基础信息
                flatStructDy.set("adjapprbill", pkValue);
                flatStructDy.set("createtime", date);
                setFileRelationInfo(adjFilevDy, flatStructDy);
                // 主体ID设为0，代表新增
                flatStructDy.set("id", 0L);
                flatStructDys = new ArrayList<>(10);
            }
            // 与员工档案的关联关系
            flatStructDy.set("adjfile", adjFilevDy.getLong("boid"));
            // adjfile holds the boid and adjfilevent the whole version object;
            // tryGetIdForFlatStructDy accepts both forms when reading back.
            flatStructDy.set("adjfilevent", adjFilevDy);
            flatStructDy.set("stdscmvent", stdScmVersionId);
            flatStructDy.set("depempent", adjFilevDy.getDynamicObject("depemp"));

            flatStructDy.set("updatetime", date);
            // New rows run from the bill's temporary effective date to the open-ended maximum end
            // date.
            flatStructDy.set("salbsed", tempEffectiveDate);
            flatStructDy.set("salbsled", maxBsled);
            // Only ADJATTRTYPE attribution copies caltype from the bill onto the row.
            // setGradeAndRankRelationInfo checks the bill's caltype, while
            // setStdAmountRelationInfo reads this row copy.
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                // 归属类型为调薪时，同步单据的计算类型
                String calcType = billDy.getString("caltype");
                flatStructDy.set("calctype", calcType);
            }
            flatStructDys.add(flatStructDy);
            // put is needed because a newly created list is not yet in the map.
            flatStructFromDb.put(adjFileBoId, flatStructDys);
        }
    }

    /**
     * 按标准表匹配策略处理职等职级
     *
     * @param matchStdResult
     * @param flatStructFromDb
     * @param sceneType        场景类型
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                                            Map<Long, List<DynamicObject>> flatStructFromDb, CalcSceneType sceneType) {
        // Clean-up after the amounts are computed. Match range data is the trigger: rows whose
        // match has no range data are left alone.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchStdResult.get(adjFilevId);
                if (MapUtils.isEmpty(salaryStdMatchResultMap)) {
                    continue;
                }
                Long standardItemId = flatStructDy.getLong("standarditem.id");
                SalaryStdMatchResultNew salaryStdMatchResult = salaryStdMatchResultMap.get(standardItemId);
                if (!Objects.isNull(salaryStdMatchResult) && !MapUtils.isEmpty(salaryStdMatchResult.getRangeData())) {
                    // 不匹配职等职级时清空职等职级
                    String isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();
                    // Any value other than the string "1" means grade and rank are not matched, so
                    // both are set to null.
                    if (!SWCStringUtils.equals("1", isMatchGradeRank)) {
                        flatStructDy.set("grade", null);
                        flatStructDy.set("rank", null);
                    }
                    // A match result with a non-zero grade keeps percentile and penetration; a
                    // null or zero grade clears both.
                    if (!Objects.isNull(salaryStdMatchResult.getGradeId())
                            && 0L != salaryStdMatchResult.getGradeId()) {
                        continue;
                    }
                    // 未匹配到职等时清空薪资百分位和薪资渗透率
                    flatStructDy.set("salarypercent", null);
                    flatStructDy.set("salaryseeprate", null);
                }
            }
        }
    }

    /**
     * 查询审批单下指定档案的人员明细
     *
     * @param apprBillId
     * @param adjFileBoIds
     * @return
     */
    public static DynamicObject[] getAdjPersonDyObjs(Long apprBillId, Set<Long> adjFileBoIds) {
        // Loads the existing person details of one bill, restricted to the given file boids.
        QFilter[] qFilters = {new QFilter("adjapprbill", "=", apprBillId),
                new QFilter("adjfile.id", "in", adjFileBoIds)};
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 设置上次定调薪信息
     *
     * @param flatStructFromDb
     * @param attributionType
     */
    private static void setLastAdjInfo(Map<Long, List<DynamicObject>> flatStructFromDb, String attributionType) {
        // DECATTRTYPE attribution is skipped entirely, leaving the pre-* fields empty.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            return;
        }
        // Params are built for every row that has a file and an item, not only new ones. The
        // result is keyed file boid -> item id -> latest record, and only new rows are written.
        List<LastDecAdjSalaryParam> params = getLastSalaryParams(flatStructFromDb);
        AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalary = service.getLastDecAdjSalary(salaryAdjRecordProps, params);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFileId = tryGetIdForFlatStructDy(flatStructDy, "adjfile");
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                Map<Long, DynamicObject> itemLastSalaryObjs = latestDecAdjSalary.get(adjFileId);
                // Both ids must be positive and a record must exist for the pair; otherwise the
                // pre-* fields stay as they were.
                if (adjFileId > 0L && itemLastSalaryObjs != null) {
                    DynamicObject lastSalaryObj = itemLastSalaryObjs.get(standardItemId);
                    if (standardItemId > 0L && lastSalaryObj != null) {
                        flatStructDy.set("presalarystd", lastSalaryObj.getDynamicObject("salarystd"));
                        flatStructDy.set("pregrade", lastSalaryObj.getDynamicObject("grade"));
                        flatStructDy.set("prerank", lastSalaryObj.getDynamicObject("rank"));
                        flatStructDy.set("precurrency", lastSalaryObj.getDynamicObject("currency"));
                        flatStructDy.set("presalary", lastSalaryObj.getBigDecimal("amount"));
                        flatStructDy.set("prefrequency", lastSalaryObj.getDynamicObject("frequency"));
                        flatStructDy.set("presalarypercent", lastSalaryObj.getBigDecimal("salarypercent"));
                        flatStructDy.set("presalaryseeprate", lastSalaryObj.getBigDecimal("salaryseeprate"));
                        // preamountstdrange receives the record's salargrel text unchanged.
                        flatStructDy.set("preamountstdrange", lastSalaryObj.getString("salargrel"));
                    }
                }
            }
        }
    }

    /**
     * 获取扁平结构字段的ID，字段值可能为ID或基础资料对象
     *
     * @param flatStructDy
     * @param fieldKey
     * @return
     */
    public static Long tryGetIdForFlatStructDy(DynamicObject flatStructDy, String fieldKey) {
        // A flat row may hold either a raw id or a loaded base-data object, depending on how the
        // field was set.
        Object obj = flatStructDy.get(fieldKey);
        if (obj instanceof Long) {
            return (Long) obj;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        // Anything else, including null or a non-Long number, becomes 0L.
        return 0L;
    }

    /**
     * 封装上次定调薪查询参数
     *
     * @param flatStructFromDb
     * @return
     */
    public static List<LastDecAdjSalaryParam> getLastSalaryParams(Map<Long, List<DynamicObject>> flatStructFromDb) {
        // Includes saved rows as well; salbsed may be null and is passed through as is.
        List<LastDecAdjSalaryParam> params = new ArrayList<>(10);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                Long adjFileId = tryGetIdForFlatStructDy(flatStructDy, "adjfile");
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                Date salbsed = flatStructDy.getDate("salbsed");
                if (adjFileId != 0L && standardItemId != 0L) {
                    params.add(new LastDecAdjSalaryParam(adjFileId, standardItemId, salbsed));
                }
            }
        }
        return params;
    }

    /**
     * 获取已有人员明细中的 档案ID_薪酬项目ID
     *
     * @param adjPersonDyObjs
     * @return
     */
    private static Set<String> getAdjFileToItemDbMapNew(DynamicObject[] adjPersonDyObjs) {
        // Example: file boid 1001 with entries for items 2002 and 2003 gives {1001_2002,
        // 1001_2003}; an entry without an item gives 1001_0.
        Set<String> adjFileToItemDbMap = new HashSet<>(16);
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            long adjFileBoId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjPersonDyEntryList = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjPersonDyEntry : adjPersonDyEntryList) {
                Long standardItemId = adjPersonDyEntry.getLong("standarditem.id");
                adjFileToItemDbMap.add(String.format("%s_%s", adjFileBoId, standardItemId));
            }
        }
        return adjFileToItemDbMap;
    }

    /**
     * 设置超标类型
     *
     * @param flatStructFromDb
     * @param attributionType
     * @param exctableId
     * @param rateDate
     * @param sceneType        场景类型
     */
    public static void setOverStandardType(Map<Long, List<DynamicObject>> flatStructFromDb, String attributionType,
                                           long exctableId, Date rateDate, CalcSceneType sceneType) {
        // One rate manager is shared by every batch.
        BillExRateManager rateManager = new BillExRateManager();
        // Batches split the people so that the range text sent per service call stays near
        // MAX_SAL_REL_SIZE.
        List<List<Map.Entry<Long, List<DynamicObject>>>> adjApprPersonLists = intelligentBatchCalculator(flatStructFromDb);
        for (List<Map.Entry<Long, List<DynamicObject>>> apprPersonList : adjApprPersonLists) {
            List<StdOverStandardQueryParam> params = setStdOverStandParam(apprPersonList, attributionType, exctableId,
                    rateDate, rateManager, sceneType);
            if (CollectionUtils.isEmpty(params)) {
                continue;
            }
            logger.info("getOverStandardType params size = {}", params.size());
            List<StdOverStandardQueryResult> overStandardQueryResults = DomainFactory.getInstance(SalaryStdApplicationService.class)
                    .getOverStandardType(params);
            // Results are keyed boid_itemId, the same unionId each param carried. No merge
            // function is given, so two results with the same unionId make toMap throw
            // IllegalStateException.
            Map<String, StdOverStandardQueryResult> stdOverStandardQueryResultMap = overStandardQueryResults.stream()
                    .collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity()));
            if (MapUtils.isEmpty(stdOverStandardQueryResultMap)) {
                continue;
            }
            setOverStandard(apprPersonList, stdOverStandardQueryResultMap, sceneType);
        }
    }

    /**
     * Writes the over-standard code from the result whose unionId is boid_itemId; rows without a
     * result keep their current overstandardtype.
     */
    private static void setOverStandard(List<Map.Entry<Long, List<DynamicObject>>> apprPersonList,
                                        Map<String, StdOverStandardQueryResult> queryResultMap, CalcSceneType sceneType) {
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : apprPersonList) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long adjFileId = tryGetIdForFlatStructDy(flatStructDy, "adjfile");
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                String unionId = String.format("%s_%s", adjFileId, standardItemId);
                StdOverStandardQueryResult stdOverStandardQueryResult = queryResultMap.get(unionId);
                if (stdOverStandardQueryResult != null) {
                    String overStandardType = stdOverStandardQueryResult.getOverStandardTypeEnum().getCode();
                    flatStructDy.set("overstandardtype", overStandardType);
                }
            }
        }
    }

    /**
     * 封装超标类型查询参数
     *
     * @param adjApprPersonList
     * @param attributionType
     * @param exctableId
     * @param rateDate
     * @param rateManager
     * @param sceneType
     * @return
     */
    private static List<StdOverStandardQueryParam> setStdOverStandParam(List<Map.Entry<Long, List<DynamicObject>>> adjApprPersonList,
                                                                        String attributionType, long exctableId, Date rateDate,
                                                                        BillExRateManager rateManager, CalcSceneType sceneType) {
        // Builds one query per row that has an excesscontrol value and enough data to check; the
        // amount is sent in the comparison currency.
        List<StdOverStandardQueryParam> params = new ArrayList<>(10);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : adjApprPersonList) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long adjFileId = tryGetIdForFlatStructDy(flatStructDy, "adjfile");
                boolean isMatchSetOverStdTypeFlag = true;
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                String excessControl = flatStructDy.getString("excesscontrol");
                // A row without excess control is not checked at all.
                if (StringUtils.isEmpty(excessControl)) {
                    continue;
                }
                DynamicObject salaryStdDyObj = flatStructDy.getDynamicObject("salarystd");
                long coefficientVid = flatStructDy.getLong("coefficient.id");
                long adjCurrencyId = flatStructDy.getLong("currency.id");
                long stdCurrencyId;
                // For ADJATTRTYPE, the comparison currency is the previous currency when one
                // exists, else the standard's currency. Other types always use the standard's
                // currency.
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // 调薪时优先使用调薪前币别
                    Long preCurrencyId = flatStructDy.getLong("precurrency.id");
                    if (preCurrencyId != null && preCurrencyId > 0L) {
                        stdCurrencyId = preCurrencyId;
                    } else {
                        stdCurrencyId = flatStructDy.getLong("salarystd.currency.id");
                    }
                } else {
                    stdCurrencyId = flatStructDy.getLong("salarystd.currency.id");
                }
                BigDecimal amount = flatStructDy.getBigDecimal("amount");
                String salaryToGradeAndRankRel = flatStructDy.getString("salargrel");
                // DECATTRTYPE needs only a standard and an amount. The other types also need a
                // non-empty salargrel, because it becomes the person range.
                if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                    if (Objects.isNull(salaryStdDyObj) || amount == null) {
                        isMatchSetOverStdTypeFlag = false;
                    }
                } else if (Objects.isNull(salaryStdDyObj) || amount == null
                        || !Objects.isNull(salaryStdDyObj) && StringUtils.isEmpty(salaryToGradeAndRankRel)) {
                    isMatchSetOverStdTypeFlag = false;
                }
                if (!isMatchSetOverStdTypeFlag) {
                    continue;
                }
                // 金额换算为标准币别
                ExchangeRateInfo exchangeRate = DecAdjApprGridHelper.getExchangeRate(rateManager, adjCurrencyId,
                        stdCurrencyId, exctableId, rateDate);
                // Converts amount from the row currency to the comparison currency with the bill's
                // table and date; a null result drops the row from the query.
                BigDecimal finalAmountOfStdCurrency = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, amount,
                        adjCurrencyId, stdCurrencyId);
                logger.info("set adj cal info  standardItemId={}, excessControl={}, amount={}, adjCurrencyId={}, "
                                + "stdCurrencyId={}, exchangeRate={}, finalAmountOfStdCurrency={}, coefficientVid={}",
                        standardItemId, excessControl, amount, adjCurrencyId, stdCurrencyId, exchangeRate,
                        finalAmountOfStdCurrency, coefficientVid);
                if (finalAmountOfStdCurrency != null) {
                    String unionId = String.format("%s_%s", adjFileId, standardItemId);
                    StdOverStandardQueryParam stdOverStandardQueryParam = new StdOverStandardQueryParam();
                    stdOverStandardQueryParam.setCoefficientId(coefficientVid);
                    // salargrel holds JSON of grade id -> rank ids, written by setStdRelationInfo;
                    // OrderedField keeps the key order as written.
                    Map<Long, List<Long>> personRange = JSON.parseObject(salaryToGradeAndRankRel,
                            new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField);
                    stdOverStandardQueryParam.setPersonRange(personRange);
                    stdOverStandardQueryParam.setTabId(salaryStdDyObj.getLong("id"));
                    stdOverStandardQueryParam.setItemId(standardItemId);
                    stdOverStandardQueryParam.setUnionId(unionId);
                    stdOverStandardQueryParam.setAmount(finalAmountOfStdCurrency);
                    params.add(stdOverStandardQueryParam);
                }
            }
        }
        return params;
    }

    /**
     * 按薪等薪级关系字符串长度分批
     *
     * @param flatStructFromDb
     * @return
     */
    public static List<List<Map.Entry<Long, List<DynamicObject>>>> intelligentBatchCalculator(Map<Long, List<DynamicObject>> flatStructFromDb) {
        // A null or empty map yields no batches.
        if (flatStructFromDb == null || flatStructFromDb.isEmpty()) {
            return new ArrayList<>(10);
        }
        List<List<Map.Entry<Long, List<DynamicObject>>>> result = new ArrayList<>(10);
        List<Map.Entry<Long, List<DynamicObject>>> firstBatch = new ArrayList<>(BATCH_SIZE);
        long strSize = 0L;
        int size = 1;
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            // Whole people are batched: each entry joins the current batch before its length is
            // counted, so one person's rows are never split.
            firstBatch.add(mapEntry);
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                String str = flatStructDy.getString("salargrel");
                if (str != null) {
                    strSize += str.length();
                }
            }
            // The batch closes once the running total reaches the limit. Example with entries of
            // 15M, 20M and 10M characters: after the third the total is 45M, so all three form one
            // batch and counting restarts. A batch can therefore exceed the limit by one person.
            if (strSize >= MAX_SAL_REL_SIZE) {
                size++;
                strSize = 0L;
                result.add(firstBatch);
                firstBatch = new ArrayList<>(100);
            }
        }
        // size is always one more than the number of closed batches, so the open batch is always
        // appended, even when it is empty. An empty batch produces no params, and
        // setOverStandardType skips it.
        if (result.size() < size) {
            result.add(firstBatch);
        }
        logger.info("intelligentBatchCalculator cal person list size = {} ", result.size());
        return result;
    }

    /**
     * 设置与薪酬项目匹配到的档案扁平结构信息
     *
     * @param fileObjMap
     * @param adjFileToItemDbMap
     * @param fileReturnDatas
     * @param date
     * @param billDy
     * @param dynamicObjectTypeMap
     * @param flatStructFromDb
     * @param structService
     */
    private static void addFlatStructDys(Map<Object, DynamicObject> fileObjMap, Set<String> adjFileToItemDbMap,
                                         List<AddFileReturnData> fileReturnDatas, Date date, DynamicObject billDy,
                                         Map<String, Object> dynamicObjectTypeMap, Map<Long, List<DynamicObject>> flatStructFromDb,
                                         DetailFlatStructureService structService) {
        // Nothing matched, so no rows with items are added.
        if (fileReturnDatas.isEmpty()) {
            return;
        }
        // Matches are grouped by file boid so that each person's rows land in one list. The
        // distinct item ids are then batch-loaded once, using the item property type from
        // dTypeMap.
        Map<Long, List<AddFileReturnData>> addFileReturnDataMap =
                fileReturnDatas.stream().collect(Collectors.groupingBy(AddFileReturnData::getAdjFileId));
        // 获取薪酬项目ID
        List<Long> stdItemList = fileReturnDatas.stream().distinct().map(AddFileReturnData::getStandardItemId).collect(Collectors.toList());
        // 获取薪酬项目属性类型
        DynamicObjectType stdItemPropType = (DynamicObjectType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.stdItemPropType);
        // 根据属性类型和薪酬项目ID查询薪酬项目Obj
        Map<Object, DynamicObject> stdItemObjMap = loadReferenceDataBatch(stdItemPropType, stdItemList.toArray());
        Object pkValue = billDy.getPkValue();
        // 获取归属类型
        String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        Date tempEffectiveDate = billDy.getDate("tempeffectivedate");
        MainEntityType mainType = structService.getMainType();
        EntityType flatStructureType = structService.getFlatStructureType();
        for (Map.Entry<Long, List<AddFileReturnData>> mapEntry : addFileReturnDataMap.entrySet()) {
            Long adjFileBoId = mapEntry.getKey();
            // Fetched once per person. If the person had no rows, the first match creates the
            // list, and later matches copy their head from that new row.
            List<DynamicObject> flatStructDys = flatStructFromDb.get(adjFileBoId);
            for (AddFileReturnData returnData : mapEntry.getValue()) {
                Long adjFileVId = returnData.getAdjFileVId();
                Long stdScmVersionId = returnData.getStdScmVersionId();
                DynamicObject adjFileDy = fileObjMap.get(adjFileVId);
                // 填充审批单明细人员扁平结构的基础信息(员工信息)
                DynamicObject flatStructDy = (DynamicObject)flatStructureType.createInstance();
                if (flatStructDys != null && !flatStructDys.isEmpty()) {
                    // 复制查询出来的扁平结构部分字段给到新增的实体中
                    DynamicObject firstFlatStructDy = flatStructDys.get(0);
                    copyHeadInfoFromFlatStruct(firstFlatStructDy, flatStructDy, mainType);
                } else {
                    // 新增的人员扁平结构需要赋值基础信息
                    flatStructDy.set("adjapprbill", pkValue);
                    flatStructDy.set("createtime", date);
                    setFileRelationInfo(adjFileDy, flatStructDy);
                    // 主体ID设为0，代表新增
                    flatStructDy.set("id", 0L);
                    flatStructDys = new ArrayList<>(10);
                }

                // Links the row to the file boid, the version object, the matched scheme version
                // and the version's depemp.
                flatStructDy.set("adjfile", adjFileDy.getLong("boid"));
                flatStructDy.set("adjfilevent", adjFileDy);
                flatStructDy.set("stdscmvent", stdScmVersionId);
                flatStructDy.set("depempent", adjFileDy.getDynamicObject("depemp"));

                flatStructDy.set("updatetime", date);
                // 判断当前档案中选中的薪资项目是否已存在
                String adjFileStdItemKey = String.format("%s_%s", adjFileBoId, returnData.getStandardItemId());
                // An item already on the bill for this person is not added twice: the row is still
                // created, but with standarditem null.
                if (adjFileToItemDbMap.contains(adjFileStdItemKey)) {
                    // 当前档案中选中的薪资项目已存在，不能进行重复添加
                    flatStructDy.set("standarditem", null);
                } else {
                    flatStructDy.set("standarditem", stdItemObjMap.get(returnData.getStandardItemId()));
                }
                // Excess control, match flag and strategy come from the match data. For new rows
                // with range data, setGradeAndRankRelationInfo later overwrites the flag and
                // strategy.
                flatStructDy.set("excesscontrol", returnData.getExcessControl());
                flatStructDy.set("salbsed", tempEffectiveDate);
                flatStructDy.set("salbsled", maxBsled);
                //是否匹配职等职级 匹配策略
                flatStructDy.set("ismatchgraderank", returnData.getisMatchGradeRank());
                flatStructDy.set("matchstrategy", returnData.getMatchStrategy());
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // 归属类型为调薪时，同步单据的计算类型
                    String calcType = billDy.getString("caltype");
                    flatStructDy.set("calctype", calcType);
                }
                flatStructDys.add(flatStructDy);
            }
            // Each person's list is put back so that newly created lists reach the map.
            flatStructFromDb.put(adjFileBoId, flatStructDys);
        }
    }

    /**
     * 复制查询出来的扁平结构部分字段给到新增的实体中
     *
     * @param oldFlatStructDy
     * @param newFlatStructDy
     * @param mainType
     */
    public static void copyHeadInfoFromFlatStruct(DynamicObject oldFlatStructDy, DynamicObject newFlatStructDy, MainEntityType mainType) {
        // Copies every non-entry property of the main entity by name. A name missing on the flat
        // type is logged and skipped rather than aborting the copy.
        for (IDataEntityProperty property : mainType.getProperties()) {
            if (property instanceof EntryProp) {
                continue;
            }
            String name = property.getName();
            try {
                newFlatStructDy.set(name, oldFlatStructDy.get(name));
            } catch (Exception exc) {
                logger.error("flatStructureDy not exist prop {},{}", name, exc.getMessage());
            }
        }
        // adjpersonid is copied on its own, with the same log-and-continue handling.
        try {
            newFlatStructDy.set("adjpersonid", oldFlatStructDy.get("adjpersonid"));
        } catch (Exception exc) {
            logger.error("flatStructureDy not exist prop {},{}", "adjpersonid", exc.getMessage());
        }
        // 设置主体ID为0，代表新增。
        newFlatStructDy.set("id", 0L);
    }

    /**
     * 设置薪资百分位信息和薪资渗透率信息
     *
     * @param flatStructFromDb
     * @param salaryStdAmountQueryResult
     * @param exctableId
     * @param rateDate
     * @param sceneType
     */
    public static void setSalaryPercentAndSeepRateInfo(Map<Long, List<DynamicObject>> flatStructFromDb,
                                                       List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult, long exctableId, Date rateDate, CalcSceneType sceneType) {
        // 汇率管理器
        BillExRateManager rateManager = new BillExRateManager();
        // The merge keeps the first result when unionIds repeat.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = salaryStdAmountQueryResult.stream()
                .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(), (key1, key2) -> key1));
        logger.info("setSalaryPercentAndSeepRateInfo salaryCountQueryResultMap result is={}", JSON.toJSONString(salaryCountQueryResultMap));
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                // One rate manager is shared across all rows.
                doSetSalaryPercentAndSeepRateInfo(exctableId, rateDate, rateManager, salaryCountQueryResultMap, flatStructDy);
            }
        }
    }

    /**
     * 设置扁平结构中的薪资百分位信息和薪资渗透率信息
     *
     * @param exctableId
     * @param rateDate
     * @param rateManager
     * @param salaryCountQueryResultMap
     * @param adjApprPersonEntry
     */
    public static void doSetSalaryPercentAndSeepRateInfo(long exctableId, Date rateDate, BillExRateManager rateManager, Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap, DynamicObject adjApprPersonEntry) {
        // 获取薪资项目ID
        Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
        // 获取薪酬币别ID
        long currencyId = adjApprPersonEntry.getLong("currency.id");
        // 获取薪资标准币别ID
        long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
        // 获取系数ID
        long coefficientVid = adjApprPersonEntry.getLong("coefficient.id");
        // 获取职等ID
        Long gradeId = getGradeOrRankId(adjApprPersonEntry.get("grade"));
        // 获取职级ID
        Long rankId = getGradeOrRankId(adjApprPersonEntry.get("rank"));
        // 获取薪资标准ID
        Long salaryStdId = adjApprPersonEntry.getLong("salarystd.id");

        // 薪酬项目、薪资标准、职等为空跳过
        if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
            // Without an item, a standard or a grade there is no range to compare. A missing rank
            // is allowed and appears as 0 in the key.
            return;
        }
        // Example: standard 101, item 202, grade 303 and no rank give 101_202_303_0, matching the
        // key built by getStdAmountQueryResult.
        String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

        StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
        if (stdAmountQueryResult == null) {
            return;
        }
        // 职等职级薪酬范围内的最小值、中间值、最大值、金额
        BigDecimal intervalMin = stdAmountQueryResult.getGradeMinAmount();
        BigDecimal intervalMax = stdAmountQueryResult.getGradeMaxAmount();
        BigDecimal middleValue = stdAmountQueryResult.getGradeMiddleAmount();
        BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");

        // A row without a coefficient uses 1.
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);

        // 标准区间值按汇率换算为薪酬币别
        BigDecimal stdIntervalMin = (intervalMin == null) ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMin,
                amount, stdCurrencyId, currencyId, exctableId, rateDate, true);
        // Range values are converted from the standard's currency into the row currency; a null
        // bound becomes zero rather than skipping the row.
        BigDecimal stdIntervalMax = (intervalMax == null) ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMax,
                amount, stdCurrencyId, currencyId, exctableId, rateDate, true);
        BigDecimal stdMiddleValue = (middleValue == null) ? BigDecimal.ZERO : DecAdjApprGridHelper.convertAmountByExrate(rateManager, middleValue,
                amount, stdCurrencyId, currencyId, exctableId, rateDate, true);
        // 薪资百分位
        BigDecimal salaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, stdMiddleValue, coefficientValue);
        // 薪资渗透率
        BigDecimal salarySeeprate = SalaryStdCalculateHelper.calcSalaryPermeability(amount, stdIntervalMin, stdIntervalMax, coefficientValue);
        logger.info("setSalaryPercentAndSeepRateInfo, standardItemId={}, currencyId={}, stdCurrencyId={}, "
                        + "gradeId={}, rankId={}, salaryStdId={}, intervalMin={}, intervalMax={}, "
                        + "middleValue={}, amount={}, stdIntervalMin={}, stdIntervalMax={}, "
                        + "stdMiddleValue={}, salaryPercent={}, salarySeeprate={}, coefficientVid={}, "
                        + "coefficientValue={}", standardItemId, currencyId, stdCurrencyId,
                gradeId, rankId, salaryStdId, intervalMin, intervalMax, middleValue, amount,
                stdIntervalMin, stdIntervalMax, stdMiddleValue, salaryPercent, salarySeeprate, coefficientVid, coefficientValue);

        // The converted min, max and middle are stored with the results, so they all share the row
        // currency.
        adjApprPersonEntry.set("salarypercent", salaryPercent);
        adjApprPersonEntry.set("salaryseeprate", salarySeeprate);
        adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMIN, stdIntervalMin);
        adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMAX, stdIntervalMax);
        adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMIDDLE, stdMiddleValue);
    }

    /**
     * 设置标准金额信息
     *
     * @param flatStructFromDb
     * @param salaryStdAmountQueryResult
     * @param sceneType
     */
    public static void setStdAmountRelationInfo(Map<Long, List<DynamicObject>> flatStructFromDb,
                                                List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult, CalcSceneType sceneType) {
        // Query results keyed by unionId; for duplicates the first result is kept.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = salaryStdAmountQueryResult.stream()
                .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(), (key1, key2) -> key1));
        logger.info("setStdAmountRelationInfo salaryCountQueryResultMap result is={}", JSON.toJSONString(salaryCountQueryResultMap));
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                doSetStdAmountRelationInfo(salaryCountQueryResultMap, flatStructDy);
            }
        }
    }

    /**
     * 设置扁平结构中的标准金额
     *
     * @param salaryCountQueryResultMap
     * @param adjApprPersonEntry
     */
    public static void doSetStdAmountRelationInfo(Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap, DynamicObject adjApprPersonEntry) {
        // 获取薪资项目ID
        Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
        // 获取职等ID
        Long gradeId = getGradeOrRankId(adjApprPersonEntry.get("grade"));
        // 获取职级ID
        Long rankId = getGradeOrRankId(adjApprPersonEntry.get("rank"));
        // 获取薪资标准ID
        Long salaryStdId = adjApprPersonEntry.getLong("salarystd.id");
        // Same four-part key as the query side, with rank 0 when absent.
        String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
        // 获取计算逻辑
        String calType = adjApprPersonEntry.getString("calctype");
        // 薪酬项目、薪资标准、职等为空跳过
        if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
            // A row lacking item, standard or grade keeps its own amount, if any, as the logic
            // amount and gets no standard amount.
            BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
            if (!Objects.isNull(amount)) {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount);
            }
            return;
        }
        // No query result for the key leaves both the standard and the logic amount untouched.
        StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
        if (stdAmountQueryResult == null) {
            return;
        }
        // 薪资标准中薪资项目填充
        BigDecimal standardAmountBD = stdAmountQueryResult.getAmount();
        adjApprPersonEntry.set(DecAdjApprConstants.KEY_STDAMOUNT, standardAmountBD);
        // 获取系数
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);
        // 系数*标准金额
        BigDecimal stdMulCoffAmount = null;
        // A null standard amount leaves the product null, so the logic amount may be set to null
        // below.
        if (standardAmountBD != null) {
            stdMulCoffAmount = coefficientValue.multiply(standardAmountBD);
        }
        logger.info("setStdAmountRelationInfo standardItemId={}, gradeId={}, rankId={}, salaryStdId={}, "
                        + "standardAmountBD={}, coefficientValue={}, stdMulCoffAmount={}", standardItemId, gradeId,
                rankId, salaryStdId, standardAmountBD, coefficientValue, stdMulCoffAmount);
        // 按币别精度四舍五入
        int currencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
        // Rounded half up to the row currency's precision. Example: standard 8000, coefficient
        // 1.25 and precision 2 give 10000.00.
        if (stdMulCoffAmount != null) {
            stdMulCoffAmount = stdMulCoffAmount.setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
        // 调薪中薪酬项目自动填充
        if (CalcType.RATIO.getCode().equals(calType) || CalcType.AMOUNT.getCode().equals(calType)) {
            // For the RATIO and AMOUNT calc types, an amount already on the row wins over the
            // standard-derived one.
            if (!Objects.isNull(amount)) {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount);
            } else {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, stdMulCoffAmount);
            }
        } else {
            // Every other calc type, including null, always takes coefficient times standard.
            adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, stdMulCoffAmount);
        }
    }

    /**
     * Defaults to 1 when the row has no coefficient object; otherwise the object's
     * coefficientvalue is returned as stored.
     */
    private static BigDecimal getCoefficientValue(DynamicObject adjApprPersonEntry) {
        DynamicObject coefficientDyobj = adjApprPersonEntry.getDynamicObject("coefficient");
        BigDecimal coefficientvalue = BigDecimal.ONE;
        if (!SWCBaseUtils.isEmpty(coefficientDyobj)) {
            coefficientvalue = coefficientDyobj.getBigDecimal("coefficientvalue");
        }
        return coefficientvalue;
    }

    /**
     * 获取系数和金额，汇率逻辑标准金额*系数是逻辑金额，逻辑金额*汇率是最终金额，根据金额和汇率得到最终金额
     *
     * @param exctableId
     * @param rateDate
     * @param sceneType
     * @param flatStructFromDb
     */
    public static void setFinalAmountRelationInfo(Map<Long, List<DynamicObject>> flatStructFromDb, long exctableId, Date rateDate, CalcSceneType sceneType) {
        // 汇率管理器
        BillExRateManager rateManager = new BillExRateManager();
        // In the ADD_PERSON scene only new rows are handled; other scenes recompute every row.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                doSetFinalAmountRelationInfo(exctableId, rateDate, rateManager, flatStructDy);
            }
        }
    }

    /**
     * 系数和金额，汇率
     *
     * @param exctableId
     * @param rateDate
     * @param rateManager
     * @param adjApprPersonEntry
     */
    public static void doSetFinalAmountRelationInfo(long exctableId, Date rateDate, BillExRateManager rateManager, DynamicObject adjApprPersonEntry) {
        // A row without a salary standard is left untouched, including its amount.
        DynamicObject salaryStdDynamicObject = adjApprPersonEntry.getDynamicObject("salarystd");
        // 薪资标准为空
        if (salaryStdDynamicObject == null) {
            return;
        }
        // 薪资项目标准金额
        BigDecimal logicAmount = adjApprPersonEntry.getBigDecimal(DecAdjApprConstants.KEY_AMOUNTLOGIC);
        // Starts as null: without a logic amount or a usable rate, amount ends up null.
        BigDecimal finalAmount = null;
        if (logicAmount != null) {
            // 薪资标准的币别
            long stdCurrency = salaryStdDynamicObject.getLong("currency.id");
            // 薪酬币别
            long decCurrency = adjApprPersonEntry.getLong("currency.id");
            // 薪酬币别精度
            int decCurrencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
            // 薪资标准币和薪酬币一致, 直接赋值
            if (stdCurrency == decCurrency) {
                // Same currency: amount equals the logic amount, and any stored rate is cleared.
                finalAmount = logicAmount;
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
            } else {
                // Different currencies: a rate is fetched only when both currencies, a table and a
                // date are present. Without a table or date, the rate already stored on the row is
                // used.
                if ((stdCurrency > 0L) && (decCurrency > 0L)) {
                    if ((exctableId > 0L) && (rateDate != null)) {
                        ExchangeRateInfo exrateInfo =
                                rateManager.getExRate(new ExRateKey(decCurrency, stdCurrency, rateDate.getTime(), exctableId));
                        // The lookup key is row currency, standard currency, date millis and
                        // table. A missing rate clears the stored one; a rate object with a null
                        // rate leaves the old values.
                        if (exrateInfo != null) {
                            Boolean quoteType = exrateInfo.getQuoteType();
                            BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                            if (exchangeRate != null) {
                                adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, exchangeRate);
                                adjApprPersonEntry.set(DecAdjApprConstants.KEY_QUOTETYPE, quoteType);
                            }
                        } else {
                            adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
                        }
                    }
                    // Reads back the stored rate, which may come from this lookup or an earlier
                    // one; a null or zero rate leaves amount null.
                    BigDecimal exrateValue = adjApprPersonEntry.getBigDecimal("exratevalue");
                    boolean quoteType = adjApprPersonEntry.getBoolean("quotetype");
                    if ((exrateValue != null) && exrateValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal exrateCurrent;
                        // quotetype true divides and false multiplies, both rounded half up to the
                        // row currency's precision. Example: logic 1000, rate 7 and precision 2
                        // give 142.86 when true and 7000.00 when false.
                        if (quoteType) {
                            // 按币别精度四舍五入
                            exrateCurrent = logicAmount.divide(exrateValue, decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            finalAmount = exrateCurrent;
                        } else {
                            // 按币别精度四舍五入
                            exrateCurrent = logicAmount.multiply(exrateValue).setScale(decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            finalAmount = exrateCurrent;
                        }
                    }
                }
            }
        }
        // amount is overwritten on every path past the salary-standard check, possibly with null.
        adjApprPersonEntry.set("amount", finalAmount);
    }

    /**
     * 获取薪资标准表
     *
     * @param adjApprPersonList
     * @return
     */
    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(List<DynamicObject> adjApprPersonList) {
        // Variant for person objects with entryentity rows; unlike the map variant, it does not
        // filter by id.
        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                Long gradeId = getGradeOrRankId(adjApprPersonEntry.get("grade"));
                Long rankId = getGradeOrRankId(adjApprPersonEntry.get("rank"));
                Long salaryStdId = adjApprPersonEntry.getLong("salarystd.id");
                // A row without item, standard or grade needs no lookup; rank may be 0.
                if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
                    continue;
                }
                String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

                // 封装获取薪资标准表查询参数
                StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                salaryStdAmountParams.add(stdAmountQueryParam);
            }
        }
        // No params means no service call and an immutable empty list.
        if (salaryStdAmountParams.isEmpty()) {
            return Collections.emptyList();
        }
        logger.info("getStdAmountQueryResult params is={}", JSON.toJSONString(salaryStdAmountParams));
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults =
                salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
        logger.info("getStdAmountQueryResult result is={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));
        return stdAmountAndSalaryCountQueryResults;
    }

    /**
     * 获取薪资标准表
     *
     * @param flatStructFromDb
     * @return
     */
    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(Map<Long, List<DynamicObject>> flatStructFromDb) {
        // A null operation means only new rows (id 0) are queried.
        return getStdAmountQueryResult(flatStructFromDb, null);
    }

    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(Map<Long, List<DynamicObject>> flatStructFromDb, String operation) {
        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                // Saved rows are skipped unless operation is decimport, which queries every row.
                if (flatStructDy.getLong("id") != 0L && !"decimport".equals(operation)) {
                    continue;
                }

                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                Long gradeId = getGradeOrRankId(flatStructDy.get("grade"));
                Long rankId = getGradeOrRankId(flatStructDy.get("rank"));
                Long salaryStdId = tryGetIdForFlatStructDy(flatStructDy, "salarystd");
                if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
                    continue;
                }
                String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

                // 封装获取薪资标准表查询参数
                StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                salaryStdAmountParams.add(stdAmountQueryParam);
            }
        }
        if (salaryStdAmountParams.isEmpty()) {
            return Collections.emptyList();
        }
        logger.info("getStdAmountQueryResult params is={}", JSON.toJSONString(salaryStdAmountParams));
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults =
                salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
        logger.info("getStdAmountQueryResult result is={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));
        return stdAmountAndSalaryCountQueryResults;
    }

    /**
     * 获取grade和rank的id
     * grade和rank的值可能为Long、String或DynamicObject，统一取ID
     *
     * @param obj
     * @return
     */
    private static Long getGradeOrRankId(Object obj) {
        // Starts at 0, which is returned when the value is null, empty or of another type.
        Long resultId = 0L;
        if (ObjectUtils.isNotEmpty(obj)) {
            if (obj instanceof Long) {
                resultId = (Long)obj;
            }
            if (obj instanceof DynamicObject) {
                resultId = ((DynamicObject)obj).getLong("id");
            }
            // Numeric strings are parsed; a non-numeric string makes Long.valueOf throw
            // NumberFormatException.
            if (obj instanceof String) {
                resultId = Long.valueOf((String)obj);
            }
        }
        logger.info("getGradeOrRankId value is:{}", resultId);
        return resultId;
    }

    /**
     * unionId must be the same salaryStdId_itemId_gradeId_rankId string the callers use to look
     * the results up.
     */
    public static StdAmountQueryParam buildStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId, Long standardItemId, String unionId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        stdAmountQueryParam.setUnionId(unionId);
        return stdAmountQueryParam;
    }

    /**
     * 设置职等职级信息
     *
     * @param matchStdResult
     * @param flatStructFromDb
     * @param attributionType
     * @param billModel
     * @param sceneType        场景类型
     */
    public static void setGradeAndRankRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                                   Map<Long, List<DynamicObject>> flatStructFromDb, String attributionType, DynamicObject billModel,
                                                   CalcSceneType sceneType) {
        // 归属类型为调薪且计算类型不是职等职级时不处理
        String calcType = billModel.getString("caltype");
        // For ADJATTRTYPE, grade and rank come from matching only when the bill's caltype is
        // GRADE_RANK; other attribution types always take them.
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType) && !CalcType.GRADE_RANK.getCode().equals(calcType)) {
            return;
        }
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchStdResult.get(adjFilevId);
                if (MapUtils.isEmpty(salaryStdMatchResultMap)) {
                    continue;
                }
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");

                SalaryStdMatchResultNew matchResult = salaryStdMatchResultMap.get(standardItemId);
                if (matchResult == null) {
                    continue;
                }
                // 获取薪等薪级设置栏的内容
                Map<Long, List<Long>> rangeDataMap = matchResult.getRangeData();
                // Only results with range data set grade, rank, match flag and strategy; otherwise
                // the row keeps its current values.
                if (MapUtils.isEmpty(rangeDataMap)) {
                    continue;
                }
                // Grade and rank are stored as raw ids, which is why readers go through
                // getGradeOrRankId.
                flatStructDy.set("grade", matchResult.getGradeId());
                flatStructDy.set("rank", matchResult.getRankId());
                flatStructDy.set("ismatchgraderank", matchResult.getIsMatchGradeRank());
                flatStructDy.set("matchstrategy", matchResult.getMatchStrategy());
            }
        }
    }

    /**
     * 设置薪资标准信息
     *
     * @param matchStdResult
     * @param flatStructFromDb
     * @param billModel
     * @param dynamicObjectTypeMap
     */
    private static void setStdRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                           Map<Long, List<DynamicObject>> flatStructFromDb, DynamicObject billModel,
                                           Map<String, Object> dynamicObjectTypeMap) {
        // 获取薪资标准ID
        Set<Long> stdTableVidSet = new HashSet<>(16);
        // 获取系数ID
        Set<Long> coefficientIdSet = new HashSet<>(16);
        // The first pass gathers the standard-table and coefficient version ids of all matched new
        // rows, so each set is loaded in one call.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchStdResult.get(adjFilevId);
                if (MapUtils.isEmpty(salaryStdMatchResultMap)) {
                    continue;
                }
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                SalaryStdMatchResultNew salaryStdMatchResult = salaryStdMatchResultMap.get(standardItemId);
                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }
                stdTableVidSet.add(salaryStdMatchResult.getStdTableVid());
                if (salaryStdMatchResult.getCoefficientVid() != null) {
                    coefficientIdSet.add(salaryStdMatchResult.getCoefficientVid());
                }
            }
        }
        // 获取系数属性类型
        DynamicObjectType coefficientPropType = (DynamicObjectType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.coefficientPropType);
        // 根据属性类型和系数ID查询系数Obj
        Map<Object, DynamicObject> coefficientObjMap = loadReferenceDataBatch(coefficientPropType, coefficientIdSet.toArray());
        // 查询薪资标准
        Map<Long, DynamicObject> stdMap = new SalaryStdTabService().queryStdObj(stdTableVidSet);

        // The second pass assigns the loaded objects to the same rows.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                if (MapUtils.isEmpty(matchStdResult.get(adjFilevId))) {
                    continue;
                }
                Long standardItemId = tryGetIdForFlatStructDy(flatStructDy, "standarditem");
                SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFilevId).get(standardItemId);
                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }
                // 获取薪资范围
                Map<Long, List<Long>> rangeDataMap = salaryStdMatchResult.getRangeData();
                // Range data is stored as JSON text in salargrel; setStdOverStandParam parses it
                // back.
                if (MapUtils.isNotEmpty(rangeDataMap)) {
                    flatStructDy.set("salargrel", JSON.toJSONString(rangeDataMap));
                }
                Long stdTableVid = salaryStdMatchResult.getStdTableVid();

                DynamicObject salaryStdDynamicObject = stdMap.get(stdTableVid);
                // 工资标准
                if (salaryStdDynamicObject != null) {
                    // frequency follows the standard; if the standard was not found, both fields
                    // stay as they were.
                    flatStructDy.set("salarystd", salaryStdDynamicObject);
                    flatStructDy.set("frequency", salaryStdDynamicObject.getDynamicObject("frequency"));
                }
                // 系数
                if (salaryStdMatchResult.getCoefficientVid() != null) {
                    flatStructDy.set("coefficient", coefficientObjMap.get(salaryStdMatchResult.getCoefficientVid()));
                }
                // Every matched new row takes the bill's currency, which the conversions then
                // treat as the row currency.
                flatStructDy.set("currency", billModel.get("currency"));
            }
        }
    }

    /**
     * 设置试用期信息
     *
     * @param entryDateMap
     * @param realRegularDateMap
     * @param flatStructFromDb
     */
    private static void setTrialPeriodInfo(Map<Long, DynamicObject> entryDateMap,
                                           Map<Long, DynamicObject> realRegularDateMap, Map<Long, List<DynamicObject>> flatStructFromDb) {
        // Variant keyed only by employee, with no effective date: entry and regularisation dates
        // are filled from whatever record each map holds for the employee.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long employeeId = tryGetIdForFlatStructDy(flatStructDy, "employee");
                DynamicObject entryDateDynamicObj = entryDateMap.get(employeeId);
                // 入职日期
                if (entryDateDynamicObj != null) {
                    flatStructDy.set("entrydate", entryDateDynamicObj.getDate("startdate"));
                }
                DynamicObject realRegularDateDynamicObj = realRegularDateMap.get(employeeId);
                // 转正日期
                if (realRegularDateDynamicObj != null) {
                    flatStructDy.set("realregulardate",
                            realRegularDateDynamicObj.getDate("realregulardate"));
                }
            }
        }
    }

    /**
     * 设置合同约定工作地点信息
     *
     * @param contrworklocByEmpIdBsed
     * @param flatStructFromDb
     * @param defaultBsed
     * @param ignoreWhenIdValueNotEmpty
     */
    public static void setContrWorkLocInfo(Map<Long, Map<Date, DynamicObject>> contrworklocByEmpIdBsed,
                                           Map<Long, List<DynamicObject>> flatStructFromDb, Date defaultBsed, boolean ignoreWhenIdValueNotEmpty) {
        // Copies agreedlocation from the contract record valid on the row's effective date, with
        // the same skip rules as setEntryDateInfoNew.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (ignoreWhenIdValueNotEmpty) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long employee = tryGetIdForFlatStructDy(flatStructDy, "employee");
                //生效日期为空时取当前日期
                Date bsed = flatStructDy.getDate("salbsed") == null ? defaultBsed : flatStructDy.getDate("salbsed");
                //生效日期为空跳过
                if (employee == 0L || bsed == null) {
                    continue;
                }
                //补全工作地点
                Map<Date, DynamicObject> dateDynamicObjectMap = contrworklocByEmpIdBsed.get(employee);
                if (CollectionUtils.isEmpty(dateDynamicObjectMap)) {
                    continue;
                }
                DynamicObject contrworkloc = dateDynamicObjectMap.get(bsed);
                if (contrworkloc == null) {
                    continue;
                }
                flatStructDy.set("agreedlocation", contrworkloc.get("agreedlocation"));
            }
        }
    }

    /**
     * 设置工作地点信息
     * 取任职的「workplace」赋值到「baselocation」
     *
     * @param empposorgrelByEmpIdBsed
     * @param flatStructFromDb
     * @param defaultBsed
     * @param ignoreWhenIdValueNotEmpty
     */
    public static void setWorkPlaceInfo(Map<Long, Map<Date, DynamicObject>> empposorgrelByEmpIdBsed,
                                        Map<Long, List<DynamicObject>> flatStructFromDb, Date defaultBsed, boolean ignoreWhenIdValueNotEmpty) {
        // Keyed by the depempent id, not the employee: baselocation takes the workplace of the
        // position/org record for the row's effective date.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (ignoreWhenIdValueNotEmpty) {
                    // 详细页添加新增人员：ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                Long depempId = tryGetIdForFlatStructDy(flatStructDy, "depempent");
                //生效日期为空时取当前日期
                Date bsed = flatStructDy.getDate("salbsed") == null ? defaultBsed : flatStructDy.getDate("salbsed");
                //生效日期为空跳过
                if (depempId == 0L || bsed == null) {
                    continue;
                }
                //补全工作地点
                Map<Date, DynamicObject> dateDynamicObjectMap = empposorgrelByEmpIdBsed.get(depempId);
                if (CollectionUtils.isEmpty(dateDynamicObjectMap)) {
                    continue;
                }
                DynamicObject empposorgrel = dateDynamicObjectMap.get(bsed);
                if (empposorgrel == null) {
                    continue;
                }
                flatStructDy.set("baselocation", empposorgrel.get("workplace"));
            }
        }
    }

    /**
     * 新增人员，设置四屏基础信息数据
     *
     * @param matchStdResult
     * @param flatStructFromDb
     * @param adjDetailFieldToContrastCfg
     * @param apprBillEntryPropertyMap
     */
    private static void setPersonRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult, Map<Long, List<DynamicObject>> flatStructFromDb,
        Map<String, Long> adjDetailFieldToContrastCfg, Map<String, IDataEntityProperty> apprBillEntryPropertyMap) {
        // Applies the person property values that came back with the standard match for this
        // version and item.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchStdResult.get(adjFilevId);

                if (MapUtils.isEmpty(salaryStdMatchResultMap)) {
                    continue;
                }
                Long standardItemId = flatStructDy.getLong("standarditem.id");
                if (salaryStdMatchResultMap.get(standardItemId) == null) {
                    continue;
                }
                Map<Long, Object> personPropValueMap = salaryStdMatchResultMap.get(standardItemId).getPersonPropValue();

                if (MapUtils.isEmpty(personPropValueMap)) {
                    continue;
                }
                logger.info("addPerson itemId = {}, matchStdResult personPropValueMap = {}", standardItemId, SerializationUtils.toJsonString(personPropValueMap));
                DetailFlatStructureService.setContrastPropValues(adjDetailFieldToContrastCfg, flatStructDy, personPropValueMap, false, false);
            }
        }
    }

    @Deprecated
    private static Map<String, Object> getMulBaseDataPropertyToDynamicObjMap(Map<String, IDataEntityProperty> apprBillEntryPropertyMap,
                                                                             Map<String, Long> adjDetailFieldToContrastCfg,
                                                                             Map<Long, List<Object>> contrastCfgIdToIdMap) {
        return null;
    }

    @Deprecated
    private static Map<Long, List<Object>> getMulBaseDataConstrastCfgIdToIdMap(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        return null;
    }

    /**
     * 设置档案相关信息
     *
     * @param adjFilevDy
     * @param flatStructDy
     */
    private static void setFileRelationInfo(DynamicObject adjFilevDy, DynamicObject flatStructDy) {
        // New rows start unconfirmed and waiting to sync; the person, org and structure fields are
        // copied from the version.
        flatStructDy.set("confirmstatus", ConfirmStatusEnum.UN_CONFIRM.getCode());
        flatStructDy.set("synstatus", DecAdjSynStatusEnum.TO_SYNC.getCode());
        flatStructDy.set("name", adjFilevDy.getString("person.name"));
        flatStructDy.set("number", adjFilevDy.getString("employee.empnumber"));
        flatStructDy.set("country", adjFilevDy.getDynamicObject("country"));
        flatStructDy.set("depcytype", adjFilevDy.getDynamicObject("depcytype"));
        flatStructDy.set("empgroup", adjFilevDy.getDynamicObject("empgroup"));
        // assoadminorg, adminorg and stdscm take the source version ids rather than the linked
        // objects.
        flatStructDy.set("assoadminorg", adjFilevDy.getLong("assoadminorg.sourcevid"));
        flatStructDy.set("org", adjFilevDy.getDynamicObject("org"));
        flatStructDy.set("company", adjFilevDy.getDynamicObject("empposorgrel.company"));
        flatStructDy.set("adjfilevid", adjFilevDy.getLong("id"));
        flatStructDy.set("depemp", adjFilevDy.getDynamicObject("depemp"));
        flatStructDy.set("depempent", adjFilevDy.getDynamicObject("depemp"));
        flatStructDy.set("adminorg", adjFilevDy.getLong("adminorg.sourcevid"));
        flatStructDy.set("person", adjFilevDy.getDynamicObject("person"));
        flatStructDy.set("employee", adjFilevDy.getDynamicObject("employee"));
        flatStructDy.set("salarystructure", adjFilevDy.getDynamicObject("salaystructure"));
        flatStructDy.set("stdscm", adjFilevDy.getLong("stdscm.sourcevid"));
    }

    /**
     * 设置个人基础信息
     *
     * @param adjDetailFieldToContrastCfg 对比配置
     * @param flatStructFromDb            人员审批明细
     * @param apprBillEntryPropertyMap    实体配置
     */
    private static void setPersonOtherInfo(Map<String, Long> adjDetailFieldToContrastCfg,
                                           Map<Long, List<DynamicObject>> flatStructFromDb,
                                           Map<String, IDataEntityProperty> apprBillEntryPropertyMap) {
        // 查询条件封装，用以查询四屏基础信息
        List<PersonQueryParam> personQueryParams = getPersonQueryParams(flatStructFromDb);
        // Narrows apprBillEntryPropertyMap to the fields that have a contrast config. removeIf on
        // keySet removes entries from the map itself, so the caller's map changes too.
        Set<String> adjDetailFieldSet = adjDetailFieldToContrastCfg.keySet();
        apprBillEntryPropertyMap.keySet().removeIf(item -> !adjDetailFieldSet.contains(item));
        Set<String> adjDetailFields = apprBillEntryPropertyMap.keySet();
        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        // One config per remaining field, in the map's key order; an id absent from the full
        // config map gives a null element.
        List<ContrastPropConfigEntity> propConfigEntities = adjDetailFields.stream()
                .map(item -> allContrastConfigMap.get(adjDetailFieldToContrastCfg.get(item))).collect(Collectors.toList());
        // 查询四屏基础信息
        AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // Values come back as version id -> effective date -> config id -> value.
        Map<Long, Map<Date, Map<Long, Object>>> contrastPropValueMapNew = service.getContrastPropValueNew(propConfigEntities, personQueryParams, true);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                Long adjFilevId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                Date bsed = flatStructDy.getDate("salbsed");
                // A row with no data for its version, or none for exactly its salbsed, keeps its
                // fields.
                Map<Date, Map<Long, Object>> contrastPropValueMap = contrastPropValueMapNew.get(adjFilevId);
                if (MapUtils.isEmpty(contrastPropValueMap)) {
                    continue;
                }
                Map<Long, Object> contrastPropValue = contrastPropValueMap.get(bsed);
                if (MapUtils.isEmpty(contrastPropValue)) {
                    continue;
                }
                logger.info("addPerson adjFilev personPropValueMap = {}", SerializationUtils.toJsonString(contrastPropValue));
                DetailFlatStructureService.setContrastPropValues(adjDetailFieldToContrastCfg, flatStructDy, contrastPropValue, false, true);
            }
        }
    }

    /**
     * 批量匹配薪资标准表
     *
     * @param flatStructFromDb
     * @return 档案版本ID-薪酬项目ID-匹配结果
     */
    private static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(Map<Long, List<DynamicObject>> flatStructFromDb) {
        // Returns version id -> item id -> match result for the new rows.
        List<MatchStdTableWithAdjFileParam> paramList = getFileItemBsedMap(flatStructFromDb);
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult = adjApprovalApplicationService.batchMatchStdTable(paramList);
        return stdMatchResult;
    }

    /**
     * 查询档案和薪酬项目
     *
     * @param flatStructFromDb
     * @return
     */
    private static List<MatchStdTableWithAdjFileParam> getFileItemBsedMap(Map<Long, List<DynamicObject>> flatStructFromDb) {
        List<MatchStdTableWithAdjFileParam> resultList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (flatStructDy.getLong("id") != 0L) {
                    continue;
                }
                long itemId = flatStructDy.getLong("standarditem.id");
                Date salbsed = flatStructDy.getDate("salbsed");

                long fileId = tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");

                // Only new rows with both a positive version id and a positive item id are
                // matched; salbsed may be null.
                if (fileId > 0 && itemId > 0) {
                    MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                    param.setAdjFileId(fileId);
                    param.setStdItemId(itemId);
                    param.setBsed(salbsed);
                    resultList.add(param);
                }
            }
        }
        return resultList;
    }

    /**
     * 计算实发金额或调薪比例(基于标准调薪计算)
     *
     * @param flatStructFromDb
     * @param attributionType
     * @param exctableId
     * @param rateDate
     * @param sceneType        场景类型
     */
    public static void setActualAmountOrRatioWithAmount(Map<Long, List<DynamicObject>> flatStructFromDb,
        String attributionType, long exctableId, Date rateDate, CalcSceneType sceneType) {
        // DECATTRTYPE skips the raise calculation.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            return;
        }
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode())) {
                    // ID为空的区分新增人员
                    if (flatStructDy.getLong("id") != 0L) {
                        continue;
                    }
                }
                doSetActualAmountOrRatio(exctableId, rateDate, flatStructDy);
            }
        }
    }

    /**
     * 计算并设置调薪比例(金额与调薪前金额对比得出)
     *
     * @param exctableId
     * @param rateDate
     * @param adjPersonEntryDyObj
     */
    public static void doSetActualAmountOrRatio(long exctableId, Date rateDate, DynamicObject adjPersonEntryDyObj) {
        // 调薪前金额
        BigDecimal preSalary = adjPersonEntryDyObj.getBigDecimal("presalary");
        // 标准调薪金额
        BigDecimal amount = adjPersonEntryDyObj.getBigDecimal("amount");
        //调薪幅度
        BigDecimal actualRange = adjPersonEntryDyObj.getBigDecimal("actualrange");
        //实发金额
        BigDecimal actualAmount;
        //调薪幅度计算保留的小数位数
        int scale = 10;
        // The raise is computed only for a positive previous salary. Example with one currency:
        // presalary 5000 and amount 5500 give actualamount 500 and actualrange 500/5000 at scale
        // 10, times 100, so 10.0000000000.
        if (preSalary != null && preSalary.compareTo(BigDecimal.ZERO) > 0) {
            if (amount != null) {
                // 调薪前金额和调薪后金额币别可以不一致，按汇率换算
                preSalary = getCalPresalary(adjPersonEntryDyObj, exctableId, rateDate, preSalary);
                // 实发金额=标准调薪后金额-调薪前金额
                actualAmount = amount.subtract(preSalary);
                // 调薪幅度=（调薪后金额-调薪前金额）/调薪前金额*100
                actualRange = actualAmount.divide(preSalary, scale, BigDecimal.ROUND_HALF_UP)
                        .multiply(BigDecimal.valueOf(100L));
            } else {
                // A previous salary but no amount makes both results null.
                actualRange = null;
                actualAmount = amount;
            }
        } else {
            // No previous salary, or a non-positive one: the actual amount equals amount, and the
            // stored actualrange is written back unchanged.
            actualAmount = amount;
        }
        adjPersonEntryDyObj.set("actualrange", actualRange);
        adjPersonEntryDyObj.set("actualamount", actualAmount);
        // 最终实发金额
        adjPersonEntryDyObj.set("amount", amount);
    }

    /**
     * Converts the previous salary into the row currency. The previous currency falls back to the
     * standard's currency. Conversion needs both currencies positive and different, plus a table
     * and a date. The rate and quote type found are also written onto the row.
     */
    private static BigDecimal getCalPresalary(DynamicObject adjPersonEntryDyObj, long exctableId, Date rateDate,
                                              BigDecimal preSalary) {
        // 汇率管理器
        BillExRateManager rateManager = new BillExRateManager();
        Long preCurrency = adjPersonEntryDyObj.getLong("precurrency.id");
        long adjCurrency = adjPersonEntryDyObj.getLong("currency.id");
        if (preCurrency == null || preCurrency <= 0L) {
            DynamicObject salaryStdDyn = adjPersonEntryDyObj.getDynamicObject("salarystd");
            if (salaryStdDyn != null) {
                preCurrency = salaryStdDyn.getLong("currency.id");
            }
        }
        // 调薪前币别和标准调薪币别不一样，则进行处理。
        if ((adjCurrency > 0L && preCurrency != adjCurrency) && (adjCurrency > 0L && preCurrency > 0L) && (exctableId > 0L && rateDate != null)) {
            // 原币和目标币
            ExchangeRateInfo exrateInfo = rateManager.getExRate(new ExRateKey(adjCurrency, preCurrency, rateDate.getTime(), exctableId));
            // The rate is looked up from the row currency to the previous currency; a missing
            // rate, or a null rate value, returns the salary unconverted.
            if (exrateInfo != null) {
                Boolean quoteType = exrateInfo.getQuoteType();
                BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                if (exchangeRate != null) {
                    adjPersonEntryDyObj.set("exratevalue", exchangeRate);
                    adjPersonEntryDyObj.set("quotetype", quoteType);
                    // quotetype true divides, rounding half up to 2 places whatever the currency;
                    // false multiplies without rounding. Example: 7000 at rate 7 gives 1000.00 or
                    // 49000.
                    if (quoteType) {
                        preSalary = preSalary.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        preSalary = preSalary.multiply(exchangeRate);
                    }
                }
            }
        }
        return preSalary;
    }

    /**
     * 设置汇率信息
     *
     * @param exctableId
     * @param rateDate
     * @param flatStructFromDb
     */
    public static void setExchangeRateInfo(Map<Long, List<DynamicObject>> flatStructFromDb, long exctableId, Date rateDate) {
        // 汇率管理器
        BillExRateManager rateManager = new BillExRateManager();
        // Unlike setFinalAmountRelationInfo, every row is processed and amount is not touched.
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                doSetExchangeRateInfo(exctableId, rateDate, rateManager, flatStructDy);
            }
        }
    }

    /**
     * 汇率
     *
     * @param exctableId
     * @param rateDate
     * @param rateManager
     * @param adjApprPersonEntry
     */
    public static void doSetExchangeRateInfo(long exctableId, Date rateDate, BillExRateManager rateManager, DynamicObject adjApprPersonEntry) {
        // Stores the rate between the row and standard currencies. Unlike
        // doSetFinalAmountRelationInfo, it looks up even when the two are equal and never clears
        // the rate on equality.
        DynamicObject salaryStdDynamicObject = adjApprPersonEntry.getDynamicObject("salarystd");

        // 薪资标准为空
        if (salaryStdDynamicObject == null) {
            return;
        }
        // 薪资标准的币别
        long stdCurrency = salaryStdDynamicObject.getLong("currency.id");
        // 薪酬币别
        long decCurrency = adjApprPersonEntry.getLong("currency.id");

        // 币别、汇率表、汇率日期有效时获取汇率
        if ((decCurrency > 0L && stdCurrency > 0L) && (exctableId > 0L && rateDate != null)) {
            // 原币和目标币
            ExchangeRateInfo exrateInfo = rateManager.getExRate(new ExRateKey(decCurrency, stdCurrency, rateDate.getTime(), exctableId));
            // A missing rate clears exratevalue; a null rate value keeps the old one.
            if (exrateInfo != null) {
                Boolean quoteType = exrateInfo.getQuoteType();
                BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                if (exchangeRate != null) {
                    adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, exchangeRate);
                    adjApprPersonEntry.set(DecAdjApprConstants.KEY_QUOTETYPE, quoteType);
                }
            } else {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
            }
        }
    }

    /**
     * 根据属性类型和ID查询对应对象
     *
     * @param dt
     * @param pkValues
     * @return
     */
    public static Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues) {
        // Returns primary key -> object for the given type; used here for pay items and
        // coefficients.
        return BusinessDataReader.loadFromCache(pkValues, dt);
    }

    /**
     * 返回页面字段的属性
     *
     * @param billModel
     * @return
     */
    public static Map<String, Object> getBillType(IDataModel billModel) {
        // Collects the runtime types needed to create and load detail data, keyed by the
        // constants; setDecAdjApprEntryInfo receives this map as dTypeMap.
        EntityType entityType =
                (EntityType)billModel.getDataEntityType().getAllEntities().get("adjapprdetailentry");
        BasedataProp adjFileProp = ((BasedataProp)billModel.getProperty("dy_adjfile"));
        BasedataProp stdItemProp = ((BasedataProp)billModel.getProperty("dy_standarditem"));
        BasedataProp coefficientProp = ((BasedataProp)billModel.getProperty("coefficient"));
        Map<String, Object> dynamicObjectTypeMap = new HashMap<String, Object>(16);
        // Entity types of the adjfile, item and coefficient base-data fields, taken from the bill
        // model's properties.
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.adjFilePropType, (DynamicObjectType)(DynamicObjectType)adjFileProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.stdItemPropType, (DynamicObjectType)(DynamicObjectType)stdItemProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.coefficientPropType, (DynamicObjectType)(DynamicObjectType)coefficientProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.billEntryEntityType, entityType);
        return dynamicObjectTypeMap;
    }


    /**
     * 打开档案生成审批明细进度表单
     *
     * @param view
     * @param customParams
     */
    public static FormShowParameter showProgressForm(IFormView view, Map<String, Object> customParams) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setFormId("hcdm_addadjprogress");
        // All params are passed, then the bean key is set again below as JSON text.
        fsp.setCustomParams(customParams);
        // 新增人员信息序列化后传递
        fsp.setCustomParam(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN,
            SerializationUtils.toJsonString(customParams.get(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN)));
        // Closing the form calls back the named plugin class with CALLBACKID_CLOSE_ADJPRO.
        fsp.setCloseCallBack(new CloseCallBack("kd.swc.hcdm.formplugin.adjapprbill.DecAdjApprovalDetailPlugin", CALLBACKID_CLOSE_ADJPRO));

        view.showForm(fsp);
        return fsp;
    }

    /**
     * 根据档案数量，动态计算档案参与计算的每批次大小
     *
     * @param itemCount 档案个数
     * @return 每批次执行的档案个数
     */
    public static int calBatchSize(int itemCount) {
        // More items means smaller batches: 1 item gives 1000, 2-3 give 500, 4-10 give 200, 11-20
        // give 100, 21-30 give 50, 31-50 give 20 and 51-100 give 10. Zero or negative counts also
        // get 1000. Example: 12 items give 100.
        if (itemCount <= 1) {
            return 1000;
        }
        if (itemCount <= 3) {
            return 500;
        }
        if (itemCount <= 10) {
            return 200;
        }
        if (itemCount <= 20) {
            return 100;
        }
        if (itemCount <= 30) {
            return 50;
        }
        if (itemCount <= 50) {
            return 20;
        }
        if (itemCount <= 100) {
            return 10;
        }
        // Above 100 items, each batch holds one file.
        return 1;
    }

    /**
     * 返回档案与标准表版本、薪酬项目的对应关系列表
     *
     * @param resultMap 结果集
     * @return
     */
    public static List<AddFileReturnData> getStdScmVersionItemId(Map<String, AdjfileMatchResult> resultMap) {
        // Flattens the match results into one entry per standard item of the scheme version whose
        // salary structure equals the file's.
        List<AddFileReturnData> fileReturnDatas = new ArrayList<>(16);
        if (resultMap == null || resultMap.isEmpty()) {
            return fileReturnDatas;
        }
        for (Map.Entry<String, AdjfileMatchResult> resultEntry : resultMap.entrySet()) {
            AdjfileMatchResult value = resultEntry.getValue();
            DynamicObject stdScmVersion = value.getStdScmVersion();
            DynamicObject adjfileVersion = value.getAdjfileVersion();
            // Results without both a scheme version and a file version are skipped.
            if (stdScmVersion == null || adjfileVersion == null) {
                continue;
            }
            DynamicObjectCollection dyColl = stdScmVersion.getDynamicObjectCollection("entryentity");
            if (dyColl == null) {
                continue;
            }
            long salaryStrucId = adjfileVersion.getLong("salaystructure.id");
            for (DynamicObject entDy : dyColl) {
                // Example: file structure 7 with scheme entries for structures 7, 7 and 8 gives
                // two entries, one per item of structure 7.
                if (entDy.getLong("salstructurent.id") == salaryStrucId) {
                    AddFileReturnData returnData = new AddFileReturnData();
                    returnData.setAdjFileId(adjfileVersion.getLong("boid"));
                    returnData.setAdjFileVId(adjfileVersion.getLong("id"));
                    returnData.setStandardItemId(entDy.getLong("standarditem.id"));
                    returnData.setStdScmVersionId(stdScmVersion.getLong("id"));
                    returnData.setSalayStructureId(salaryStrucId);
                    fileReturnDatas.add(returnData);
                }
            }
        }
        return fileReturnDatas;
    }

    /**
     * 返回adjFileVId-stdScmVid对应的项目id关系放到HashBasedTable中
     *
     * @param resultMap 结果集
     * @return
     */
    public static HashBasedTable<Long, Long, Set<Long>> getStdScmVersionItemIds(Map<String, AdjfileMatchResult> resultMap) {
        // Groups item ids by the pair (file version id, scheme version id).
        HashBasedTable<Long, Long, Set<Long>> fileScmItemIds = HashBasedTable.create();
        List<AddFileReturnData> returnData = getStdScmVersionItemId(resultMap);
        for (AddFileReturnData data : returnData) {
            Set<Long> itemIds = fileScmItemIds.get(data.getAdjFileVId(), data.getStdScmVersionId());
            if (itemIds == null) {
                itemIds = new HashSet<>(16);
            }
            itemIds.add(data.getStandardItemId());
            // put after get is needed because a new set is not yet in the table.
            fileScmItemIds.put(data.getAdjFileVId(), data.getStdScmVersionId(), itemIds);
        }
        logger.info("AdjPersonPackageHelper.getStdScmVersionItemIds fileScmItemIds = {}", fileScmItemIds);
        return fileScmItemIds;
    }

    /**
     * 获取对比项查询，并组详调四屏基础信息查询参数
     *
     * @param personQueryParams
     * @param comparaConCfg
     * @return
     */
    public static Map<Long, Map<Date, Map<Long, Object>>> getContrastPropValueMap(List<PersonQueryParam> personQueryParams, Map<String, Long> comparaConCfg) {
        // Builds contrast configs for the fixed personProperty field list; a field without an
        // entry in comparaConCfg gives a null config.
        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        List<ContrastPropConfigEntity> propConfigEntities =
                Arrays.stream(personProperty.split("[,]")).map(item -> allContrastConfigMap.get(comparaConCfg.get(item))).collect(Collectors.toList());
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return adjApprovalApplicationService.getContrastPropValueNew(propConfigEntities, personQueryParams, true);
    }

    /**
     * 返回四屏基础信息-赋值
     *
     * @param personObj
     * @param conPropValMap
     * @param comparaConCfg
     */
    public static void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap, Map<String, Long> comparaConCfg) {
        // A null value map leaves personObj unchanged.
        if (conPropValMap == null) {
            return;
        }
        // Property types come from the hcdm_adjapprperson entity metadata, read under the same
        // names as the fields.
        MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_adjapprperson");
        String[] allPersonField = personProperty.split("[,]");
        for (String colName : allPersonField) {
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            Long contrastCfgSetId = comparaConCfg.get(colName);
            // Each field is filled according to its property type: base data by id, dates
            // directly, and multi base data as collection rows.
            if (property instanceof BasedataProp) {
                // The value must be a Long, or the cast throws ClassCastException; a missing value
                // leaves the field as it is.
                Long obj = (Long)conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if ((Object) property instanceof DateProp) {
                Date obj = (Date)conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if ((Object) property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>)conPropValMap.get(contrastCfgSetId);
                if (org.apache.commons.collections.CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    continue;
                }
                // Multi base data is handled only for schooltype; other such fields are skipped.
                if (colName.equals("schooltype")) {
                    DynamicObjectCollection multiBaseDataDyColl = personObj.getDynamicObjectCollection("schooltype");
                    for (Long multiBaseData : mulBaseBataIdList) {
                        DynamicObject newMultiBaseData = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                        newMultiBaseData.set("fbasedataid", multiBaseData);
                        // Ids are appended to the existing collection, so earlier entries remain.
                        multiBaseDataDyColl.add(newMultiBaseData);
                        logger.info("schooltype id:{}", multiBaseData);
                    }
                    personObj.set("schooltype", multiBaseDataDyColl);
                }
            }
        }
    }
}
