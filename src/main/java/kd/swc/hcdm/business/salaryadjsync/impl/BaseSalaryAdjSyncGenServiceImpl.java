/*
 * Builds the sync records and sync details for one salary adjustment event and saves them.
 * generateSyncData calls the subclass's doInitEvent to set event, then salaryAdjRecordVidSet for
 * the record version ids, loads those versions by boid then bsed and hands them to buildSyncData.
 * Versions whose ids are in generatedRecordIds are skipped; initEventExtend fills that set from
 * the event's existing details when a subclass calls it. The remaining versions are grouped by org
 * and country, one sync record per group, and get batch numbers from the code rule before records
 * and then details are saved.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定调薪同步数据生成基类：
 * 加载事件，取事件涉及的定调薪记录版本，按定调薪组织+国家生成同步记录，每个记录版本生成一条同步明细。
 * 同步类型：版本失效为删除(1)，同一记录已有同步明细为变更(2)，否则为新增(0)。
 */
public abstract class BaseSalaryAdjSyncGenServiceImpl {

    /**
     * Every field that buildSyncData and fillDetail read from a record version comes from this
     * list, so any new field they use must be added here.
     */
    protected static final String RECORD_QUERY_PROPS = "id,boid,salaryadjfile.employee.id,salaryadjfile.person.id,salaryadjfile.depemp.id,"
            + "salaryadjfile.org.id,salaryadjfile.country.id,standarditem.id,amount,currency.id,bsed,bsled,enable";

    /**
     * 定调薪事件
     */
    protected SalaryAdjEvent event;

    /**
     * 本事件已生成同步明细的定调薪记录版本Id
     */
    protected Set<Long> generatedRecordIds = Sets.newHashSet();

