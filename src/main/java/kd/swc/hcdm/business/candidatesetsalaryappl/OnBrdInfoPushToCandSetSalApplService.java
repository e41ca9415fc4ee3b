/*
 * Creates single-candidate salary application bills from onboarding records and fills them with
 * candidate data. pushToCandSetSalAppl splits the incoming onboarding ids into two groups. Ids
 * that already have an application get the onboarding activity linked and are saved again. The
 * rest go through a BOTP push from hom_onbrdinfo to hcdm_singlecandsetsalappl, built by
 * getPushArgs and getListSelectedRowList. Every outcome becomes a result map.
 * generateFullCandSetSalAppl mutates given applications in place: it either copies an existing
 * offer's salary data or derives org, standard version and salary items from strategy and
 * structure, then matches standard tables for all.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.common.utils.DateUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Stateless utility: every member is static, and the only shared state is the logger and the
 * entity and field keys below.
 */
public class OnBrdInfoPushToCandSetSalApplService {

    private static final Log LOGGER = LogFactory.getLog(OnBrdInfoPushToCandSetSalApplService.class);
    /**
     * Used both as the BOTP source entity number and as the key of the onboarding bill inside each
     * candidate's gathered entity map.
     */
    private static final String HOM_ONBRDINFO_KEY = "hom_onbrdinfo";
    /**
     * Target entity of the push; the same number is used when re-saving applications that already
     * exist.
     */
    private static final String HCDM_SINGLECANDSETSALAPPL_KEY = "hcdm_singlecandsetsalappl";
    private static final String TRANS_DATE = "transdate";
    /**
     * Field key on the application's person row that receives the department type gathered for the
     * candidate.
     */
    private static final String DEPARTMENTTYPE = "departmenttype";

    /**
     * 获取单笔申请主表与入账信息关联的列表参数
     *
     * @return List
     */
    public static List<ListSelectedRow> getListSelectedRowList(List<Long> onBrdInfoIds) {
        // Null or empty input returns an immutable empty list, so callers must not add rows to the
        // result.
        if (CollectionUtils.isEmpty(onBrdInfoIds)) {
            return ImmutableList.of();
        }
        // One selected row per id, in the order of the input list; duplicate ids give duplicate
        // rows.
        List<ListSelectedRow> selectedRows = Lists.newArrayListWithCapacity(onBrdInfoIds.size());
        for (Long id : onBrdInfoIds) {
            selectedRows.add(new ListSelectedRow(id));
        }
        return selectedRows;
    }

