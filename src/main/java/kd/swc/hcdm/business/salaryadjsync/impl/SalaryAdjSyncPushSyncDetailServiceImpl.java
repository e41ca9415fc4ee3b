/*
 * Pushes the details of one salary-adjustment sync record to downstream targets by sync type.
 * pushSyncData either pushes a given detail-to-employee map directly, or loads the record's
 * pending details, groups them by type, and cuts large groups into batches of about a thousand.
 * Each batch goes to a thread pool, where a fresh instance of this class pushes it through
 * doPushSyncData. doPushSyncData holds back details whose employee still has unfinished details in
 * an earlier sync record, runs back-generation for previously failed details, calls the type's
 * pusher, saves the detail statuses and then refreshes the record's status. Worker threads share
 * one result object plus the semaphore and counter.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 从hcdm_adjsalsyndetail中获取需要同步的数据进行推送
 *
 */
public class SalaryAdjSyncPushSyncDetailServiceImpl extends BaseSalaryAdjSyncPushServiceImpl {

    private static final SWCDataServiceHelper ADJ_SALARY_SYN_DETAIL_HELPER = new SWCDataServiceHelper("hcdm_adjsalsyndetail");

    private static final SWCDataServiceHelper ADJ_SAL_SYN_HELPER = new SWCDataServiceHelper("hcdm_adjsalsyn");

    /**
     * 要同步的记录
     */
    private final DynamicObject syncRecord;

    /**
     * Sync type code; together with a non-empty detail map it makes pushSyncData push directly
     * without reloading.
     */
    private final String syncType;

    /**
     * Maps sync detail id to employee id, since doPushSyncData filters on the values as
     * employee.id; doPushSyncData removes entries from it, so the map passed to the constructor is
     * changed too.
     */
    private final Map<Long, Long> syncDetailIdToRecEmployeeIds;
    /**
     * Limits one instance to five batches in flight: subGroupPush acquires a permit on the calling
     * thread before submitting, and the worker releases it when finished.
     */
    private final Semaphore semaphore = new Semaphore(5);

    /**
     * Batches submitted but not yet finished; pushSyncData polls it to wait for the workers.
     */
    private final AtomicInteger unFinishNum = new AtomicInteger(0);

    /**
     * key 同步明细id, value 工资核算记录id
     */
    private Map<Long, Long> failDetailIdRecIds;

    /**
     * 单批次命中大量同步数据时，进行子线程处理单批次最大「1000」条
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * Initial capacity of a split list, kept a little above BATCH_SIZE because a batch is cut only
     * after it grows past 1000 rows.
     */
    @SuppressWarnings("java:S109")
    private static final int BATCH_WITH_BUFFER = 1020;


