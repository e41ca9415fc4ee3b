/*
 * Turns approved adjustment-person rows into salary adjustment records plus related-person rows
 * and hands them to AdjFileApplicationService to cut record versions. It then writes each person's
 * sync status and a per-file sync log. asynDataToRelPersonWithId drives this batch by batch: it
 * loads persons, flattens them into detail rows through DetailFlatStructureService, groups the
 * rows by adjustment file, lets the extension plugin see the result, and saves inside a new
 * transaction. The status and log helpers serve both the success and the failure path. Each batch
 * stands alone, so a failing batch does not undo earlier ones.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSyncAdjFilePlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprSyncAdjFileExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.ApplyBillTypeEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * description: 生成定调薪档案及写入hcdm_decadjRelPerson表
 *
 */
public class DecAdjApprBillSynServiceHelper {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillSynServiceHelper.class);

    private final AdjFileApplicationService adjFileApplicationService = (AdjFileApplicationService) DomainFactory
            .getInstance(AdjFileApplicationService.class);

    private final SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

    /**
     * Proxy for the beforeSynDecRecord extension point, built once per helper with
     * DefaultDecAdjApprSyncAdjFilePlugin as its default instance.
     */
    private HRPluginProxy<IDecAdjApprSyncAdjFileExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(new DefaultDecAdjApprSyncAdjFilePlugin(),
            IDecAdjApprSyncAdjFileExtPlugin.class, IDecAdjApprSyncAdjFileExtPlugin.class.getName()
                    + "#beforeSynDecRecord", null);

    private DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();

    /**
     * Upper bound on persons loaded and saved per transaction; for 1,200 ids the loop runs three
     * batches of 500, 500 and 200.
     */
    private static final int BATCH_SIZE = 500;

    @Deprecated
    public static void asynDataToRelPerson(String event, DynamicObject decAdjApprBillArray, String operationCode,
                                           DynamicObject[] decAdjApprPerAll) {

    }

    /**
     * Synchronizes the given persons of one approval bill. The event id comes from beginEvent in
     * the caller and is passed to every batch's version save. An empty id list produces no batches
     * and writes nothing.
     */
    public void asynDataToRelPersonWithId(String event, DynamicObject decAdjApprBillArray, String operationCode,
                                          List<Long> adjApprPersonIdArray) {
        Long adjApprBillId = decAdjApprBillArray.getLong("id");
        String adjApprBillNumber = decAdjApprBillArray.getString("billno");
        // Read through the salaryadjrsn reference; this code later picks both the bill type for
        // the version save and the log's applybilltype.
        String attributionType = decAdjApprBillArray.getString("salaryadjrsn.attributiontype");
        logger.info("apprbilltask syn data start, synToRelPerson adjApprBillId={}, attributionType={}", adjApprBillId,
                attributionType);

        // 明细字段到定调薪记录字段的映射
        Map<String, String> adjDetailFieldToRecordFieldMap = AdjDetailFieldMappingHelper
                .getAdjDetailFieldToRecordField();

        SWCDataServiceHelper relPersonHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");

        List<List<Long>> partitionAdjApprPersonList = Lists.partition(adjApprPersonIdArray, BATCH_SIZE);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        for (List<Long> subAdjApprPersonIdList : partitionAdjApprPersonList) {
            // 定调薪档案人员列表
            DynamicObject[] array = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("adjapprbill", "=",
                    adjApprBillId), new QFilter("id", "in", subAdjApprPersonIdList)});
            ArrayList<DynamicObject> subAdjApprPersonList = Lists.newArrayList(array);

            // 需要同步的定调薪异动列表
            List<DecAdjSalaryEntity> decAdjSalaryEntityList = new ArrayList<>(10);

            // 扁平化后的详细结构
            List<DynamicObject> detailList = detailFlatStructureService.convertAdjPersonObjToFlatStructure(array);
            detailFlatStructureService.completeContrastPropValue(detailList, true);

            // 按照调薪档案进行分组
            Map<Long, List<DynamicObject>> fileDetailMap = detailList.stream()
                    .collect(Collectors.groupingBy((x) -> x.getLong("adjfile.id")));

            for (Map.Entry<Long, List<DynamicObject>> entry : fileDetailMap.entrySet()) {
                DecAdjSalaryEntity decAdjSalaryEntity = new DecAdjSalaryEntity();

                // 定调薪档案id
                decAdjSalaryEntity.setSalaryadjfileId(entry.getKey());

                List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = new ArrayList<>(
                        entry.getValue().size());

                // 循环明细转换
                for (DynamicObject detailRow : entry.getValue()) {
                    SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity =
                            new SalaryAdjRecordRelPersonDynEntity();

                    // 定调薪记录
                    DynamicObject salaryAdjRecordDyObj = recordHelper.generateEmptyDynamicObject();
                    // The record and the related-person row are filled from the same detail row
                    // with the same field map; only the extra fields set below differ.
                    detailFlatStructureService.convertDetailToRecord(adjDetailFieldToRecordFieldMap, detailRow,
                            salaryAdjRecordDyObj);

                    // 定调薪记录子表
                    DynamicObject decAdjLogDyObj = relPersonHelper.generateEmptyDynamicObject();
                    detailFlatStructureService.convertDetailToRecord(adjDetailFieldToRecordFieldMap, detailRow,
                            decAdjLogDyObj);

                    // 处理子表其他数据
                    handleRelPersonData(detailRow, decAdjLogDyObj);

                    // 处理定调薪记录其他数据
                    handleRelRecordData(decAdjApprBillArray, salaryAdjRecordDyObj);

                    salaryAdjRecordRelPersonDynEntity.setSalaryAdjRecord(salaryAdjRecordDyObj);
                    salaryAdjRecordRelPersonDynEntity.setRelpersonDyn(decAdjLogDyObj);

                    salaryAdjRecordRelPersonDynEntities.add(salaryAdjRecordRelPersonDynEntity);
                }

                // Every entity points back to the approval bill as its business id, and getByCode
                // maps the bill's attribution type code onto the bill type.
                decAdjSalaryEntity.setBussinessId(adjApprBillId);

                decAdjSalaryEntity.setBillType(AdjAttributionType.getByCode(attributionType));

                decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(salaryAdjRecordRelPersonDynEntities);

                decAdjSalaryEntityList.add(decAdjSalaryEntity);
            }
            boolean isSuccess = false;
            String errorMsg = "";

            // requiresNew gives each batch its own transaction, apart from any transaction on the
            // calling thread, so a rollback here touches only this batch.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {

                    // The plugin runs before the save and receives the same lists, so whatever the
                    // entities hold after it returns is what gets saved and logged.
                    beforeSynDecRecordExt(subAdjApprPersonList, decAdjSalaryEntityList);

                    Map<String, String> decResultMap = adjFileApplicationService.saveTimeVersionForBill(
                            decAdjSalaryEntityList, new DecAdjSalaryEvent(event));
                    // A non-empty result map means the version cut reported errors; throwing sends
                    // the batch into the failure path instead of marking its persons successful.
                    if (MapUtils.isNotEmpty(decResultMap)) {
                        logger.info("DecAdjApprBillSynServiceHelper.asynDataToRelPersonWithId decResultMap is error:{}",
                                JSON.toJSONString(decResultMap));
                        throw new KDBizException(ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                                "DecAdjRecordHRImportHelper_21", "swc-hcdm-business", new Object[0]));
                    }

                    // The success status and log are written inside the transaction. If either
                    // write throws, the rollback removes them and the finally block records the
                    // batch as failed.
                    updateAdjApprPersonSynStatus(subAdjApprPersonList, DecAdjSynStatusEnum.SUCCESS);
                    insertSyncAdjFileLog(adjApprBillId, adjApprBillNumber, decAdjSalaryEntityList, operationCode,
                            attributionType, YesOrNoEnum.YES.getCode(), errorMsg);
                    isSuccess = true;
                } catch (Exception ex) {
                    logger.error("apprbilltask syn data to relperson ", ex);

                    errorMsg = ex.toString();

                    // This only marks the handle; the rollback itself happens when
                    // try-with-resources closes it.
                    txHandle.markRollback();
                }
            } finally {
                // Runs after the transaction handle is closed, so the FAILED status and the
                // failure log are written outside the rolled-back transaction and survive it.
                // isSuccess also stays false when opening the transaction itself throws.
                if (!isSuccess) {
                    updateAdjApprPersonSynStatus(subAdjApprPersonList, DecAdjSynStatusEnum.FAILED);
                    insertSyncAdjFileLog(adjApprBillId, adjApprBillNumber, decAdjSalaryEntityList, operationCode,
                            attributionType, YesOrNoEnum.NO.getCode(), errorMsg);
                }
            }
        }

    }

    /**
     * 同步定调薪扩展处理
     */
    private void beforeSynDecRecordExt(List<DynamicObject> adjApprPersonList,
                                       List<DecAdjSalaryEntity> decAdjSalaryEntityList) {
        BeforeSynDecRecordEvent paramEvent = new BeforeSynDecRecordEvent(adjApprPersonList, decAdjSalaryEntityList);

        // The lambda returns null because beforeSynDecRecord is called only for its effect on the
        // event.
        hrPluginProxy.callReplaceIfPresent(proxy -> {
            proxy.beforeSynDecRecord(paramEvent);
            return null;
        });
    }

    /**
     * Sets synstatus on the already-loaded person objects and saves them in one update call;
     * called with SUCCESS inside the transaction and with FAILED after it.
     */
    private void updateAdjApprPersonSynStatus(List<DynamicObject> subAdjApprPersonList,
                                              DecAdjSynStatusEnum decAdjSynStatusEnum) {

        for (DynamicObject subAdjApprPerson : subAdjApprPersonList) {
            subAdjApprPerson.set("synstatus", decAdjSynStatusEnum.getCode());
        }

        adjApprPersonHelper.update(subAdjApprPersonList.toArray(new DynamicObject[subAdjApprPersonList.size()]));
    }

    private void insertSyncAdjFileLog(Long adjApprBillId, String adjApprBillNumber,
                                      List<DecAdjSalaryEntity> decAdjSalaryEntityList, String operation,
                                      String attributionType, String isSuccess, String errorMsg) {

        // 按档案id去重
        Map<Long, DecAdjSalaryEntity> decAdjSalaryEntityMap = decAdjSalaryEntityList.stream().collect(
                Collectors.toMap(DecAdjSalaryEntity::getSalaryadjfileId, Function.identity(), (o1, o2) -> o2));

        SWCDataServiceHelper syncAdjFileLogHelper = new SWCDataServiceHelper("hcdm_syncadjfilelog");

        DynamicObjectCollection syncAdjFileLogDyObjColl = new DynamicObjectCollection();
        DynamicObject syncAdjFileLogDyObj;

        for (Long adjFileId : decAdjSalaryEntityMap.keySet()) {
            syncAdjFileLogDyObj = syncAdjFileLogHelper.generateEmptyDynamicObject();

            syncAdjFileLogDyObj.set("applybillid", adjApprBillId);

            syncAdjFileLogDyObj.set("applbillnum", adjApprBillNumber);

            syncAdjFileLogDyObj.set("adjfile", adjFileId);

            syncAdjFileLogDyObj.set("operation", operation);

            // An attribution type that is neither DECATTRTYPE nor ADJATTRTYPE leaves applybilltype
            // unset.
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                syncAdjFileLogDyObj.set("applybilltype", ApplyBillTypeEnum.DEC.getCode());
            } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                syncAdjFileLogDyObj.set("applybilltype", ApplyBillTypeEnum.ADJ.getCode());
            }

            syncAdjFileLogDyObj.set("issuccess", isSuccess);

            // 对于错误信息超过255个字符进行截取（控制合理范围内）
            if (StringUtils.isNotEmpty(errorMsg) && errorMsg.length() > 255) {
                errorMsg = errorMsg.substring(0, 255);
            }

            syncAdjFileLogDyObj.set("errormsg", errorMsg);

            syncAdjFileLogDyObjColl.add(syncAdjFileLogDyObj);
        }

        syncAdjFileLogHelper.save(syncAdjFileLogDyObjColl);
    }

    /**
     * 处理定调薪记录子表的 国家、组织、任职
     */
    private void handleRelPersonData(DynamicObject adjApprPerson, DynamicObject decAdjLogDyObj) {
        // Country and org come from the flattened row's adjustment file, and depemp comes from its
        // depempent reference.
        decAdjLogDyObj.set("country", adjApprPerson.getLong("adjfile.country.id"));
        decAdjLogDyObj.set("org", adjApprPerson.getLong("adjfile.org.id"));
        decAdjLogDyObj.set("depemp", adjApprPerson.getLong("depempent.id"));
    }

    /**
     * 处理定调薪记录主表的 申请原因、创建者、数据来源
     */
    private void handleRelRecordData(DynamicObject decAdjApprBillArray, DynamicObject salaryAdjRecordDyObj) {

        // The bill's reason and creator objects are set on every record, so all records of one
        // bill share them.
        DynamicObject salaryAdjRsnDyObj = decAdjApprBillArray.getDynamicObject("salaryadjrsn");
        salaryAdjRecordDyObj.set("salaryadjrsn", salaryAdjRsnDyObj);

        // 数据来源 3-单据同步
        salaryAdjRecordDyObj.set("datasource", "3");

        // 创建者
        salaryAdjRecordDyObj.set("creator", decAdjApprBillArray.getDynamicObject("creator"));
    }
}