    /**
     * 获取推送单据的pushArgs参数
     * @param onBrdInfoIdToActIdMap onBrdInfoIdToActIdMap key:入账信息id value:人员入账活动id
     * @return PushArgs
     */
    public static PushArgs getPushArgs(Map<Long,Long> onBrdInfoIdToActIdMap){
        // Returns null rather than empty args for a null or empty map; pushToCandSetSalAppl only
        // calls it after its own emptiness checks.
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }
        // Only the keys become source rows; the activity ids travel solely through the custom
        // parameter below.
        List<ListSelectedRow> selectedRows = getListSelectedRowList(Lists.newArrayList(onBrdInfoIdToActIdMap.keySet()));
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(HOM_ONBRDINFO_KEY);
        pushArgs.setTargetEntityNumber(HCDM_SINGLECANDSETSALAPPL_KEY);
        // The conversion report is required because pushToCandSetSalAppl reads per-source fail
        // messages from getBillReports.
        pushArgs.setBuildConvReport(true);
        pushArgs.setSelectedRows(selectedRows);
        // 将入账信息与人员入账活动ID的关系序列化到自定义参数里面
        pushArgs.getCustomParams().put("onBrdInfoIdToActIdMap", SerializationUtils.serializeToBase64(onBrdInfoIdToActIdMap));
        return pushArgs;
    }

    /**
     * 第一步：已存在申请单的入账信息，补写人员入账活动后保存
     * 第二步：其余入账信息推式生成申请单并保存
     * @param onBrdInfoIdToActIdMap key:入账信息id value:人员入账活动id
     * @return List<Map<String, Object>> 业务日志所需要的字段
     */
    public static List<Map<String,Object>> pushToCandSetSalAppl(Map<Long,Long> onBrdInfoIdToActIdMap) {
        // Null or empty input returns null, not an empty list, so callers must handle null.
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }
        DynamicObject[] result =
            CandidateSetSalApplyHelper.getExistCandidateSetSalApplByOnBrdInfoId(onBrdInfoIdToActIdMap.keySet());
        // Keys each existing application by the onbrdinfo of its first person row, so every
        // returned application must have at least one person row. If two applications point to the
        // same onboarding id, the merge function keeps the later one in the array.
        Map<Long, DynamicObject> onBrdInfoIdToCandApplMap = Arrays.stream(result).collect(
            Collectors.toMap(dy -> dy.getDynamicObjectCollection("candsetsalperson").get(0).getLong("onbrdinfo"), dy -> dy,
                (oldValue, newValue) -> newValue));
        // 对于存在的，需要把人员入账活动写入
        List<Map<String, Object>> updateResult = Lists.newArrayList();
        // Stays true unless the batch save of existing applications throws; it decides which kind
        // of result entries are written for them.
        boolean saveSuccess = true;
        if (!CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            // Helpers are created only when at least one existing application needs updating.
            HRBaseServiceHelper CANDSETSALACT_HELPER = new HRBaseServiceHelper("hcdm_candsetsalact");
            HRBaseServiceHelper SINGLECANDSETSALAPPL_HELPER = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
            for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                Long actId = onBrdInfoIdToActIdMap.get(onBrdInfoId);
                DynamicObject candSetSalActDy = entry.getValue().getDynamicObject("candsetsalact");
                // An activity already linked is kept. For example, if the map says onboarding 7
                // goes to activity 70 but its application already holds activity 50, activity 50
                // stays.
                if (Objects.isNull(candSetSalActDy)) {
                    // An empty object carrying only the id acts as a reference to the activity
                    // record when the application is saved.
                    DynamicObject emptyAct = CANDSETSALACT_HELPER.generateEmptyDynamicObject();
                    emptyAct.set("id", actId);
                    entry.getValue().set("candsetsalact", emptyAct);
                }
            }
            try {
                // All existing applications are saved in one call, so one failure marks every one
                // of them as failed below.
                SINGLECANDSETSALAPPL_HELPER.save(onBrdInfoIdToCandApplMap.values().toArray(new DynamicObject[]{}));
            } catch (Exception exception) {
                LOGGER.error("pushToCandSetSalAppl, update candsetsalact fail and exception is", exception);
                saveSuccess = false;
                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    // Failure entries carry no billstatus key, unlike the success entries further
                    // down.
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.FALSE);
                    dataRes.put("message", exception.getMessage());
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    updateResult.add(dataRes);
                }
            }
            // Success entries report the existing bill's id, number and status, not a newly
            // created bill.
            if (saveSuccess) {
                // 标识哪些入账信息是已经存在了单据了
                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", entry.getValue().getLong("id"));
                    dataRes.put("candsetsalapplnum", entry.getValue().getString("billno"));
                    dataRes.put("billstatus", entry.getValue().getString("billstatus"));
                    updateResult.add(dataRes);
                }
            }
        }
        // Collects the ids that still need a push. For example, input {1:10, 2:20, 3:30} with an
        // existing application for 2 gives {1:10, 3:30}. Ids whose existing application failed to
        // save are excluded too, so they appear only once, as failures.
        Map<Long,Long> newOnBrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onBrdInfoIdToActIdMap.size());
        if (CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            // When nothing existed, the caller's map is reused as is instead of being copied.
            newOnBrdInfoIdToActIdMap = onBrdInfoIdToActIdMap;
        } else {
            for (Map.Entry<Long,Long> entry : onBrdInfoIdToActIdMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                if (!onBrdInfoIdToCandApplMap.containsKey(onBrdInfoId)) {
                    newOnBrdInfoIdToActIdMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // When every id already had an application, only the update results are returned and no
        // push is made.
        if (CollectionUtils.isEmpty(newOnBrdInfoIdToActIdMap)) {
            List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size());
            resultList.addAll(updateResult);
            return resultList;
        }

        PushArgs pushArgs = getPushArgs(newOnBrdInfoIdToActIdMap);
        List<Map<String, Object>> pushResult = Lists.newArrayListWithExpectedSize(newOnBrdInfoIdToActIdMap.size());
        try {
            // Converts and saves in one call; the saved bill ids are then used to reload
            // applications keyed by onboarding id.
            ConvertOperationResult convertOperationResult = ConvertServiceHelper.pushAndSave(pushArgs);
            Set<Object> targetBillIds = convertOperationResult.getTargetBillIds();
            Map<Long, DynamicObject> onBrdInfoIdToCandidateSetSalApplMap =
                CandidateSetSalApplyHelper.getOnBrdInfoIdToCandidateSetSalApplMapByApplId(targetBillIds);
            // A null lookup is treated as "no saved applications", so every report below is
            // recorded as a failure.
            if (onBrdInfoIdToCandidateSetSalApplMap == null) {
                onBrdInfoIdToCandidateSetSalApplMap = Maps.newHashMapWithExpectedSize(0);
            }
            List<SourceBillReport> billReports = convertOperationResult.getBillReports();
            // Source bill ids come back as Object and are turned into Long through their string
            // form; duplicate reports for one source keep the last one.
            Map<Long, SourceBillReport> map = billReports.stream().collect(
                Collectors.toMap(billReport -> Long.valueOf(String.valueOf(billReport.getBillId())), billReport -> billReport,
                    (oldValue, newValue) -> newValue));
            // 标识哪些入账信息转换成功，保存成功，推送成功，校验不通过等
            for (Map.Entry<Long, SourceBillReport> entry : map.entrySet()) {
                Long onbrdId = entry.getKey();
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());
                DynamicObject applyDyn = onBrdInfoIdToCandidateSetSalApplMap.get(onbrdId);
                // Success is decided by whether a saved application references the onboarding id,
                // not by the report itself. On failure, the report's fail messages are joined with
                // commas.
                if (applyDyn != null) {
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", applyDyn.getLong("id"));
                    dataRes.put("candsetsalapplnum", applyDyn.getString("billno"));
                    dataRes.put("billstatus", applyDyn.getString("billstatus"));
                } else {
                    dataRes.put("success", Boolean.FALSE);
                    dataRes.put("message", String.join(",",entry.getValue().getFailMessages()));
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    dataRes.put("billstatus", null);
                }
                pushResult.add(dataRes);
            }
        } catch (Exception exception) {
            LOGGER.error("pushToCandSetSalAppl, pushAndSave fail and exception is", exception);
            for (Map.Entry<Long,Long> entry : newOnBrdInfoIdToActIdMap.entrySet()) {
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());
                dataRes.put("success", Boolean.FALSE);
                dataRes.put("message", ResManager.loadKDString("单据转换异常，请联系管理员",
                    "OnBrdInfoPushToCandSetSalApplService_1", "swc-hcdm-business", new Object[0]));
                dataRes.put("candsetsalapplid", null);
                dataRes.put("candsetsalapplnum", null);
                dataRes.put("billstatus", null);
                pushResult.add(dataRes);
            }
        }

        // Results for existing applications come first, followed by the push results.
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size() + pushResult.size());
        resultList.addAll(updateResult);
        resultList.addAll(pushResult);
        return resultList;
    }

    /**
     * Mutates the applications in the map and returns the same map. It first gathers ids, related
     * candidate entities, offers, standard versions and strategy orgs in bulk, then fills each
     * application's first person row, and finally matches standard tables across all of them.
     */
    public static Map<Long, DynamicObject> generateFullCandSetSalAppl(Map<Long, DynamicObject> candSetSalApplyMap) {
        LOGGER.info("[candbotp] originDynamicObjectMap id is [{}], generateFullCandSetSalAppl begin",  candSetSalApplyMap.keySet());
        // 收集候选人id
        Set<Long> candidateIds = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        // 收集入账信息id
        Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        Set<Long> salStructIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        Set<Long> stdScmIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        // Ids are taken from the first person row of each application; zero structure and version
        // ids are skipped.
        colletIds(candSetSalApplyMap, candidateIds, onBrdInfoIdSet, salStructIdSet, stdScmIdSet);
        // key是候选人id 分别放入账信息、教育经历、从业资格
        Map<Long, Map<String, DynamicObject>> candIdRelEntityMap =
            CandidateSetSalaryApplInfoGatherService.gatherOnBrdBillInfo(candidateIds);
        List<DynamicObject> onBrdInfoDyList =
            candIdRelEntityMap.values().stream().map(map -> map.get(HOM_ONBRDINFO_KEY)).collect(Collectors.toList());
        Map<Long, DynamicObject> candidateSetSalaryInfoMap =
            CandidateSetSalApplyHelper.getCandidateSetSalaryInfoMapByOnBrdInfos(onBrdInfoDyList);
        // The offer's standard table boid is added so its versions are loaded in the same query as
        // the applications' own.
        if (!MapUtils.isEmpty(candidateSetSalaryInfoMap)) {
            candidateSetSalaryInfoMap.values().forEach(obj -> stdScmIdSet.add(obj.getLong("stdscm.boid")));
        }
        // 根据薪酬结构+薪酬标准表，找到薪酬标准表的版本
        Map<Long, Set<DynamicObject>> structAndBoidScmMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        // Fills both maps in place; they act as out-parameters shared by the offer path and the
        // non-offer path below.
        CandSetSalApplyMatchGradeHelper.queryAndTransToStdScmMap(salStructIdSet, stdScmIdSet, structAndBoidScmMap,
            scmBoidToVersionDynMap);
        // 根据入账信息的行政组织+业务场景，从定薪策略获取人力业务单元
        Map<Long, Long> adminAndStrategyOrgIdMap = getAdminOrgByCSStrategy(onBrdInfoDyList);
        LOGGER.info("[candbotp] OnBrdInfoPushToCandSetSalApplService buMap = {}", adminAndStrategyOrgIdMap);
        // 设置任职经历
        Map<Long, Long> onBrdInfoIdToDepEmpIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIdSet);
        // Candidates filled from an offer are collected and handed to matchStdTable together with
        // all applications.
        Set<Long> hasOfferCandidateIds = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        for (Map.Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {

            DynamicObject applyDyn  = entry.getValue();
            // Marks every processed application as produced by this conversion path.
            applyDyn.set("isbotp", true);
            DynamicObjectCollection personEnties = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if (CollectionUtils.isEmpty(personEnties)) {
                // 不太可能为空
                continue;
            }
            DynamicObject personEntry = personEnties.get(0);
            long candidateId = personEntry.getLong("candidate.id");
            // Every candidate on an application must have a gathered entity map and an onboarding
            // bill in it; later entities may be null and are then skipped by their fill methods.
            Map<String, DynamicObject> entityDynamicObjectMap = candIdRelEntityMap.get(candidateId);
            DynamicObject onBrdBill = entityDynamicObjectMap.get(HOM_ONBRDINFO_KEY);
            DynamicObject eduExpDy = entityDynamicObjectMap.get("hcf_caneduexp");
            DynamicObject candOcpQualDy = entityDynamicObjectMap.get("hcf_canocpqual");
            DynamicObject departmentTypeDy = entityDynamicObjectMap.get("haos_departmenttype");
            DynamicObject industryTypeDy = entityDynamicObjectMap.get("hbss_industrytype");

            personEntry.set(DEPARTMENTTYPE, departmentTypeDy);
            personEntry.set("industrytype", industryTypeDy);

            // 实际转正日期
            personEntry.set("realregulardate", DateUtils.setTransDate(onBrdBill));
            // 1.先设置员工任职id
            fillDepEmpId(onBrdBill, onBrdInfoIdToDepEmpIdMap, personEntry);
            // 2.再设置教育经历
            fillEduExpInfo(eduExpDy, personEntry);
            // 3.再设置从业资格
            fillCandOcpQualInfo(candOcpQualDy, personEntry);
            // 4.再设置托管人员信息
            CandidateSetSalApplyHelper.fillEscrowStaff(personEntry);

            // 5.部门为空时取入账信息的行政组织
            DynamicObject depemp = personEntry.getDynamicObject("department");
            // Runs after the escrow staff step, so the onboarding bill's admin org is used only
            // when no earlier step set a department.
            if(depemp == null){
                personEntry.set("department",onBrdBill.getDynamicObject("aadminorg"));
            }
            // 5.1 如果有offer，那就用offer里面的字段给人设置的内容
            DynamicObject candidateSetSalaryInfoDy = candidateSetSalaryInfoMap.get(candidateId);
            // With an offer, the continue below skips the strategy-based org, the version lookup
            // and the item building of the non-offer path.
            if (Objects.nonNull(candidateSetSalaryInfoDy)) {
                LOGGER.info("[candbotp] candidateSetSalaryInfoDy is not null...");
                // 设置组织
                fillOrgByOffer(candidateSetSalaryInfoDy, applyDyn);
                // 设置调薪原因
                fillSalaryAdjRsnByOffer(candidateSetSalaryInfoDy, applyDyn);
                // 设置薪酬结构和薪酬标准
                fillSalStructAndScmByOffer(candidateSetSalaryInfoDy, personEntry, scmBoidToVersionDynMap);
                // 设置国家
                fillCountryByOfferStruct(candidateSetSalaryInfoDy, applyDyn);
                // 设置定调薪记录项
                fillItemInfoByOffer(candidateSetSalaryInfoDy, personEntry);
                hasOfferCandidateIds.add(candidateId);
                continue;
            }
            // 5.2 如果没有offer，一段一段的去设置数据
            LOGGER.info("[candbotp] candidateSetSalaryInfoDy is null...");
            // 设置定薪策略定义的人力业务单元
            fillOrgByCSStrategy(adminAndStrategyOrgIdMap, onBrdBill, applyDyn);
            // 设置薪酬标准版本
            DynamicObject scmVidDyn =
                CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(personEntry, structAndBoidScmMap, scmBoidToVersionDynMap);
            // 设置定调薪记录项
            fillItemInfo(personEntry, scmVidDyn);
        }
        // 匹配标准表
        CandSetSalApplyMatchGradeHelper.matchStdTable(candSetSalApplyMap.values(), hasOfferCandidateIds);

        return candSetSalApplyMap;
    }

    /**
     * Reads only the first person row of each application and adds its ids to the given sets; zero
     * or null structure and version ids are treated as unset and skipped.
     */
    private static void colletIds(Map<Long, DynamicObject> candSetSalApplyMap, Set<Long> candidateIds,
        Set<Long> onBrdInfoIdSet, Set<Long> salStructIdSet, Set<Long> stdScmIdSet) {
        for (Map.Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {
            DynamicObject applyDyn = entry.getValue();
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            DynamicObject personDyn = personDyns.get(0);
            candidateIds.add(personDyn.getLong("candidate.id"));
            onBrdInfoIdSet.add(personDyn.getLong("onbrdinfo"));
            Long structId = personDyn.getLong("salarystructure.id");
            if (structId != null && structId != 0) {
                salStructIdSet.add(structId);
            }
            Long stcScmId = personDyn.getLong("stdscmvid.id");
            if (stcScmId != null && stcScmId != 0) {
                stdScmIdSet.add(stcScmId);
            }
        }
    }

    /**
     * Rebuilds the person's salary records from the standard version's entry rows that belong to
     * the applied salary structure. For example, with version rows for structures 5, 5 and 7 and
     * applied structure 5, two records are created, with seq 1 and 2. Each record runs from
     * setsalaryeffdt to the maximum end date.
     */
    private static void fillItemInfo(DynamicObject personEntry, DynamicObject stdScmVidDyn) {
        // The helper decides whether items may be added; when it refuses, the existing records
        // stay untouched.
        if (!CandidateSetSalApplyHelper.isCanAddItem(personEntry)) {
            return;
        }
        DynamicObject applySalStructDyn =  personEntry.getDynamicObject("salarystructure");
        Date setSalDate = personEntry.getDate("setsalaryeffdt");
        // Returning before the clear below keeps any existing records when no version was found.
        if (stdScmVidDyn == null) {
            LOGGER.info("[candbotp] fillItemInfo stdScmVidDyn is null...");
            return;
        }
        Long applySalStructId = applySalStructDyn.getLong("id");
        DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
        // Cleared first so repeated calls do not duplicate records.
        personRecordDys.clear();
        DynamicObjectCollection scmItemEntry = stdScmVidDyn.getDynamicObjectCollection("entryentity");
        int index = 0;
        for (DynamicObject itemDyn : scmItemEntry) {
            Long structId = itemDyn.getLong("salstructurent.id");
            // Long.equals compares values, so rows of other structures, or rows with no structure,
            // are skipped.
            if (!applySalStructId.equals(structId)) {
                continue;
            }
            DynamicObject emptyRecord = personRecordDys.addNew();
            ++index;
            emptyRecord.set("seq", index);
            emptyRecord.set("itembsled", CandidateSetSalApplyHelper.getMaxBsled());
            emptyRecord.set("itembsed", setSalDate);
            // 来源薪资项
            emptyRecord.set("standarditem", itemDyn.getDynamicObject("standarditem"));
            emptyRecord.set("matchedstdscmv", stdScmVidDyn);
        }
    }

    /**
     * Copies offer fields to the person row using the map, whose keys are offer fields and whose
     * values are person fields. It then looks up the standard version by the offer's table boid,
     * using the same boid as the inner key.
     */
    private static void fillSalStructAndScmByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject personEntry,
        Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        for (Map.Entry<String, String> entry1 : CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_PERSON_MAP
            .entrySet()) {
            personEntry.set(entry1.getValue(), candidateSetSalaryInfoDy.get(entry1.getKey()));
        }
        long stdScmBoid = candidateSetSalaryInfoDy.getLong("stdscm.boid");
        Map<Long, DynamicObject> sameBoidScmDyns = scmBoidToVersionDynMap.get(stdScmBoid);
        // When no versions are known for that boid, stdscmvid is left as the copy step set it.
        if (!MapUtils.isEmpty(sameBoidScmDyns)) {
            LOGGER.info("[candbotp] sameBoidScmDyns is not null...");
            personEntry.set("stdscmvid", sameBoidScmDyns.get(stdScmBoid));
        }
    }

    /**
     * Asks the HR strategy service, for each admin org boid of the onboarding bills, which HR
     * business unit applies. It returns a map from admin org to business unit, or null when there
     * are no orgs or no answer. Later answers for the same admin org overwrite earlier ones.
     */
    private static Map<Long, Long> getAdminOrgByCSStrategy(List<DynamicObject> onBrdInfoDyList) {
        // key 行政组织 value 人力业务单元
        Map<Long, Long> adminAndStrategyOrgIdMap = null;
        Set<Long> aAdminOrgIdSet =
            onBrdInfoDyList.stream().map(dy -> dy.getLong("aadminorg.boid")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(aAdminOrgIdSet)) {
            Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(aAdminOrgIdSet.size());
            for (Long aAdminOrgId : aAdminOrgIdSet) {
                // Every admin org is bound to the same single-element business type set.
                orgId2BusinessType.put(aAdminOrgId, Sets.newHashSet(new Long[] {107020L}));
            }
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType pram= {}", orgId2BusinessType);
            List<Map<String, Long>> result = (List<Map<String, Long>>)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService",
                "getHrBuByBusinessType", new Object[] {orgId2BusinessType, 1010L});
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType result= {}", result);
            if (!CollectionUtils.isEmpty(result)) {
                adminAndStrategyOrgIdMap = Maps.newHashMapWithExpectedSize(result.size());
                for (Map<String, Long> map : result) {
                    adminAndStrategyOrgIdMap.put(map.get("adminOrgId"), map.get("hrBuId"));
                }
            }
        }
        return adminAndStrategyOrgIdMap;
    }

    /**
     * Appends one salary record per offer record, sorted by seq and then by id so the order is
     * stable, and renumbers seq from 1. For example, records (seq 2, id 9), (seq 1, id 4) and (seq
     * 1, id 3) become ids 3, 4, 9 with seq 1, 2, 3.
     */
    private static void fillItemInfoByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject personEntry) {
        DynamicObjectCollection candidateRecords = candidateSetSalaryInfoDy.getDynamicObjectCollection("entryentity");
        List<DynamicObject> sortCandidateRecords = candidateRecords.stream().sorted(
            Comparator.comparing((DynamicObject dy) -> dy.getInt("seq")).thenComparing(dy -> dy.getLong("id")))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(sortCandidateRecords)) {
            // Records are appended to the existing collection; it is not cleared first.
            DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
            for (int i = 0; i < sortCandidateRecords.size(); i++) {
                DynamicObject candidateRecord = sortCandidateRecords.get(i);
                DynamicObject emptyRecord = personRecordDys.addNew();
                emptyRecord.set("seq", i + 1);
                for (java.util.Map.Entry<String, String> mapEntry : CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_MAP
                    .entrySet()) {
                    emptyRecord.set(mapEntry.getValue(), candidateRecord.get(mapEntry.getKey()));
                }
                emptyRecord.set("itembsled", CandidateSetSalApplyHelper.getMaxBsled());
                emptyRecord.set("itembsed", personEntry.getDate("setsalaryeffdt"));
                emptyRecord.set("isfromoffer", true);
                // The offer's stdscm object itself is stored as the matched version, not a version
                // resolved from scmBoidToVersionDynMap.
                emptyRecord.set("matchedstdscmv", candidateSetSalaryInfoDy.get("stdscm"));

            }
        }
    }

    /**
     * Takes the country from the offer's salary structure, so the offer must have a salary
     * structure.
     */
    private static void fillCountryByOfferStruct(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        DynamicObject salaryStructureDy = candidateSetSalaryInfoDy.getDynamicObject("salarystructure");
        DynamicObject countryDyFromSalaryStructure = salaryStructureDy.getDynamicObject("country");
        applyDyn.set("country", countryDyFromSalaryStructure);
    }

    /**
     * Stores salarytype as a reference to an adjustment reason by parsing it as a Long id; a
     * non-numeric value throws NumberFormatException.
     */
    private static void fillSalaryAdjRsnByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        LOGGER.info("kd/swc/hcdm/business/candidatesetsalaryappl/OnBrdInfoPushToCandSetSalApplService.salarytype{}", candidateSetSalaryInfoDy.getString("salarytype"));
        if (StringUtils.isNotEmpty(candidateSetSalaryInfoDy.getString("salarytype"))) {
            HRBaseServiceHelper salaryAdjustrsnServiceHelper = new HRBaseServiceHelper("hsbs_salaryadjustrsn");
            DynamicObject salaryadjustrsnDy = salaryAdjustrsnServiceHelper.generateEmptyDynamicObject();
            salaryadjustrsnDy.set("id", Long.valueOf(candidateSetSalaryInfoDy.getString("salarytype")));
            applyDyn.set("salaryadjrsn", salaryadjustrsnDy);
        }

    }

    /**
     * The application org is overwritten only when the offer carries a salary adjustment org.
     */
    private static void fillOrgByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        DynamicObject salaryAdjOrg = candidateSetSalaryInfoDy.getDynamicObject("salaryadjorg");
        if (Objects.nonNull(salaryAdjOrg)) {
            applyDyn.set("org", salaryAdjOrg);
        }
    }

    /**
     * With a null or empty strategy map, the org is left unchanged; otherwise the onboarding
     * bill's admin org boid selects the business unit.
     */
    private static void fillOrgByCSStrategy(Map<Long, Long> adminAndStrategyOrgIdMap, DynamicObject onBrdBill,
        DynamicObject applyDyn) {
        if (!(adminAndStrategyOrgIdMap == null || adminAndStrategyOrgIdMap.isEmpty())) {
            long aadminOrgId = (onBrdBill.getLong("aadminorg.boid"));
            Long buId = adminAndStrategyOrgIdMap.get(aadminOrgId);
            applyDyn.set("org", CandSetSalApplyMatchGradeHelper.buildDynWithId("bos_org", buId));
        }
    }

    /**
     * Copies qualification fields using the map; basedata target properties receive the source
     * object, and all others receive the raw value.
     */
    private static void fillCandOcpQualInfo(DynamicObject candOcpQualDy, DynamicObject personEntry) {
        if (Objects.nonNull(candOcpQualDy)) {
            for (java.util.Map.Entry<String, String> ocpQualMapEntry : CandidateSetSalaryApplInfoGatherService.CANOCPQUAL_MAP
                .entrySet()) {
                if (personEntry.getDynamicObjectType().getProperty(ocpQualMapEntry.getValue()) instanceof BasedataProp) {
                    personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.getDynamicObject(ocpQualMapEntry.getKey()));

                } else {
                    personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.get(ocpQualMapEntry.getKey()));
                }
            }
        }
    }

    /**
     * Copies education fields by target property kind. A basedata target gets the source object. A
     * multi-basedata target gets new rows appended, carrying only each source row's
     * fbasedataid_id. Any other target gets the raw value.
     */
    private static void fillEduExpInfo(DynamicObject eduExpDy, DynamicObject personEntry) {
        if (Objects.nonNull(eduExpDy)) {
            for (java.util.Map.Entry<String, String> eduExpMapEntry : CandidateSetSalaryApplInfoGatherService.CANEDUEXP_MAP
                .entrySet()) {
                DynamicProperty property = personEntry.getDynamicObjectType().getProperty(eduExpMapEntry.getValue());
                if (property instanceof BasedataProp) {
                    personEntry.set(eduExpMapEntry.getValue(), eduExpDy.getDynamicObject(eduExpMapEntry.getKey()));
                } else if(property instanceof MulBasedataProp) {
                    DynamicObjectCollection tempSchoolCharacters =
                        eduExpDy.getDynamicObjectCollection(eduExpMapEntry.getKey());
                    DynamicObjectCollection schoolTypeDys = personEntry.getDynamicObjectCollection(eduExpMapEntry.getValue());
                    // New rows are appended to the person's existing collection, and that same
                    // collection is set back whether or not anything was added.
                    if (!CollectionUtils.isEmpty(tempSchoolCharacters)) {
                        for (DynamicObject tempSchoolCharacter : tempSchoolCharacters) {
                            DynamicObject schoolTypeDy = schoolTypeDys.addNew();
                            schoolTypeDy.set("fbasedataid_id", tempSchoolCharacter.getLong("fbasedataid_id"));
                        }
                        personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                    } else {
                        personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                    }
                } else {
                    personEntry.set(eduExpMapEntry.getValue(), eduExpDy.get(eduExpMapEntry.getKey()));
                }
            }
        }
    }

    /**
     * Sets the employment reference only when enrollstatus is "3"; a missing or zero id from the
     * lookup, keyed by the person row's onbrdinfo, leaves depemp unchanged.
     */
    private static void fillDepEmpId(DynamicObject onBrdBill, Map<Long, Long> onBrdInfoIdToDepEmpIdMap,
        DynamicObject personEntry) {
        String enrollStatus = onBrdBill.getString("enrollstatus");
        if ("3".equals(enrollStatus)) {
            Long depEmpId = onBrdInfoIdToDepEmpIdMap.get(personEntry.getLong("onbrdinfo"));
            if (Objects.nonNull(depEmpId) && depEmpId != 0) {
                personEntry.set("depemp", CandSetSalApplyMatchGradeHelper.buildDynWithId("hrpi_depemp", depEmpId));
            }
        }
    }
}
