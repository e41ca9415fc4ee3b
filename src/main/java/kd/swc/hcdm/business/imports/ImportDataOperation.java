/*
 * Saves imported rows in batches through the platform operation service and reports each row's
 * outcome back to the import logger. Rows are split into four groups: status C, plain save rows,
 * saveafteraudit rows, then status A. Each group runs as one batch, in that order. Every row is
 * keyed by its entity id in one map shared by all batches, and results are matched back to rows
 * through the primary keys the operation reports. The operateOption instance is reused for every
 * batch.
 */
package kd.swc.hcdm.business.imports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * ImportDataOperation
 *
 * @ClassName ImportDataOperation
 */
public class ImportDataOperation {
    private final static Log log = LogFactory.getLog(ImportDataOperation.class);
    private final static String SALARYADJFILE = "salaryadjfile";
    private final static String SALARYADJFILE_NUMBER = "salaryadjfile.number";
    private final static String SEPARATOR = "、";
    /**
     * Defaults to a fresh option; the two-argument constructor replaces it, and every batch run by
     * this instance then writes its variables into the same object.
     */
    private OperateOption operateOption = OperateOption.create();
    private String statusKey = "status";
    private static final String OP_FORMSAVE = "save";
    private static final String OP_SAVEAFTERAUDIT = "saveafteraudit";

    public ImportDataOperation(){}

    public ImportDataOperation(OperateOption operateOption, String statusKey) {
        this.operateOption = operateOption;
        this.statusKey = statusKey;
    }

    /**
     * 执行批量导入
     * @param mainEntityType
     * @param rowInfos
     * @param ctx
     * @param logger
     */
    public void executeImportData(MainEntityType mainEntityType, List<ImportRowEntity> rowInfos, ImportContext ctx, ImportLogger logger) {
        // 系统预校验后，将校验通过的数据进行一次/多次批量保存
        dealImportableData(rowInfos, mainEntityType, logger);
    }

    /**
     * 批量执行实体提交保存操作
     * @param opName
     * @param importDyList 导入动态对象
     * @param importRowEntityIdKeyMap importRowEntityMap
     * @param logger
     * @param status
     */
    public void batchExecuteOp(String opName, List<DynamicObject> importDyList, Map<Long, ImportRowEntity> importRowEntityIdKeyMap, ImportLogger logger, String status) {
        OperationResult operationResult;
        try {
            OperationServiceImpl opImpl = new OperationServiceImpl();
            // The status variable is written on every call, including null, so each batch passes
            // its own value rather than one left by an earlier batch.
            operateOption.setVariableValue("status", status);
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("currbizappid", "0VO5EV13=I9W");
            // All rows of the batch go in one call, so one operation result covers the whole batch
            // and is split back per row by pk id.
            operationResult = opImpl.localInvokeOperation(
                    opName, importDyList.toArray(new DynamicObject[0]), operateOption);
            batchDealOperationResult(operationResult, importRowEntityIdKeyMap, logger);
        } catch (Exception exc) {
            log.error("executeOp error, msg: ", exc);
            // Any exception, including one thrown while reading the result, is logged against
            // every row in the map, and that map holds the rows of all batches, not only this one.
            for (ImportRowEntity rowEntity : importRowEntityIdKeyMap.values()) {
                log(rowEntity.getRowIndex(), exc.getMessage(), logger);
            }
        }
    }