    public SalaryAdjSyncPushSyncDetailServiceImpl(Long syncRecordId,
                                                    Map<Long, Long> syncDetailIdToRecBoIds,
                                                    String syncType) {
        // Loads the sync record with the fields read here and by the pushers; if no row is found
        // the record may be null, which validateBefore handles.
        this(ADJ_SAL_SYN_HELPER.queryOne("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                syncRecordId), syncDetailIdToRecBoIds, syncType);
    }

    public SalaryAdjSyncPushSyncDetailServiceImpl(DynamicObject syncRecord,
                                                    Map<Long, Long> syncDetailIdToRecBoIds,
                                                    String syncType) {
        this.syncRecord = syncRecord;
        this.syncDetailIdToRecEmployeeIds = syncDetailIdToRecBoIds;
        this.syncType = syncType;
    }

    /**
     * 推送同步记录指定的同步明细，未指定明细和同步类型时重新加载明细，
     * 并按同步类型分发实现 {@link kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher}
     * @return 同步结果
     */
    @Override
    public SalaryAdjSyncPushResult pushSyncData() {
        // A detail map plus a sync type means the details were already chosen, as subGroupPush
        // does, so no reload or batching happens.
        if (!CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds)
                && !StringUtils.isEmpty(syncType)) {
            return doPushSyncData();
        }
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
        filterList.add(new QFilter("adjsalsyn", "=", syncRecord.getLong("id")));
        // Only details in status 1 or 9 are pushed, and those that failed with codes 4208 or 4209
        // are left out.
        filterList.add(new QFilter("status", "in", new String[]{"1", "9"}));
        filterList.add(new QFilter("errormsg", "not in", new String[]{AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4208.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4209.getCode()}));

        if (!CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds)) {
            filterList.add(new QFilter("id", "in", syncDetailIdToRecEmployeeIds.keySet()));
        }
        if (!StringUtils.isEmpty(syncType)) {
            filterList.add(new QFilter("syntype", "=", syncType));
        }
        //工资核算记录升序
        DynamicObject[] ids = ADJ_SALARY_SYN_DETAIL_HELPER.query("id,syntype,adjsalsyn,salaryadjrecordboid,salaryadjrecord.id,employee.id,status,errormsg,errormessage",
                filterList.toArray(new QFilter[0]), "salaryadjrecordboid asc");
        // With nothing to push, the record status is still refreshed, and an empty result with no
        // message is returned.
        if (ArrayUtils.isEmpty(ids)) {
            SalaryAdjSyncFacade.updateSyncRecStatus(ADJ_SAL_SYN_HELPER, syncRecord);
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }
        // 汇总结果
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(
                Lists.newArrayListWithExpectedSize(ids.length), null
        );
        // 按同步类型分组
        Map<String, List<DynamicObject>> idOfType = Arrays.stream(ids).collect(
                Collectors.groupingBy(ele -> ele.getString("syntype"), HashMap::new, Collectors.toList()));
        // 按固定的同步类型顺序推送
        List<String> synTypeList = Lists.newArrayList("0", "2", "1");
        for (String synType : synTypeList) {
            List<DynamicObject> value = idOfType.get(synType);
            if (CollectionUtils.isEmpty(value)) {
                continue;
            }
            // Groups of up to 1000 go as one batch, and larger ones are split so that each part is
            // pushed in its own worker.
            if (value.size() > BATCH_SIZE) {
                List<DynamicObject> split = Lists.newArrayListWithCapacity(BATCH_WITH_BUFFER);
                long latestRecBoId = 0;
                for (DynamicObject object : value) {
                    split.add(object);
                    // A batch is cut only once it holds 1001 rows and the current row's
                    // salaryadjrecordboid differs from the value stored at the previous cut (0
                    // before any cut); the current row stays in that batch. For example, 2500 rows
                    // with distinct boIds give batches of 1001, 1001 and 498.
                    if (split.size() > BATCH_SIZE) {
                        long boId = object.getLong("salaryadjrecordboid");
                        if (latestRecBoId != boId) {
                            //超过批次大小且核算记录变化时提交当前分组
                            subGroupPush(result, synType, syncRecord, split, semaphore, unFinishNum);
                            split = Lists.newArrayListWithCapacity(BATCH_WITH_BUFFER);
                            latestRecBoId = boId;
                        }
                    }
                }
                // Rows left after the last cut form the final batch.
                if (!split.isEmpty()) {
                    subGroupPush(result, synType, syncRecord, split, semaphore, unFinishNum);
                }
                continue;
            }
            subGroupPush(result, synType, syncRecord, value, semaphore, unFinishNum);
        }
        // 最多等待1分钟子线程推送完成
        long waitStart = System.currentTimeMillis();
        while (unFinishNum.get() > 0
                && System.currentTimeMillis() - waitStart < 60000L) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }

    /**
     * 方法执行前进行的校验工作，返回要推送的同步批号
     * @return 同步批号
     */
    @Override
    public BaseResult<List<String>> validateBefore() {
        // A null record yields an empty list rather than a failure.
        if (syncRecord == null) {
            return BaseResult.success(Lists.newArrayList());
        }
        return BaseResult.success(Lists.newArrayList(syncRecord.getString("batchnumber")));
    }