    /**
     * 生成同步数据
     *
     * @return 生成结果
     */
    public SalaryAdjSyncGenResult generateSyncData() {
        // doInitEvent must assign event before anything below reads it.
        doInitEvent();
        // SalaryAdjEvent reports id 0 until it is loaded, so a zero id stops the run with the
        // invalid-event error.
        if (event.getLong("id") == 0L) {
            throw new KDBizException(ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0", "swc-hcdm-business"));
        }
        Set<Long> vids = salaryAdjRecordVidSet();
        // An empty id set skips the query and leads to an empty, unsaved result; ordering by boid
        // then bsed puts each record's versions in date order, which the sync type rule in
        // buildSyncData relies on.
        DynamicObject[] records = vids.isEmpty() ? new DynamicObject[0] : new SWCDataServiceHelper("hcdm_salaryadjrecord")
                .query(RECORD_QUERY_PROPS, new QFilter[]{new QFilter("id", "in", vids)}, "boid asc, bsed asc");
        return buildSyncData(records);
    }

    /**
     * 初始化事件
     */
    protected abstract void doInitEvent();

    /**
     * 事件涉及的定调薪记录版本Id
     */
    protected abstract Set<Long> salaryAdjRecordVidSet();

    /**
     * 加载事件已有的同步数据，已生成明细的记录版本不重复生成
     */
    protected void initEventExtend() {
        DynamicObject[] syncRecords = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .queryOriginalArray("id", new QFilter[]{new QFilter("salaryadjevent", "=", event.getLong("id"))});
        if (syncRecords.length == 0) {
            return;
        }
        List<Long> syncIds = Arrays.stream(syncRecords).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        DynamicObject[] details = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .queryOriginalArray("salaryadjrecord", new QFilter[]{new QFilter("adjsalsyn", "in", syncIds)});
        for (DynamicObject detail : details) {
            // The detail's salaryadjrecord is the version id, the same id buildSyncData checks
            // against generatedRecordIds.
            generatedRecordIds.add(detail.getLong("salaryadjrecord"));
        }
    }

    /**
     * 按定调薪组织+国家生成同步记录及明细并保存
     *
     * @param records 定调薪记录版本
     * @return 生成结果
     */
    protected SalaryAdjSyncGenResult buildSyncData(DynamicObject[] records) {
        // A LinkedHashMap keeps the groups in the order their first version appeared, so the sync
        // records follow the boid order of the input.
        Map<String, List<DynamicObject>> recordsOfOrgCountry = new LinkedHashMap<>();
        Set<Long> boIds = Sets.newHashSet();
        for (DynamicObject record : records) {
            // Versions already synced for this event are dropped before grouping, so they produce
            // neither a detail nor a sync record.
            if (generatedRecordIds.contains(record.getLong("id"))) {
                continue;
            }
            // Key joins org id and country id with an underscore, e.g. org 100 and country 7 give
            // "100_7".
            String key = record.getLong("salaryadjfile.org.id") + "_" + record.getLong("salaryadjfile.country.id");
            recordsOfOrgCountry.computeIfAbsent(key, k -> Lists.newArrayList()).add(record);
            boIds.add(record.getLong("boid"));
        }
        List<DynamicObject> syncRecords = Lists.newArrayListWithExpectedSize(recordsOfOrgCountry.size());
        List<DynamicObject> syncDetails = Lists.newArrayListWithExpectedSize(records.length);
        // With nothing left to sync, empty lists are returned without querying, numbering or
        // saving.
        if (recordsOfOrgCountry.isEmpty()) {
            return new SalaryAdjSyncGenResult(syncRecords, syncDetails);
        }
        // 已有同步明细的记录再同步为变更
        Set<Long> syncedBoIds = Arrays.stream(new SWCDataServiceHelper("hcdm_adjsalsyndetail").queryOriginalArray("salaryadjrecordboid",
                        new QFilter[]{new QFilter("salaryadjrecordboid", "in", boIds)}))
                .map(obj -> obj.getLong("salaryadjrecordboid")).collect(Collectors.toSet());
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        Map<DynamicObject, List<DynamicObject>> detailsOfSync = Maps.newLinkedHashMap();
        Date now = new Date();
        for (List<DynamicObject> groupRecords : recordsOfOrgCountry.values()) {
            DynamicObject syncRecord = syncHelper.generateEmptyDynamicObject();
            // Ids are generated up front so details can point at their sync record before anything
            // is saved.
            syncRecord.set("id", DB.genLongId("t_hcdm_adjsalsyn"));
            syncRecord.set("org", groupRecords.get(0).getLong("salaryadjfile.org.id"));
            syncRecord.set("country", groupRecords.get(0).getLong("salaryadjfile.country.id"));
            syncRecord.set("salaryadjevent", event.getLong("id"));
            syncRecord.set("synstatus", "9");
            syncRecord.set("modifier", RequestContext.get().getCurrUserId());
            syncRecord.set("createtime", now);
            syncRecord.set("datasource", event.getString("eventtype"));
            syncRecord.set("needrepush", event.getString("needrepush"));
            syncRecord.set("syntimes", 0);
            syncRecord.set("errormsg", "");
            syncRecord.set("successnum", 0);
            syncRecord.set("failnum", 0);
            List<DynamicObject> details = Lists.newArrayListWithExpectedSize(groupRecords.size());
            Set<String> types = Sets.newHashSet();
            for (DynamicObject record : groupRecords) {
                DynamicObject detail = detailHelper.generateEmptyDynamicObject();
                long detailId = DB.genLongId("t_hcdm_adjsalsyndetail");
                detail.set("id", detailId);
                detail.set("bizdatacode", String.valueOf(detailId));
                detail.set("adjsalsyn", syncRecord.getLong("id"));
                long boId = record.getLong("boid");
                // Sync type per version: enable "0" gives delete "1"; otherwise a boid that
                // already has a detail, saved earlier or made earlier in this loop, gives change
                // "2"; any other version gives add "0". E.g. two enabled versions of boid 5 with
                // no earlier details give "0" and then "2".
                String synType = "0".equals(record.getString("enable")) ? "1" : syncedBoIds.contains(boId) ? "2" : "0";
                // Adding the boid here is what makes a later version of the same record in this
                // run count as a change.
                syncedBoIds.add(boId);
                detail.set("syntype", synType);
                types.add(synType);
                detail.set("status", "9");
                // Runs after status is set to 9, so fillDetail can move it to failed when there is
                // no employee.
                fillDetail(detail, record);
                details.add(detail);
            }
            // Keeps the record's types in the fixed order add, change, delete, e.g. types {1, 0}
            // give "0,1".
            List<String> synTypes = Lists.newArrayList("0", "2", "1");
            synTypes.retainAll(types);
            syncRecord.set("syntypes", String.join(",", synTypes));
            syncRecord.set("totalnum", details.size());
            detailsOfSync.put(syncRecord, details);
            syncRecords.add(syncRecord);
        }
        // Batch numbers are set before saving, because setBatchNumbers also writes error codes
        // that must be saved with them.
        setBatchNumbers(detailsOfSync);
        for (List<DynamicObject> details : detailsOfSync.values()) {
            syncDetails.addAll(details);
        }
        syncHelper.save(syncRecords.toArray(new DynamicObject[0]));
        detailHelper.save(syncDetails.toArray(new DynamicObject[0]));
        return new SalaryAdjSyncGenResult(syncRecords, syncDetails);
    }

    /**
     * 按定调薪记录版本填写明细的人员及薪酬数据，清除错误；没有企业人时置4208
     *
     * @param detail 同步明细
     * @param record 定调薪记录版本
     */
    protected void fillDetail(DynamicObject detail, DynamicObject record) {
        detail.set("salaryadjrecord", record.getLong("id"));
        detail.set("salaryadjrecordboid", record.getLong("boid"));
        detail.set("employee", record.getLong("salaryadjfile.employee.id"));
        detail.set("person", record.getLong("salaryadjfile.person.id"));
        detail.set("depemp", record.getLong("salaryadjfile.depemp.id"));
        detail.set("standarditem", record.getLong("standarditem.id"));
        detail.set("currency", record.getLong("currency.id"));
        detail.set("amount", record.getBigDecimal("amount"));
        detail.set("bsed", record.getDate("bsed"));
        detail.set("bsled", record.getDate("bsled"));
        detail.set("errormsg", "");
        detail.set("errormessage", "");
        // An employee id of 0 still yields a detail, but it is marked 4208, and
        // SalaryAdjSyncPusher later holds it back from the push.
        if (record.getLong("salaryadjfile.employee.id") == 0L) {
            setFail(detail, AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4208);
        }
    }

    /**
     * 明细置为不能同步
     */
    protected void setFail(DynamicObject detail, AdjSalSynStatusEnum status) {
        // Status 1 with the code in errormsg and the name in errormessage; the pusher checks
        // errormsg, and setBatchNumbers leaves a detail's code alone once its status is no longer
        // 9.
        detail.set("status", "1");
        detail.set("errormsg", status.getCode());
        detail.set("errormessage", status.getName());
    }

    /**
     * 按编码规则生成批次号，编号为空记4206，编码规则异常记4207
     */
    private void setBatchNumbers(Map<DynamicObject, List<DynamicObject>> detailsOfSync) {
        List<DynamicObject> syncRecords = Lists.newArrayList(detailsOfSync.keySet());
        List<String> numbers;
        AdjSalSynStatusEnum failStatus = null;
        try {
            // One number per sync record, in the order of syncRecords, so index i belongs to
            // record i.
            numbers = CodeRuleServiceHelper.getNumbers("hcdm_adjsalsyn", syncRecords);
        } catch (KDException ex) {
            numbers = null;
            failStatus = AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207;
        }
        for (int i = 0; i < syncRecords.size(); i++) {
            DynamicObject syncRecord = syncRecords.get(i);
            String number = numbers == null ? null : numbers.get(i);
            AdjSalSynStatusEnum status = failStatus;
            // An empty number with no earlier failure is recorded as 4206.
            if (status == null && SWCStringUtils.isEmpty(number)) {
                status = AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206;
            }
            // On any failure the record and all its details get the fixed failed-batch value in
            // place of a number.
            String batchNumber = status == null ? number : AdjSalSynConstants.BATCHNUMBER_FAILED();
            syncRecord.set("batchnumber", batchNumber);
            if (status != null) {
                syncRecord.set("errormsg", status.getCode());
            }
            for (DynamicObject detail : detailsOfSync.get(syncRecord)) {
                detail.set("batchnumber", batchNumber);
                // Details that already failed, such as 4208 for a missing employee, keep their own
                // code; only those still at status 9 get the batch error.
                if (status != null && "9".equals(detail.getString("status"))) {
                    detail.set("errormsg", status.getCode());
                }
            }
        }
    }
}