    /**
     * 处理导入数据
     * @param importableRowInfos
     * @param mainEntityType
     * @param logger
     */
    private void dealImportableData(List<ImportRowEntity> importableRowInfos, MainEntityType mainEntityType, ImportLogger logger) {
        // A null or empty row list ends the import without running any operation.
        if (CollectionUtils.isEmpty(importableRowInfos)) {
            return;
        }

        String currEntity = mainEntityType.getName();

        List<DynamicObject> needSaveList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
        Map<Long, ImportRowEntity> importRowEntityIdKeyMap = Maps.newHashMapWithExpectedSize(importableRowInfos.size());
        List<DynamicObject> newHisDys = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
        List<DynamicObject> needSaveWithStatusList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
        List<DynamicObject> needSaveWithStatusAList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
        for (ImportRowEntity importableRowInfo : importableRowInfos) {
            // Each row must carry an object of the main entity, because its id is the key that
            // ties operation results back to the row.
            DynamicObject currEntityDyObj = importableRowInfo.getEntityDyobj(currEntity);
            String operation = importableRowInfo.getOperation();
            String status = (String) importableRowInfo.getStoreMapValue("status");
            long currEntityDyId = currEntityDyObj.getLong("id");
            // A later row with the same id replaces the earlier one in the map, so results for
            // that id go only to the later row.
            importRowEntityIdKeyMap.put(currEntityDyId, importableRowInfo);
            // Status takes precedence over operation: rows with status A or C are grouped by
            // status alone, and only the remaining rows are split by their operation.
            if (SWCStringUtils.equals(status, "A")) {
                needSaveWithStatusAList.add(currEntityDyObj);
            } else if (SWCStringUtils.equals(status, "C")){
                needSaveWithStatusList.add(currEntityDyObj);
            } else {
                // Any operation other than save, including null, sends the row to the
                // saveafteraudit batch.
                if (SWCStringUtils.equals(operation, OP_FORMSAVE)) {
                    // 原有修改操作要继续执行
                    needSaveList.add(currEntityDyObj);
                } else {
                    newHisDys.add(currEntityDyObj);
                }
            }
        }
        log.info("importRowEntityIdKeyMap size is {}, keyset is {}", importRowEntityIdKeyMap.size(), SerializationUtils.toJsonString(importRowEntityIdKeyMap.keySet()));
        // Each batch runs even when an earlier one failed, because batchExecuteOp catches its own
        // errors.
        if (CollectionUtils.isNotEmpty(needSaveWithStatusList)) {
            log.info("needSaveWithStatusList size is {}", needSaveWithStatusList.size());
            // Only the status C batch passes a status variable; the other three batches pass null,
            // the status A rows included.
            batchExecuteOp(OP_FORMSAVE, needSaveWithStatusList, importRowEntityIdKeyMap, logger, "C");
        }
        if (CollectionUtils.isNotEmpty(needSaveList)) {
            log.info("needSaveList size is {}", needSaveList.size());
            batchExecuteOp(OP_FORMSAVE, needSaveList, importRowEntityIdKeyMap, logger, null);
        }

        if (CollectionUtils.isNotEmpty(newHisDys)) {
            log.info("newHisDys size is {}", newHisDys.size());
            batchExecuteOp(OP_SAVEAFTERAUDIT, newHisDys, importRowEntityIdKeyMap, logger, null);
        }
        if (CollectionUtils.isNotEmpty(needSaveWithStatusAList)) {
            log.info("needSaveWithStatusAList size is {}", needSaveWithStatusAList.size());
            batchExecuteOp(OP_FORMSAVE, needSaveWithStatusAList, importRowEntityIdKeyMap, logger, null);
        }
    }

    /**
     * 批量处理opResult返回结果
     * @param operationResult
     * @param importRowEntityIdKeyMap
     * @param logger
     */
    private static void batchDealOperationResult(OperationResult operationResult, Map<Long, ImportRowEntity> importRowEntityIdKeyMap, ImportLogger logger) {
        log.info("operationResult isSuccess:{}", operationResult.isSuccess());

        // Successful pks are read even when isSuccess is false, so a partly failed batch still
        // records its successful rows.
        List<Object> successPkIds = operationResult.getSuccessPkIds();

        log.info("importRowEntityIdKeyMap keyset is {}", SerializationUtils.toJsonString(importRowEntityIdKeyMap.keySet()));

        if (null != successPkIds && successPkIds.size() > 0) {
            //batch deal success, set logger.setDelRows
            List<int[]> delRows = logger.getDelRows();
            log.info("operationResult success: delRows size is {}, delRows is {}", delRows.size(), SerializationUtils.toJsonString(delRows));
            log.info("successPkIds is {}", SerializationUtils.toJsonString(successPkIds));

            for (Object pkIdObj : successPkIds) {
                // The pk is turned into text and parsed, so numeric and string pk values both
                // reach the Long key; pks not in the map are ignored.
                ImportRowEntity rowEntity = importRowEntityIdKeyMap.get(Long.valueOf(String.valueOf(pkIdObj)));
                if (rowEntity != null) {
                    // Each successful row adds its start and end row index to the logger's del
                    // rows list, and the list is set back on the logger after each addition.
                    delRows.add(new int[]{rowEntity.getRowIndex(), rowEntity.getEndRowIndex()});
                    logger.setDelRows(delRows);
                }
            }
        }

        if (!operationResult.isSuccess()) {
            // batch deal fail, log or fail logger
            List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();

            for (IOperateInfo operateInfo : operateInfos) {
                // Each error or validation message goes to the row its pk maps to; messages whose
                // pk is not in the map are not logged here.
                ImportRowEntity rowEntity = importRowEntityIdKeyMap.get(Long.valueOf(String.valueOf(operateInfo.getPkValue())));
                if (rowEntity != null) {
                    log(rowEntity.getRowIndex(), operateInfo.getMessage(), logger);
                }
            }

            String msg = operationResult.getMessage();
            log.info("operationResult false msg is {}", msg);
            // When the failure carries no per-row info but does have a message, that message is
            // logged against every row in the map.
            if (CollectionUtils.isEmpty(operateInfos) && StringUtils.isNotEmpty(msg)) {
                for (ImportRowEntity rowEntity1 : importRowEntityIdKeyMap.values()){
                    log(rowEntity1.getRowIndex(), operationResult.getMessage(), logger);
                }
            }
        }

    }

    public static void log(int rowIndex, String errorMsg, ImportLogger logger) {
        Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();

        // Messages for one row accumulate: if the cache already holds a list for rowIndex, the new
        // message is appended and the cache is set back on the logger.
        if (logCache.get(rowIndex) != null) {
            logCache.get(rowIndex).add(new ImportLogger.ImportLog(errorMsg));
            logger.setLogCache(logCache);
        } else {
            // The first message for a row goes through logger.log and marks that row as failed.
            logger.log(rowIndex, errorMsg).fail();
        }
    }
}