    /**
     * 大批次数据进行子线程处理
     * @param result 结果
     * @param syncType 同步类型
     * @param syncRecord  同步记录
     * @param details 同步明细
     * @param semaphore 限流器
     * @param unFinishNum 未完成数量
     */
    public static void subGroupPush(SalaryAdjSyncPushResult result, String syncType,
                                    DynamicObject syncRecord, List<DynamicObject> details,
                                    Semaphore semaphore, AtomicInteger unFinishNum) {
        try {
            // The counter is raised before acquire can block, so pushSyncData's wait already
            // counts this batch.
            unFinishNum.incrementAndGet();
            semaphore.acquire();
            SWCThreadPoolFactory.getCommonHanddataThreadPool().execute(() -> {
                try {
                    // Builds the batch's detail id to employee id map, and for each detail with a
                    // non-empty errormsg records its salary adjustment record id.
                    Map<Long, Long> detailIdToEmployeeId = Maps.newHashMapWithExpectedSize(details.size());
                    Map<Long, Long> failDetailIdRecIdsTemp = Maps.newHashMapWithExpectedSize(details.size());
                    for (DynamicObject detail : details) {
                        long employeeId = detail.getLong("employee.id");
                        long id = detail.getLong("id");
                        detailIdToEmployeeId.put(id, employeeId);
                        if (!StringUtils.isEmpty(detail.getString("errormsg"))) {
                            long salaryAdjRecordId = detail.getLong("salaryadjrecord.id");
                            failDetailIdRecIdsTemp.put(id, salaryAdjRecordId);
                        }
                    }
                    SalaryAdjSyncPushSyncDetailServiceImpl syncDetailService
                            = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, detailIdToEmployeeId, syncType);
                    if (!CollectionUtils.isEmpty(failDetailIdRecIdsTemp)) {
                        syncDetailService.setFailDetailIdRecIds(failDetailIdRecIdsTemp);
                    }
                    // Several workers merge into this same result object.
                    result.merge(syncDetailService.pushSyncData());
                } finally {
                    // Released in finally so that a failing push still frees its permit and lets
                    // the wait loop end.
                    semaphore.release();
                    unFinishNum.decrementAndGet();
                }
            });

        } catch (InterruptedException ex) {
            // An interrupted acquire skips the batch, undoes the counter and restores the
            // interrupt flag.
            unFinishNum.decrementAndGet();
            Thread.currentThread().interrupt();
        }
    }

    public SalaryAdjSyncPushResult doPushSyncData() {
        SalaryAdjSyncPusher pusher = SalaryAdjSyncPusher.bySyncType(syncType);
        // An unknown type fails every detail of this batch with a 400 message and skips all
        // database work, including status updates.
        if (pusher == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(syncDetailIdToRecEmployeeIds.keySet()),
                    new Message("syncType not supported", 400));
        }
        QFilter boIdFilter = new QFilter("employee.id", "in", syncDetailIdToRecEmployeeIds.values());
        // Finds details of the same employees that are still in status 1 or 9 under sync records
        // with a smaller id.
        QFilter syncIdFilter = new QFilter("adjsalsyn", "<", syncRecord.getLong("id"));
        QFilter statusFilter = new QFilter("status", "in", new String[]{"1", "9"});
        DynamicObject[] notReadyOld = ADJ_SALARY_SYN_DETAIL_HELPER.queryOriginalArray("id,employee.id,batchnumber",
                new QFilter[]{boIdFilter, syncIdFilter, statusFilter});
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(
                Lists.newArrayListWithExpectedSize(syncDetailIdToRecEmployeeIds.size()), null);
        if (!ArrayUtils.isEmpty(notReadyOld)) {
            //有之前的同步批号没有处理完
            Map<Long, Set<String>> employeeBatchNumberMap = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject detailSynDy : notReadyOld) {
                long employeeId = detailSynDy.getLong("employee.id");
                String batchNumber = detailSynDy.getString("batchnumber");
                // Collects, for each blocked employee, the distinct batch numbers of those earlier
                // records.
                Set<String> batchNums = employeeBatchNumberMap.computeIfAbsent(employeeId, key -> new HashSet<>());
                batchNums.add(batchNumber);
            }
            Set<Long> employeeIds = employeeBatchNumberMap.keySet();
            List<Long> failIds = Lists.newArrayListWithCapacity(
                    Math.min(employeeIds.size(), syncDetailIdToRecEmployeeIds.size()));
            Iterator<Map.Entry<Long,Long>> iterator = syncDetailIdToRecEmployeeIds.entrySet().iterator();
            // Every detail whose employee is blocked moves from the push set into failIds; for
            // example, details {11→501, 12→502} with employee 501 blocked leave only 12 to push
            // and fail 11.
            while (iterator.hasNext()) {
                Map.Entry<Long,Long> next = iterator.next();
                if (employeeIds.contains(next.getValue())) {
                    failIds.add(next.getKey());
                    iterator.remove();
                }
            }
            DynamicObject[] query
                    = ADJ_SALARY_SYN_DETAIL_HELPER.query("id,bizdatacode,status,errormsg,errormessage,employee.id",
                    new QFilter[]{new QFilter("id", "in", failIds), });
            Map<Long, String> empErrorMap = convertErrorMsg(employeeBatchNumberMap);
            // Blocked details are reported as failed with code 1002 and a per-employee message
            // listing the blocking batch numbers.
            result.addSyncDetailsWith(query,
                    new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode(),
                            400), empErrorMap);
        }
        // If every detail was blocked nothing is pushed, but statuses are still saved and the
        // record refreshed.
        if (!CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds)){
            if (!CollectionUtils.isEmpty(failDetailIdRecIds)) {
                // 限定在本次推送范围内
                failDetailIdRecIds.keySet().retainAll(syncDetailIdToRecEmployeeIds.keySet());
                if (!failDetailIdRecIds.isEmpty()) {
                    // Runs generateSyncData for the previously failed details, tied to this
                    // record's salary adjustment event and id, before the push below.
                    SalaryAdjSyncGenBackAtPushServiceImpl backAtPushService =
                            new SalaryAdjSyncGenBackAtPushServiceImpl(syncRecord.getDynamicObject("salaryadjevent"),
                                    failDetailIdRecIds);
                    backAtPushService.setAdjSalSynId(syncRecord.getLong("id"));
                    backAtPushService.generateSyncData();
                }
            }
            // 按同步类型调用推送实现
            SalaryAdjSyncPushResult pushResult = pusher.push(syncRecord,
                    Lists.newArrayList(syncDetailIdToRecEmployeeIds.keySet()));
            result.merge(pushResult);
        }
        // Saves statuses of blocked and pushed details together, then recomputes the sync record's
        // status.
        updateSyncDetailStatus(result);
        SalaryAdjSyncFacade.updateSyncRecStatus(ADJ_SAL_SYN_HELPER, syncRecord);
        return result;
    }

    /**
     * Builds, for each employee, the HCDM_FAIL_STATUS_1007 text with its batch numbers filled into
     * the placeholder.
     */
    private Map<Long, String> convertErrorMsg(Map<Long, Set<String>> employeeBatchNumberMap) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(employeeBatchNumberMap.size());
        String errorMsg = AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1007.getName();
        for (Map.Entry<Long, Set<String>> entry : employeeBatchNumberMap.entrySet()) {
            //拼接的批号长度超过500后不再追加
            Set<String> batchNumberSet = entry.getValue();
            // Numbers are joined with a full-width semicolon, as in "B1；B2"; appending stops once
            // the text passes 500 characters, so it can end up one batch number plus a separator
            // longer than that.
            StringJoiner stringJoiner = new StringJoiner("；");
            for (String batchNumber : batchNumberSet) {
                if (stringJoiner.length() > 500) {
                    break;
                }
                stringJoiner.add(batchNumber);
            }
            resultMap.put(entry.getKey(), MessageFormat.format(errorMsg, stringJoiner.toString()));
        }
        return resultMap;
    }

    protected void updateSyncDetailStatus(SalaryAdjSyncPushResult result) {
        List<DynamicObject> details = result.detailsWithStatus();
        if (CollectionUtils.isEmpty(details)) {
            return;
        }
        // An extension registered for beforeUpdateSyncDetailStatus can change the details through
        // the event, and the list read back from the event is what gets saved.
        BeforeUpdateSyncDetailStatusEvent event = new BeforeUpdateSyncDetailStatusEvent();
        event.setSyncRecord(syncRecord);
        event.setDetails(details);
        HRPlugInProxyFactory.create(new AdjSalSynExtService(),
                        IAdjSalSynExtService.class,
                        "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeUpdateSyncDetailStatus",
                        null)
                .callReplaceIfPresent(proxy -> {
                    proxy.beforeUpdateSyncDetailStatus(event);
                    return null;
                });
        details = event.getDetails();
        // Details failed with code 1002 are saved in a separate call, after all the others.
        List<DynamicObject> status1002List = Lists.newArrayListWithExpectedSize(10);
        List<DynamicObject> statusOtherList = Lists.newArrayListWithExpectedSize(details.size());
        for (DynamicObject detail : details) {
            if (AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode().equals(detail.getString("errormsg"))) {
                status1002List.add(detail);
            } else {
                statusOtherList.add(detail);
            }
        }
        if (!CollectionUtils.isEmpty(statusOtherList)) {
            ADJ_SALARY_SYN_DETAIL_HELPER.save(statusOtherList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(status1002List)) {
            ADJ_SALARY_SYN_DETAIL_HELPER.save(status1002List.toArray(new DynamicObject[0]));
        }
    }

    public void setFailDetailIdRecIds(Map<Long, Long> failDetailIdRecIds) {
        this.failDetailIdRecIds = failDetailIdRecIds;
    }
}
