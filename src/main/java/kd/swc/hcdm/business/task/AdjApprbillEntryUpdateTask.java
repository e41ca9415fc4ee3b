/*
 * Migrates salary-adjustment approval bills from the old detail-entry layout into separate
 * adjustment-person records, each with its own entry rows, and runs once as a scheduled task.
 * execute collects the bills that still have an old entry with no counterpart in the new
 * person-entry table, then hands the ids to batchHandleData in batches. Each batch loads bills,
 * files and related data in bulk, genePersonInfo builds one person per distinct adjustment file on
 * a bill, and assemblePersonEntry copies the file's old entry rows under that person. All lookup
 * maps are built per batch and passed down read-only.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定时任务,读取老数据分录，存储到新的调薪人员分录中
 *
 */
public class AdjApprbillEntryUpdateTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(AdjApprbillEntryUpdateTask.class);

    //每次批次查询的条数
    private static int BATCH_SIZE = 500;
    //调薪审批单
    private SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
    //调薪档案
    private SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
    //调薪人员
    private SWCDataServiceHelper adjPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");
    //薪酬标准表
    private SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
    //调薪确认人员
    private SWCDataServiceHelper adjConfirmService = new SWCDataServiceHelper("hcdm_adjconfirmperson");

    /**
     * Metadata of the person entity. assembleFourPersonInfo reads each field's property type from
     * it to decide how the contrast value is cast and stored.
     */
    MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_adjapprperson");
    /**
     * Maps a person field name to the id of the contrast property config whose value fills that
     * field. It is used both to request contrast values and to read them back.
     */
    Map<String, Long> comparaConCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
    /**
     * Person fields filled from contrast values. getContrastPropValueMap requests configs for
     * exactly these names and assembleFourPersonInfo writes them, so a name added here also needs
     * an entry in comparaConCfg.
     */
    private static String personProperty = "job,position,stdposition,joblevel,jobgrade,laborreltype,laborrelstatus,jobscm,jobseq,jobfamily,jobclass," +
            "projectteam,postype,departmenttype,admindivision,workplace,industrytype,operationequal,eocpquallevel,protitle,protitlelevel,protitletype," +
            "pocpquallevel,ocpqual,schooltype,diploma,religion,nationality";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.debug("AdjApprbillEntryUpdateTask begin");

        //获取满足条件的调薪审批单id
        Set<Long> appBillIds = getAppBillIds();
        // With no pending bills nothing is migrated, but the job is still disabled below.
        if (CollectionUtils.isNotEmpty(appBillIds)) {
            logger.info("query total apprbill number is:{}", appBillIds.size());
            List<Long> appBillList = new ArrayList<>(appBillIds);
            // ListUtils.partition yields consecutive sublists of at most BATCH_SIZE ids. For 1203
            // ids that gives batches of 500, 500 and 203, each handled in its own transaction.
            ListUtils.partition(appBillList, BATCH_SIZE).forEach(this::batchHandleData);
        }

        // taskId comes from AbstractTask. Disabling the job after all batches makes the migration
        // run only once, even when some batches were rolled back.
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId()); // 将任务状态更新为停用
        logger.debug("AdjApprbillEntryUpdateTask ended");
    }

    /**
     * Migrates one batch of bill ids inside a new transaction. Any exception marks the batch for
     * rollback and is only logged, so a failed batch leaves its bills unchanged while the
     * remaining batches still run.
     */
    private void batchHandleData(List<Long> appBillList) {
        if (CollectionUtils.isEmpty(appBillList)) {
            return;
        }
        // requiresNew keeps each batch independent of any outer transaction, so one batch's
        // rollback cannot undo another batch's saved work.
        TXHandle tx = TX.requiresNew();
        try {
            //获取调薪审批单
            DynamicObject[] billDyns = adjBillService.loadDynamicObjectArray(appBillList.toArray());
            logger.info("batchHandleData billDyns size:", billDyns.length);
            List<DynamicObject> allObjList = new ArrayList<>(BATCH_SIZE);
            Map<Long, Map<Long, List<DynamicObject>>> billFileToItemMap = Maps.newHashMapWithExpectedSize(BATCH_SIZE);
            int personNum = 0;
            Map<Date, Set<Long>> bsedFileIds = new HashMap<>(billDyns.length);
            // Entries of each bill are grouped by adjustment file, and every group becomes one
            // person record, so personNum counts groups, not entries. Example: bill A with entries
            // for files 1, 1 and 2, plus bill B with one entry for file 1, gives personNum 3.
            for (DynamicObject dyObj : billDyns) {
                // Fixed ids are written onto every migrated bill and persisted by the bill update
                // at the end of the batch.
                dyObj.set("adjfieldcfg", 1652969141403021312L);
                dyObj.set("country", 1000001L);
                //分录数据
                DynamicObjectCollection adjApprDetailEntCols = dyObj.getDynamicObjectCollection("adjapprdetailent");
                //按照调薪档案分组
                List<DynamicObject> subList = adjApprDetailEntCols.stream().collect(Collectors.toList());
                Map<Long, List<DynamicObject>> fieldToItemMap = subList.stream().collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
                int size = fieldToItemMap.size();
                personNum += size;
                billFileToItemMap.put(dyObj.getLong("id"), fieldToItemMap);
                allObjList.addAll(subList);

                // Bills without an effective date add no file ids here. No contrast values are
                // fetched for them, so their persons get only the file-derived fields.
                Date effectiveDate = dyObj.getDate("effectivedate");
                if (effectiveDate != null) {
                    Set<Long> fileIds = bsedFileIds.computeIfAbsent(effectiveDate, val -> new HashSet<>(16));
                    fileIds.addAll(fieldToItemMap.keySet());
                }
            }
            logger.info("batch handle personNum:{}", personNum);
            logger.info("batch handle allObjList number:{}", allObjList.size());
            // Regroups the whole batch's entries by file, so a file appearing on several bills is
            // loaded only once.
            Map<Long, List<DynamicObject>> fieldToItemMap = allObjList.stream().
                    collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
            //获取调薪档案
            DynamicObject[] fileDyns = fileService.loadDynamicObjectArray(fieldToItemMap.keySet().toArray());
            // The merge function keeps the first object on duplicate ids, which stops toMap from
            // throwing IllegalStateException.
            Map<Long, DynamicObject> idToFileMap = Arrays.stream(fileDyns).
                    collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));
            Map<Long, DynamicObject> idToBillMap = Arrays.stream(billDyns).
                    collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));

            //匹配薪酬标准表参数
            List<MatchStdTableWithAdjFileParam> matchParams = Lists.newArrayListWithExpectedSize(10);
            // Every match parameter uses today's date with the time part removed, not the bill's
            // effective date.
            Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
            // One parameter is built per entry row. Rows that share a file and a standard item
            // give parameters with the same values, and distinct below drops those that compare
            // equal.
            for (Map.Entry<Long, Map<Long, List<DynamicObject>>> billEntry : billFileToItemMap.entrySet()) {
                for (Map.Entry<Long, List<DynamicObject>> fileToItemEntry : billEntry.getValue().entrySet()) {
                    for (DynamicObject itemRow : fileToItemEntry.getValue()) {
                        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                        matchParams.add(param);
                        param.setAdjFileId(fileToItemEntry.getKey());
                        param.setStdItemId(itemRow.getLong("standarditem.id"));
                        param.setBsed(defaultBsed);
                    }
                }
            }
            matchParams = matchParams.stream().distinct().collect(Collectors.toList());
            //去重获取员工id，然后取合同工作地
            Set<Long> employeeIds = new HashSet<>(BATCH_SIZE);
            // Employee ids are gathered across all bills of the batch and deduplicated by the set,
            // so the workplace, entry-date and regularisation-date lookups each run once per
            // batch.
            for (Map.Entry<Long, List<DynamicObject>> subEntry : fieldToItemMap.entrySet()) {
                subEntry.getValue().stream().filter(obj -> ObjectUtils.isNotEmpty(obj.get("adjfile.employee")))
                        .forEach(obj -> employeeIds.add(obj.getLong("adjfile.employee.id")));
            }
            //合同工作地
            logger.info("employeeIds is:{}", JSON.toJSONString(employeeIds));
            // These three maps are keyed by employee id, and genePersonInfo reads them with the
            // file's employee.id.
            Map<Long, DynamicObject> empToWorkPlaceMap = DecAdjApprGridHelper.getContractWorkPlace(employeeIds);
            logger.info("empToWorkPlaceMap size is:{}", empToWorkPlaceMap.size());
            //获取入职日期和转正日期
            Map<Long, DynamicObject> entryDateMap = DecAdjApprGridHelper.getEntryDateByEmp(employeeIds);
            Map<Long, DynamicObject> realregulardateMap = DecAdjApprGridHelper.getRealRegularDateByEmp(employeeIds);
            //匹配薪酬标准表
            AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            // The result is keyed by adjustment file id, then by standard item id.
            // getFrequencyByStdTable, getMatchMap and assemblePersonEntry all read it in that
            // shape.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap = adjApprovalApplicationService.batchMatchStdTable(matchParams);
            logger.info("stdMatchResultMap:{}", JSON.toJSONString(stdMatchResultMap));
            // Frequencies are derived from the match results, so they must be computed after
            // batchMatchStdTable.
            Map<Long, Map<Long, Object>> fileToFreMap = getFrequencyByStdTable(stdMatchResultMap);
            //获取比对值
            Map<Long, Map<Date, Map<Long, Object>>> contrastPropValueMap = getContrastPropValueMap(bsedFileIds);
            //处理薪酬体系相关数据
            Map<Long, List<AddFileReturnData>> exctMap = getExcessControl(fileDyns);
            //获取调薪确认表人员信息
            Map<Long, List<DynamicObject>> billToConMap = getAdjConFirmRecord(appBillList);
            //处理调薪人员数据
            List<DynamicObject> savePersonList = new ArrayList<>(BATCH_SIZE);
            //获取金额
            Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap = getStdAmount(allObjList);
            // All lookups must be complete before this call, because genePersonInfo only reads
            // them. It fills savePersonList, which is saved before the bills are updated, all
            // inside this batch's transaction.
            genePersonInfo(billFileToItemMap, personNum, idToFileMap, idToBillMap, empToWorkPlaceMap,
                    entryDateMap, realregulardateMap, stdMatchResultMap, fileToFreMap, contrastPropValueMap,
                    exctMap, billToConMap, savePersonList, stdAmountMap);
            adjPersonService.save(savePersonList.toArray(new DynamicObject[0]));
            //更新调薪审批单
            adjBillService.update(billDyns);
        } catch (Exception ex) {
            // markRollback makes close roll back instead of commit. The exception is not rethrown,
            // so execute carries on with the next batch.
            tx.markRollback();
            logger.error("AdjApprbillUpdateTask error: ", ex);
        } finally {
            // close runs on both paths: it commits after success and rolls back after
            // markRollback.
            tx.close();
        }
    }

    /**
     * 生成人员信息
     */
    private void genePersonInfo(Map<Long, Map<Long, List<DynamicObject>>> billFileToItemMap, int personNum,
                                Map<Long, DynamicObject> idToFileMap, Map<Long, DynamicObject> idToBillMap,
                                Map<Long, DynamicObject> empToWorkPlaceMap, Map<Long, DynamicObject> entryDateMap,
                                Map<Long, DynamicObject> realregulardateMap,
                                Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap,
                                Map<Long, Map<Long, Object>> fileToFreMap, Map<Long,
            Map<Date, Map<Long, Object>>> contrastPropValueMap,
                                Map<Long, List<AddFileReturnData>> exctMap,
                                Map<Long, List<DynamicObject>> billToConMap,
                                List<DynamicObject> savePersonList, Map<StdAmountQueryParam,
            StdAmountQueryResult> stdAmountMap) {
        // Ids for all persons of the batch are generated in one call. personNum was counted from
        // this same billFileToItemMap, so the array length equals the number of inner iterations
        // and personIndex never runs past it.
        long[] personIds = ORM.create().genLongIds("hcdm_adjapprperson", personNum);
        int personIndex = 0;
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> subList : billFileToItemMap.entrySet()) {
            long billId = subList.getKey();
            DynamicObject billObj = idToBillMap.get(billId);
            Date effectiveDate = billObj.getDate("effectivedate");
            Map<Long, List<DynamicObject>> fileToItemMap = subList.getValue();
            // The bill's confirmation records are regrouped by file. conMap stays null when the
            // bill has none, and setComAndSynStatus treats that like an empty map.
            List<DynamicObject> confirmList = billToConMap.get(billId);
            Map<Long, List<DynamicObject>> conMap = null;
            if (CollectionUtils.isNotEmpty(confirmList)) {
                conMap = confirmList.stream().collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
            }

            for (Map.Entry<Long, List<DynamicObject>> ssubList : fileToItemMap.entrySet()) {
                long adjfileId = ssubList.getKey();
                // This is null when the file has no match results. assemblePersonEntry checks it
                // with MapUtils.isNotEmpty before use.
                Map<Long, SalaryStdMatchResultNew> matchMap = getMatchMap(adjfileId, stdMatchResultMap);
                Map<Long, Object> itemToFreMap = fileToFreMap.get(adjfileId);
                List<AddFileReturnData> exctList = exctMap.get(adjfileId);
                List<DynamicObject> itemList = ssubList.getValue();
                DynamicObject adjFile = idToFileMap.get(adjfileId);
                Long aLong = adjFile.getLong("person.id");
                Long employeeId = adjFile.getLong("employee.id");
                DynamicObject personObj = adjPersonService.generateEmptyDynamicObject();
                personObj.set("id", personIds[personIndex++]);
                personObj.set("adjapprbill", billId);
                //约定工作地
                DynamicObject workPlace = empToWorkPlaceMap.get(employeeId);
                if (ObjectUtils.isNotEmpty(workPlace)) {
                    personObj.set("agreedlocation", workPlace.get("agreedlocation"));
                }
                //入职日期
                if (MapUtils.isNotEmpty(entryDateMap) && ObjectUtils.isNotEmpty(entryDateMap.get(employeeId))) {
                    // The entry date is set only when a record exists for the employee. A record
                    // without a start date writes a blank string instead of a date.
                    DynamicObject dyObj = entryDateMap.get(employeeId);
                    personObj.set("entrydate", (dyObj.getDate("startdate") == null) ? " " : dyObj.getDate("startdate"));
                }
                //转正日期
                if (MapUtils.isNotEmpty(realregulardateMap) && ObjectUtils.isNotEmpty(realregulardateMap.get(employeeId))) {
                    // The same rule applies to the regularisation date: it is set only when a
                    // record exists, and blank when that record has no date.
                    DynamicObject dyObj = realregulardateMap.get(employeeId);
                    personObj.set("realregulardate", (dyObj.getDate("realregulardate") == null) ? " " : dyObj.getDate("realregulardate"));
                }

                // Contrast values are picked for the bill's own effective date, matching the dates
                // requested through bsedFileIds. If the bill has no date, or the file has no
                // values for that date, null is passed and the contrast-derived fields are
                // skipped.
                Map<Date, Map<Long, Object>> dateMapMap = contrastPropValueMap.get(adjfileId);
                if (dateMapMap != null && dateMapMap.get(effectiveDate) != null) {
                    logger.info("AdjApprbillUpdateTask adjFileId:{}," + "conPropValMap:{},matchMap:{}",
                            adjfileId, JSON.toJSONString(dateMapMap.get(effectiveDate)), JSON.toJSONString(matchMap));
                    assemblePerson(personObj, adjFile, dateMapMap.get(effectiveDate));
                } else {
                    assemblePerson(personObj, adjFile, null);
                }
                //设置确认和同步状态
                setComAndSynStatus(billObj, conMap, adjfileId, personObj);
                // Each old entry row of this file on this bill becomes one entry of the person.
                // The match map, frequencies and excess-control records used are those resolved
                // for this file.
                assemblePersonEntry(itemToFreMap, personObj, itemList, billObj, matchMap, exctList, stdAmountMap);
                savePersonList.add(personObj);
            }
        }
    }

    /**
     * Resolves salary-scheme data for each adjustment file and groups the returned records by file
     * id. A file with no record is absent from the map, and assemblePersonEntry then leaves excess
     * control empty. An empty map is returned when nothing is found.
     */
    private Map<Long, List<AddFileReturnData>> getExcessControl(DynamicObject[] fileDyns) {
        //薪酬体系信息
        Map<Long, List<AddFileReturnData>> exctMap = Maps.newHashMapWithExpectedSize(8);
        Map<Object, DynamicObject> fileObjMap = Arrays.stream(fileDyns).
                collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));
        List<AddFileReturnData> exctList = getAddAdjFileReturnDataOld(fileObjMap);
        if (CollectionUtils.isNotEmpty(exctList)) {
            exctMap = exctList.stream().collect(Collectors.groupingBy(AddFileReturnData::getAdjFileId));
        }
        return exctMap;
    }

    /**
     * 获取调薪档案关联薪酬体系信息
     */
    private static List<AddFileReturnData> getAddAdjFileReturnDataOld(Map<Object, DynamicObject> fileObjMap) {
        // Builds file id -> (stdscm.sourcevid -> salary-structure ids). Each file object
        // contributes one scheme id and one structure id, so every inner map has a single key
        // whose set holds a single id.
        Map<Long, Map<Long, Set<Long>>> adjFileMap = new HashMap<>(16);
        for (Map.Entry<Object, DynamicObject> fileObjEntry : fileObjMap.entrySet()) {
            DynamicObject fileObjEntryValue = fileObjEntry.getValue();
            Long adjFileId = fileObjEntryValue.getLong("id");
            Long stdScmVId = fileObjEntryValue.getLong("stdscm.sourcevid");
            Long salayStrucId = fileObjEntryValue.getLong("salaystructure.id");
            Map<Long, Set<Long>> idStcIdMap = adjFileMap.computeIfAbsent(adjFileId, o -> new HashMap<>(16));
            Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, o -> Sets.newHashSet());
            salayStrucIdSet.add(salayStrucId);
        }
        return getStdScmEntryDataByAdjFileDataOld(adjFileMap);
    }

    /**
     * Returns one or more records per file and scheme. Structures from all files are merged per
     * scheme, so each scheme is queried in a single call. A scheme with no entries yields one
     * record carrying the file's structure id and no item; otherwise one record is kept per scheme
     * entry whose structure belongs to the file. Example: file 10 with scheme 7 and structure 3,
     * where scheme 7 has entries for structures 3 and 4, yields only the structure-3 record.
     */
    private static List<AddFileReturnData> getStdScmEntryDataByAdjFileDataOld(Map<Long, Map<Long, Set<Long>>> adjFileMap) {
        Map<Long, Set<Long>> newStcToStrucMap = new HashMap<>(16);
        adjFileMap.values().stream().forEach(item -> item.keySet().stream().forEach(key -> {
            Set<Long> salayStrucIdSet = newStcToStrucMap.computeIfAbsent(key, o -> Sets.newHashSet());
            salayStrucIdSet.addAll(item.get(key));
            newStcToStrucMap.put(key, salayStrucIdSet);
        }));

        Map<Long, List<DynamicObject>> stdScmMap = SalaryStandardScmHelper.queryStdScmByIds(newStcToStrucMap);
        List<AddFileReturnData> addFileReturnDataList = new ArrayList<>(10);
        AddFileReturnData addFileReturnData = null;
        Iterator<Map.Entry<Long, Map<Long, Set<Long>>>> adjFileIterator = adjFileMap.entrySet().iterator();
        while (adjFileIterator.hasNext()) {
            Map.Entry<Long, Map<Long, Set<Long>>> adjFileIteratorEntry = adjFileIterator.next();
            Long adjFileVId = adjFileIteratorEntry.getKey();
            Map<Long, Set<Long>> adjFileIteratorEntryValue = adjFileIteratorEntry.getValue();
            for (Map.Entry<Long, Set<Long>> entry : adjFileIteratorEntryValue.entrySet()) {
                Long stdScmId = entry.getKey();
                Set<Long> salStructureIdSet = adjFileIteratorEntryValue.get(stdScmId);
                List<DynamicObject> stdScmDyObjList = stdScmMap.get(stdScmId);
                if (CollectionUtils.isEmpty(stdScmDyObjList)) {
                    addFileReturnData = new AddFileReturnData();
                    // The file id is stored both as the file id and as the file version id.
                    addFileReturnData.setAdjFileId(adjFileVId);
                    addFileReturnData.setAdjFileVId(adjFileVId);
                    addFileReturnData.setStdScmVersionId(stdScmId);
                    if (CollectionUtils.isEmpty(salStructureIdSet)) {
                        addFileReturnData.setSalayStructureId(null);
                    } else {
                        // The set holds one structure id per file here, so findFirst takes that
                        // id.
                        addFileReturnData.setSalayStructureId(salStructureIdSet.stream().findFirst().get());
                    }
                    addFileReturnDataList.add(addFileReturnData);
                    continue;
                }
                for (DynamicObject stdScmEntry : stdScmDyObjList) {
                    addFileReturnData = new AddFileReturnData();
                    addFileReturnData.setAdjFileId(adjFileVId);
                    addFileReturnData.setAdjFileVId(adjFileVId);
                    addFileReturnData.setStdScmVersionId(stdScmId);

                    addFileReturnData.setisMatchGradeRank(stdScmEntry.getString("ismatchgraderank"));
                    addFileReturnData.setMatchStrategy(stdScmEntry.getString("matchstrategy"));

                    long salStructurEntId = stdScmEntry.getLong("salstructurent.id");
                    addFileReturnData.setSalayStructureId(salStructurEntId);
                    addFileReturnData.setStandardItemId(stdScmEntry.getLong("standarditem.id"));
                    // A null excess control leaves the record's default value in place.
                    if (stdScmEntry.getString("excesscontrol") != null) {
                        addFileReturnData.setExcessControl(stdScmEntry.getString("excesscontrol"));
                    }
                    // Records for scheme entries of other structures are built but not added to
                    // the result.
                    if (salStructureIdSet.contains(salStructurEntId)) {
                        addFileReturnDataList.add(addFileReturnData);
                    }
                }
            }
        }
        return addFileReturnDataList;
    }

    /**
     * Bills in status "C" default to confirmed and synced ("1"). That is reset to "0" for both
     * when the file's first confirmation record on the bill has confirmstatus "0". Bills in any
     * other status always get "0" for both.
     */
    private void setComAndSynStatus(DynamicObject billObj, Map<Long, List<DynamicObject>> conMap,
                                    long adjfileId, DynamicObject personObj) {
        //审批通过默认确认、同步
        if (billObj.getString("billstatus").equals("C")) {
            personObj.set("confirmstatus", "1");
            personObj.set("synstatus", "1");
            // Only the first confirmation record of the file is consulted; any further records for
            // the same file are ignored.
            if (MapUtils.isNotEmpty(conMap) && CollectionUtils.isNotEmpty(conMap.get(adjfileId))) {
                DynamicObject confirm = conMap.get(adjfileId).get(0);
                String confirmstatus = confirm.getString("confirmstatus");
                if (StringUtils.isNotBlank(confirmstatus) && confirmstatus.equals("0")) {
                    personObj.set("confirmstatus", "0");
                    personObj.set("synstatus", "0");
                }
            }
        } else {
            personObj.set("confirmstatus", "0");
            personObj.set("synstatus", "0");
        }
    }

    /**
     * 获取调薪档案的薪酬标准表匹配结果
     */
    private static Map<Long, SalaryStdMatchResultNew> getMatchMap(long adjfileId,
                                                                  Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap) {
        // Returns null for a non-positive file id or an empty result map, so callers must accept a
        // null match map.
        if (adjfileId > 0 && (!MapUtils.isEmpty(stdMatchResultMap))) {
            return stdMatchResultMap.get(adjfileId);
        }
        return null;
    }

    /**
     * Builds one new entry per old entry row and appends it to the person's entryentity
     * collection. Most fields are copied one to one, and the old standard fills both the pre- and
     * post-adjustment standard. Percentages are rescaled, frequency may fall back to the matched
     * table, and range data and standard amount come from the batch lookups.
     */
    private void assemblePersonEntry(Map<Long, Object> itemToFreMap, DynamicObject personObj,
                                     List<DynamicObject> itemList, DynamicObject billObj,
                                     Map<Long, SalaryStdMatchResultNew> matchMap,
                                     List<AddFileReturnData> exctList, Map<StdAmountQueryParam,
            StdAmountQueryResult> stdAmountMap) {
        DynamicObjectCollection personEntryCollect = personObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject obj : itemList) {
            DynamicObject itemObj = adjPersonService.generateEmptyEntryDynamicObject("entryentity");
            // The new entry keeps the old entry's id, so old and new rows share an entry id. The
            // not-exists check in getAppBillIds compares rows on fentryid.
            itemObj.set("id", obj.getLong("id"));
            long standarditemid = obj.getLong("standarditem.id");
            itemObj.set("seq", obj.get("seq"));
            itemObj.set("standarditem", obj.get("standarditem"));
            itemObj.set("salarystd", obj.get("salarystdhis"));
            itemObj.set("presalarystd", obj.get("salarystdhis"));
            itemObj.set("pregrade", obj.get("pregradeid"));
            itemObj.set("prerank", obj.get("prerankid"));
            itemObj.set("presalary", obj.get("currentsalary"));
            itemObj.set("precurrency", obj.get("currentcurrency"));

            //调薪前系数所占薪酬标准表比例(%)
            BigDecimal presalarypercent = obj.getBigDecimal("presalarypercent");
            // Old rows hold percentages as whole numbers and the new fields take fractions: 85
            // becomes 0.85. Dividing by 100 always terminates, so the exact divide cannot throw.
            // Null, zero and negative values leave the field unset.
            if (ObjectUtils.isNotEmpty(presalarypercent) && presalarypercent.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("presalarypercent", presalarypercent.divide(BigDecimal.valueOf(100L)));
            }
            //调薪前系数所占工资组比例(%)
            BigDecimal presalaryseeprate = obj.getBigDecimal("presalaryseeprate");
            if (ObjectUtils.isNotEmpty(presalaryseeprate) && presalaryseeprate.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("presalaryseeprate", presalaryseeprate.divide(BigDecimal.valueOf(100L)));
            }

            //发放频率
            if (ObjectUtils.isEmpty(obj.get("frequency")) && MapUtils.isNotEmpty(itemToFreMap) && ObjectUtils.isNotEmpty(itemToFreMap.get(standarditemid))) {
                // An old row without a frequency takes the matched standard table's frequency for
                // its item. Otherwise the old value is kept, even when it is null.
                itemObj.set("prefrequency", itemToFreMap.get(standarditemid));
                itemObj.set("frequency", itemToFreMap.get(standarditemid));
            } else {
                itemObj.set("prefrequency", obj.get("frequency"));
                itemObj.set("frequency", obj.get("frequency"));
            }
            itemObj.set("calctype", obj.get("calctype"));
            itemObj.set("amount", obj.get("finalamount"));
            itemObj.set("exratevalue", obj.get("exratevalue"));
            //调薪建议区间最小百分比参考
            itemObj.set("suggestminrange", obj.get("suggestminrange"));
            //调薪建议区间最大百分比参考
            itemObj.set("suggestmaxrange", obj.get("suggestmaxrange"));
            //调薪建议区间最小金额参考
            itemObj.set("suggestminamount", obj.get("suggestminamount"));
            //调薪建议区间最大金额参考
            itemObj.set("suggestmaxamount", obj.get("suggestmaxamount"));
            itemObj.set("actualrange", obj.get("actualrange"));
            itemObj.set("actualamount", obj.get("actualamount"));
            itemObj.set("quotetype", obj.get("quotetype"));
            //等级
            itemObj.set("grade", obj.get("aftergradeid"));
            //档次
            itemObj.set("rank", obj.get("afterrankid"));
            //调薪后系数所占薪酬标准表比例(%)
            BigDecimal aftersalarypercent = obj.getBigDecimal("aftersalarypercent");
            if (ObjectUtils.isNotEmpty(aftersalarypercent) && aftersalarypercent.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("salarypercent", aftersalarypercent.divide(BigDecimal.valueOf(100L)));
            }
            //调薪后系数所占工资组比例(%)
            BigDecimal aftersalaryseeprate = obj.getBigDecimal("aftersalaryseeprate");
            if (ObjectUtils.isNotEmpty(aftersalaryseeprate) && aftersalaryseeprate.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("salaryseeprate", aftersalaryseeprate.divide(BigDecimal.valueOf(100L)));
            }
            itemObj.set("coefficient", obj.get("coefficient"));
            itemObj.set("currency", obj.get("adjcurrency"));
            itemObj.set("excesscontrol", "");
            // Excess control comes from the file's first scheme record, whatever its standard
            // item. With no records the value stays an empty string.
            if (CollectionUtils.isNotEmpty(exctList)) {
                itemObj.set("excesscontrol", exctList.get(0).getExcessControl());
            }
            itemObj.set("intervalmin", obj.get("afterstdintervalmin"));
            itemObj.set("intervalmax", obj.get("afterstdintervalmax"));
            // The bill's effective date becomes the entry's salary effective date.
            itemObj.set("salbsed", billObj.get("effectivedate"));
            itemObj.set("reason", obj.get("reason"));
            //薪酬标准表匹配结果中的范围数据
            logger.info("salargrel itemId is :{}", standarditemid);
            // Range data from the match is stored as JSON text. It is written only when the item
            // id is positive and the match for that item has non-empty range data.
            if (standarditemid > 0L && MapUtils.isNotEmpty(matchMap) && ObjectUtils.isNotEmpty(matchMap.get(standarditemid))) {
                logger.info("salargrel into first if");
                Map<Long, List<Long>> rangeResultData = matchMap.get(standarditemid).getRangeData();
                logger.info("salargrel rangeResultData is:{}", JSON.toJSONString(rangeResultData));
                if (MapUtils.isNotEmpty(rangeResultData)) {
                    String simpleRangeResultData = JSON.toJSONString(rangeResultData);
                    itemObj.set("salargrel", simpleRangeResultData);
                    logger.info("salargrel is :", simpleRangeResultData);
                }
            }
            //标准金额和超出标准类型
            setStdAmountAndOverStdType(itemObj, obj, stdAmountMap);
            personEntryCollect.add(itemObj);
        }
        personObj.set("entryentity", personEntryCollect);
    }

    /**
     * The standard amount is looked up with the same four ids getStdAmount used to build its keys.
     * Rows missing any of those ids were never queried, so they get no amount.
     */
    private void setStdAmountAndOverStdType(DynamicObject itemObj, DynamicObject oldItemObj,
                                            Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap) {
        //薪酬标准表金额
        if (MapUtils.isNotEmpty(stdAmountMap)) {
            StdAmountQueryParam stdAmountQueryParam = getStdAmountQueryParam(oldItemObj.getLong("aftergradeid.id"),
                    oldItemObj.getLong("afterrankid.id"), oldItemObj.getLong("salarystdhis.id"),
                    oldItemObj.getLong("standarditem.id"));
            StdAmountQueryResult stdAmount = stdAmountMap.get(stdAmountQueryParam);
            if (ObjectUtils.isNotEmpty(stdAmount)) {
                itemObj.set("stdamount", stdAmount.getAmount());
            }
        }
        //超出标准类型
        BigDecimal amount = oldItemObj.getBigDecimal("finalamount");
        // The over-standard type compares finalamount with the after-adjustment interval. With min
        // 5000 and max 8000, 4500 gives BELOW_LIMIT, 9000 gives UPPER_LIMIT and 6000 gives
        // WITHIN_LIMIT. With only one bound present, an amount inside it sets no type, and a null
        // amount never sets one.
        BigDecimal intervalmin = oldItemObj.getBigDecimal("afterstdintervalmin");
        BigDecimal intervalmax = oldItemObj.getBigDecimal("afterstdintervalmax");
        if (amount != null) {
            if (intervalmin != null && amount.compareTo(intervalmin) < 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.BELOW_LIMIT.getCode());
            }
            if (intervalmax != null && amount.compareTo(intervalmax) > 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.UPPER_LIMIT.getCode());
            }
            // WITHIN_LIMIT needs both bounds, and it cannot overwrite the other types because the
            // three conditions are mutually exclusive.
            if (intervalmin != null && intervalmax != null
                    && amount.compareTo(intervalmin) >= 0 && amount.compareTo(intervalmax) <= 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.WITHIN_LIMIT.getCode());
            }
        }
    }

    /**
     * Builds the key used both to query standard amounts and to look them up.
     * setStdAmountAndOverStdType relies on equal ids giving keys that find the same map entry.
     */
    private StdAmountQueryParam getStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId,
                                                       Long standardItemId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        return stdAmountQueryParam;
    }

    /**
     * Collects one key per distinct combination of after grade, after rank, standard and item
     * across the batch, skipping rows where any id is zero or negative. All amounts are fetched in
     * one service call. An empty row list returns an empty map without calling the service.
     */
    private Map<StdAmountQueryParam, StdAmountQueryResult> getStdAmount(List<DynamicObject> allItemObjList) {
        Map<StdAmountQueryParam, StdAmountQueryResult> resultMap = Maps.newHashMapWithExpectedSize(10);
        if (CollectionUtils.isNotEmpty(allItemObjList)) {
            Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(allItemObjList.size());
            for (DynamicObject obj : allItemObjList) {
                long gradeId = obj.getLong("aftergradeid.id");
                long rankId = obj.getLong("afterrankid.id");
                long stdId = obj.getLong("salarystdhis.id");
                long itmeId = obj.getLong("standarditem.id");

                if (gradeId > 0 && rankId > 0 && stdId > 0 && itmeId > 0) {
                    StdAmountQueryParam stdAmountQueryParam = getStdAmountQueryParam(gradeId, rankId,
                            stdId, itmeId);
                    salaryStdAmountParams.add(stdAmountQueryParam);
                }
            }
            SalaryStdApplicationService salaryStdApplicationService = DomainFactory.
                    getInstance(SalaryStdApplicationService.class);
            resultMap = salaryStdApplicationService.getSalaryStdAmount(new ArrayList<>(salaryStdAmountParams));
        }
        return resultMap;
    }

    /**
     * Copies identity, organisation, scheme and salary-structure references from the file onto the
     * person. Contrast-derived fields are added only when values exist for the bill's effective
     * date.
     */
    private void assemblePerson(DynamicObject personObj, DynamicObject adjFile, Map<Long, Object> conPropValMap) {
        personObj.set("adjfile", adjFile);
        personObj.set("employee", adjFile.get("employee"));
        personObj.set("number", adjFile.get("employee.empnumber"));
        personObj.set("person", adjFile.get("person"));
        personObj.set("name", adjFile.get("person.name"));
        personObj.set("empgroup", adjFile.get("empgroup"));
        personObj.set("depcytype", adjFile.get("depcytype"));
        personObj.set("company", adjFile.get("empposorgrel.company"));
        personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        personObj.set("assoadminorg", adjFile.get("adminorg"));
        personObj.set("salarystructure", adjFile.get("salaystructure"));
        personObj.set("stdscm", adjFile.get("stdscm"));
        if (conPropValMap != null) {
            assembleFourPersonInfo(personObj, conPropValMap);
        }
    }

    /**
     * For each field in personProperty, reads the contrast value stored under that field's config
     * id and writes it by property type. Single base data is stored as an id, dates as dates, and
     * multi-select base data only for schooltype. Null or empty values leave the field untouched,
     * and fields of other property types are never written.
     */
    private void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap) {
        String[] allPersonField = personProperty.split("[,]");
        for (String colName : allPersonField) {
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            Long contrastCfgSetId = comparaConCfg.get(colName);
            if (property instanceof BasedataProp) {
                Long obj = (Long) conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof DateProp) {
                Date obj = (Date) conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>) conPropValMap.get(contrastCfgSetId);
                if (CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    continue;
                }
                //多选基础资料
                if (colName.equals("schooltype")) {
                    // Each id becomes one row of the multi-select collection, with its id in
                    // fbasedataid. Rows are appended to whatever the collection already holds.
                    DynamicObjectCollection multiBaseDataDyColl = personObj.getDynamicObjectCollection("schooltype");
                    for (Long multiBaseData : mulBaseBataIdList) {
                        DynamicObject newMultiBaseData = new DynamicObject(
                                multiBaseDataDyColl.getDynamicObjectType());
                        newMultiBaseData.set("fbasedataid", multiBaseData);
                        multiBaseDataDyColl.add(newMultiBaseData);
                        logger.info("schooltype id:{}", multiBaseData);
                    }
                    personObj.set("schooltype", multiBaseDataDyColl);
                }
            }
        }
    }

    /**
     * Returns ids of bills that still have at least one old entry with no row of the same entry id
     * in the new person-entry table. A partially migrated bill is therefore returned again, and
     * batchHandleData then processes all of its entries.
     */
    private Set<Long> getAppBillIds() {
        Set<Long> idSets = new HashSet<>(BATCH_SIZE);
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("  select distinct t1.fid  ");
        selectSql.append("     from t_hcdm_adjapprent t1 ");
        selectSql.append("  where not exists (select 1 from t_hcdm_adjapprperent t2 where t1.fentryid = t2.fentryid)  ");
        //數據庫源
        try (DataSet oldEntryDataSet = SWCDbUtil.queryDataSet("AdjApprbillUpdateTask", new DBRoute("hcdm"), selectSql.toString(), null)) {
            while (oldEntryDataSet.hasNext()) {
                Row row = oldEntryDataSet.next();
                long fid = row.getLong("fid");
                idSets.add(fid);
            }
        }
        return idSets;
    }

    /**
     * 获取老分录比对值
     * <adjFileId,<bsed,<contrastCfgId,value>>>
     */
    private Map<Long, Map<Date, Map<Long, Object>>> getContrastPropValueMap(Map<Date, Set<Long>> bsedFileIds) {
        // Builds one query parameter per pair of effective date and file, so a file on bills with
        // different effective dates gets values for each date. The set drops parameters that
        // compare equal.
        Set<PersonQueryParam> personQueryParams = new HashSet<>(16);
        for (Map.Entry<Date, Set<Long>> entry : bsedFileIds.entrySet()) {
            Set<Long> fileIds = entry.getValue();
            for (Long fileId : fileIds) {
                PersonQueryParam param = new PersonQueryParam();
                param.setPersonType("1");
                param.setBsed(entry.getKey());
                param.setAdjFileId(fileId);
                personQueryParams.add(param);
            }
        }
        //所有型态下的比对属性
        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        // Configs are requested in personProperty order through comparaConCfg. The result is read
        // back by file id, effective date and config id in genePersonInfo and
        // assembleFourPersonInfo.
        List<ContrastPropConfigEntity> propConfigEntities = Arrays.stream(personProperty.split("[,]"))
                .map(item -> allContrastConfigMap.get(comparaConCfg.get(item)))
                .collect(Collectors.toList());
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return adjApprovalApplicationService.getContrastPropValueNew(propConfigEntities, new ArrayList<>(personQueryParams), true);
    }

    /**
     * 获取薪酬标准表中的发放频率
     */
    private Map<Long, Map<Long, Object>> getFrequencyByStdTable(
            Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap) {
        // Builds file id -> standard item id -> frequency of the matched standard table. Table
        // versions from all matches are queried once, and an item whose match has no table version
        // gets null. When no match has a positive version id, an empty map is returned.
        Map<Long, Map<Long, Object>> fileToFrequency = Maps.newHashMapWithExpectedSize(8);
        if (MapUtils.isNotEmpty(stdMatchResultMap)) {
            Set<Long> stdTableIds = Sets.newHashSetWithExpectedSize(8);
            for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : stdMatchResultMap.entrySet()) {
                Map<Long, SalaryStdMatchResultNew> temMap = subMap.getValue();
                temMap.forEach((key, val) -> {
                    if (ObjectUtils.isNotEmpty(val.getStdTableVid()) && val.getStdTableVid() > 0L) {
                        stdTableIds.add(val.getStdTableVid());
                    }
                });
            }
            if (CollectionUtils.isNotEmpty(stdTableIds)) {
                DynamicObject[] dyns = stdTableService.query("id,frequency,name,number",
                        new QFilter[]{new QFilter("id", "in", stdTableIds)});
                Map<Long, Object> tableIdToDyMap = Arrays.stream(dyns).
                        collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.get("frequency")));
                for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : stdMatchResultMap.entrySet()) {
                    Map<Long, Object> subFreMap = fileToFrequency.computeIfAbsent(subMap.getKey(),
                            val -> Maps.newHashMapWithExpectedSize(8));
                    Map<Long, SalaryStdMatchResultNew> ssubMap = subMap.getValue();
                    for (Map.Entry<Long, SalaryStdMatchResultNew> sdMap : ssubMap.entrySet()) {
                        SalaryStdMatchResultNew ssr = sdMap.getValue();
                        subFreMap.put(sdMap.getKey(), (ObjectUtils.isNotEmpty(ssr.getStdTableVid())) ?
                                tableIdToDyMap.get(ssr.getStdTableVid()) : null);
                    }
                }
            }
        }
        return fileToFrequency;
    }

    /**
     * 获取调薪确认表人员信息
     */
    private Map<Long, List<DynamicObject>> getAdjConFirmRecord(List<Long> appBillList) {
        // Groups the confirmation records of the batch's bills by bill id. Bills without records
        // are absent from the map, and an empty map is returned when there are none.
        Map<Long, List<DynamicObject>> billToConMap = Maps.newHashMapWithExpectedSize(8);
        DynamicObject[] ajdConDyns = adjConfirmService.query("adjapprovalbill,adjapprovalbill.id,adjfile,adjfile.id,confirmstatus,confirmtype,person,person.id",
                new QFilter[]{new QFilter("adjapprovalbill", "in", appBillList)});
        if (ArrayUtils.isNotEmpty(ajdConDyns)) {
            billToConMap = Arrays.stream(ajdConDyns).collect(Collectors.groupingBy(obj -> obj.getLong("adjapprovalbill.id")));
        }
        return billToConMap;
    }

    /**
     * Deletes person data whose entry ids appear in the old entry table, child tables first. The
     * first two statements find person ids through t_hcdm_adjapprperent, so that table is cleared
     * last; otherwise their subqueries would match nothing. A failure is only logged, and
     * statements already executed are not undone here.
     */
    public void deleteData() {
        String str1 = " delete from t_hcdm_adjapprperschtype where fid in(select fid from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent)) ";
        String str2 = " delete from t_hcdm_adjapprper where fid in(select fid from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent)) ";
        String str3 = " delete from t_hcdm_adjapprperent_a where fentryid in(select fentryid from t_hcdm_adjapprent) ";
        String str4 = " delete from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent) ";

        try {
            DBRoute dbRoute = new DBRoute("hcdm");
            DB.execute(dbRoute, str1);
            DB.execute(dbRoute, str2);
            DB.execute(dbRoute, str3);
            DB.execute(dbRoute, str4);
        } catch (Exception ex) {
            logger.error(ex);
        }

    }
}
