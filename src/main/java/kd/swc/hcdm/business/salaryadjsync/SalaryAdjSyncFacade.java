/*
 * Generates salary-adjustment sync data from an event or record ids and pushes sync records,
 * picking a push service implementation by the form of the input: events, batch numbers,
 * org/country, person keys, whole sync records or individual details. Push paths that start from
 * loaded records first run dealBatchnumber, which retries batch-number generation for records
 * flagged with a numbering error, and only then hand the records on. pushAdjSalSynRecord checks
 * its parameters on the calling thread and runs the push on an async pool. updateSyncRecStatus
 * recomputes a record's status and counts from its details, and uses the shared syncRecStatusFlag
 * map and a distributed lock so that at most one update per record is queued.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncGenEventAndBoIdServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushBatchNumberServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushBuAndCountryServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushEventServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushPersonServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushSyncDetailServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushSyncRecordServiceImpl;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 定调薪同步-事件生成+数据推送Facade，对外开放使用
 */
public class SalaryAdjSyncFacade {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncFacade.class);

    /**
     * 根据定调薪事件生成同步数据。
     *
     * @param event 定调薪事件Id。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncGenResult generateSyncData(Object event) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.generateSyncData start");
        // The event-only generator and generateSyncDataFromBoId use the same implementation; the
        // only difference is the null id list passed here.
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, null).generateSyncData();
    }

    /**
     * 根据定调薪事件及记录ID生成同步数据。
     *
     * @param event 定调薪事件Id。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromBoId(Object event, List<Long> adjSalaryRecBoIds) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.generateSyncDataFromBoId start");
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, adjSalaryRecBoIds).generateSyncData();
    }

    /**
     * 根据定调薪事件记录生成同步数据。
     *
     * @param event         定调薪事件Id。
     * @param adjSalaryRecs 定调薪记录。
     * @param relPersonDys  关联人员。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromRec(Object event, List<DynamicObject> adjSalaryRecs, List<DynamicObject> relPersonDys) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.generateSyncDataFromBoId start");
        // Uses the factory with records and related persons already loaded, so the generator
        // receives objects rather than ids.
        return SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance(event, adjSalaryRecs, relPersonDys).generateSyncData();
    }

    /**
     * 根据定调薪事件及记录ID生成同步数据（作废使用）。
     *
     * @param event 定调薪事件Id。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromAbandonBoId(Object event, Collection<Long> adjSalaryRecBoIds) {
        // Null, the empty string and a Long zero are rejected. Because equals compares types, an
        // Integer 0 or the string "0" passes this check.
        if (event != null && !"".equals(event) && !Long.valueOf(0).equals(event)) {
            // The id collection is copied into a List because generateSyncDataFromBoId takes a
            // List.
            return generateSyncDataFromBoId(event, Lists.newArrayList(adjSalaryRecBoIds));
        } else {
            LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.generateSyncDataFromAbandonBoId start");
            String message = ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0", "swc-hcdm-business", new Object[0]);
            throw new KDBizException(message);
        }
    }

    /**
     * 根据定调薪事件及记录ID生成同步数据（过期使用）。
     *
     * @param event 定调薪事件Id。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromExpireBoId(Object event, Collection<Long> adjSalaryRecBoIds, Date expireDate) {
        // Uses the same event guard as the abandon variant and delegates to the same id-based
        // generator.
        if (event != null && !"".equals(event) && !Long.valueOf(0).equals(event)) {
            return generateSyncDataFromBoId(event, Lists.newArrayList(adjSalaryRecBoIds));
        } else {
            LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.generateSyncDataFromExpireBoId start");
            String message = ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0", "swc-hcdm-business", new Object[0]);
            throw new KDBizException(message);
        }
    }

    /**
     * 触发型按定调薪事件推送。
     *
     * @param events 定调薪事件集合。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult triggerPushSyncData(Collection<?> events) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.triggerPushSyncData start");
        // The factory can return null, for example when it finds nothing to push. The caller then
        // gets an empty result with no message instead of an exception.
        SalaryAdjSyncPushService service = SalaryAdjSyncPushEventServiceImpl.newInstance(events);
        if (service == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }

        return service.pushSyncData();
    }

    /**
     * 按定调薪事件推送（非触发型）。
     *
     * @param events 定调薪事件集合。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncData(Collection<?> events) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncData start");
        // The false flag selects the non-trigger variant of the event push service.
        SalaryAdjSyncPushService service = SalaryAdjSyncPushEventServiceImpl.newInstance(events, false);
        if (service == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }

        return service.pushSyncData();
    }

    /**
     * 按单个定调薪事件推送（非触发型）。
     *
     * @param event 定调薪事件。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncData(Object event) {
        // Wraps the single event so that it takes the collection-based non-trigger path.
        return pushSyncData(Collections.singleton(event));
    }

    /**
     * 按批次号处理。
     *
     * @param syncRecordIds 同步批次号集合。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncData(List<Long> syncRecordIds) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncData start");
        SalaryAdjSyncPushService service = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(syncRecordIds);
        if (service == null) {
            // A null service here produces a 400 message, whereas the event-based overloads return
            // an empty result with no message.
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), new Message("Parameter not correct", 400));
        }

        return service.pushSyncData();
    }

    /**
     * 按同步记录推送。
     *
     * @param salaryAdjSyncs 同步记录。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncDataBySyncs(DynamicObject[] salaryAdjSyncs) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncDataBySyncs start");
        // Only the ids of the passed objects are used, and duplicates collapse in the set. The
        // records are queried again, so unsaved changes on the passed objects are ignored.
        Set<Long> synRecIds = Arrays.stream(salaryAdjSyncs).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        // 查询同步记录
        DynamicObject[] salarySyncs = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,"
                                + "syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,"
                                + "successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                        new QFilter[]{new QFilter("id", "in", synRecIds)});

        // 查询同步记录的所有明细
        DynamicObject[] syncDetails = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS, new QFilter[]{new QFilter("adjsalsyn", "in", synRecIds)});
        // Details are grouped by parent record id. A record with no details has no key, and
        // dealBatchnumber allows for that.
        Map<Long, List<DynamicObject>> detailsOfSyn = Arrays.stream(syncDetails).collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));

        // 处理批次号
        List<DynamicObject> synRecList = dealBatchnumber(salarySyncs, detailsOfSyn);

        // dealBatchnumber returns all queried records. Those that already had a batch number come
        // first, followed by those it just tried to number.
        return new SalaryAdjSyncPushSyncRecordServiceImpl(synRecList.toArray(new DynamicObject[0])).pushSyncData();
    }

    /**
     * 按同步记录及明细Id推送。
     *
     * @param syncRecordId  同步记录Id。
     * @param syncDetailIds 对应类型的同步明细Ids。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncData(Long syncRecordId, List<Long> syncDetailIds) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncData start");
        // A null detail list leaves the map null. Otherwise every detail id maps to 0L, and
        // duplicate ids collapse to one entry.
        Map<Long, Long> syncDetailToBoIds = null;
        if (syncDetailIds != null) {
            syncDetailToBoIds = Maps.newHashMapWithExpectedSize(syncDetailIds.size());
            for (Long syncDetailId : syncDetailIds) {
                syncDetailToBoIds.put(syncDetailId, 0L);
            }
        }
        return new SalaryAdjSyncPushSyncDetailServiceImpl(
                syncRecordId, syncDetailToBoIds, null).pushSyncData();
    }

    /**
     * 按同步记录及明细推送，明细按同步类型分组。
     *
     * @param syncRecord  同步记录。
     * @param syncDetails 同步明细。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncData(DynamicObject syncRecord, Collection<DynamicObject> syncDetails) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncData start");
        // Details are grouped by syntype, and each type is pushed as its own sub-group against the
        // same record.
        final Map<String, List<DynamicObject>> syncDetailToBoIdsOfTypes = syncDetails.stream().collect(Collectors.groupingBy(detail -> detail.getString("syntype")));
        // One result object is shared by every subGroupPush call, so all groups add their outcomes
        // to it.
        final SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithCapacity(syncDetails.size()), null);
        for (Map.Entry<String, List<DynamicObject>> entry : syncDetailToBoIdsOfTypes.entrySet()) {
            // Each type group gets a new Semaphore(3) and AtomicInteger(1), so groups share no
            // permits or counters.
            SalaryAdjSyncPushSyncDetailServiceImpl.subGroupPush(result, entry.getKey(), syncRecord, entry.getValue(), new Semaphore(3), new AtomicInteger(1));
        }
        return result;
    }

    /**
     * 按同步明细推送，明细按所属同步记录分组。
     *
     * @param syncDetails 同步明细。
     * @return 同步处理结果。
     */
    public static SalaryAdjSyncPushResult pushSyncDataByDetails(DynamicObject[] syncDetails) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.pushSyncDataByDetails start");
        // Groups only the given details. The keys of this map decide which sync records are loaded
        // and pushed.
        Map<Long, List<DynamicObject>> detailsOfSyn = Arrays.stream(syncDetails).collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));

        DynamicObject[] query = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,"
                                + "syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,"
                                + "successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                        new QFilter[]{new QFilter("id", "in", detailsOfSyn.keySet())});

        // All details of those records are loaded, not only the given ones. This lets
        // dealBatchnumber stamp a new batch number on every detail of a renumbered record, while
        // only the given details are pushed below.
        DynamicObject[] allSyncDetails = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS, new QFilter[]{new QFilter("adjsalsyn", "in", detailsOfSyn.keySet())});
        Map<Long, List<DynamicObject>> allDetailsOfSyn = Arrays.stream(allSyncDetails).collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));
        final SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithCapacity(syncDetails.length), null);

        List<DynamicObject> synRecList = dealBatchnumber(query, allDetailsOfSyn);
        for (DynamicObject syncRecord : synRecList) {
            // Only the details the caller passed are pushed for each record, even though all of
            // them were renumbered.
            List<DynamicObject> details = detailsOfSyn.get(syncRecord.getLong("id"));
            // Each per-record, per-type result is merged into one combined result.
            result.merge(pushSyncData(syncRecord, details));
        }
        return result;
    }

    /**
     * 公共接口，校验参数后异步推送。
     * <pre>
     *     参数：
     *     pushWay=BT|BU|PERSON|EMPLOYEE|DEPEMP|EMPNUM，其他值按事件推送
     *     batchNumbers  pushWay=BT 时使用
     *     orgs,countries  pushWay=BU 时使用
     *     persons  pushWay=PERSON 时使用
     *     employees  pushWay=EMPLOYEE 时使用
     *     depemps  pushWay=DEPEMP 时使用
     *     empnumbers  pushWay=EMPNUM 时使用
     *     events,isTrigger  按事件推送时使用
     * </pre>
     *
     * @param params 入口参数集合。
     * @return 同步处理结果。
     */
    public static Map<String, Object> pushAdjSalSynRecord(Map<String, Object> params) {
        // The failure result with a generic "parameters incorrect" message is the default. Every
        // missing-parameter branch returns it unchanged.
        HashMap<String, Object> result = Maps.newHashMap();
        result.put("success", false);
        result.put("message", ResManager.loadKDString("参数不正确，请参照接口文档进行调整。", "SalaryAdjSyncFacade_0", "swc-hcdm-business"));
        if (params != null && !params.isEmpty()) {
            // A missing or unrecognised pushWay falls through to the event branch at the end.
            final String pushWay = MapUtils.getString(params, "pushWay");
            SalaryAdjSyncPushService pushService;
            if ("BT".equals(pushWay)) {
                final Object batchNumbers = params.get("batchNumbers");
                if (batchNumbers == null) {
                    return result;
                }
                pushService = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(batchNumbers);
            } else if ("BU".equals(pushWay)) {
                final Object orgs = params.get("orgs");
                if (orgs == null) {
                    return result;
                }
                // Only orgs is required. countries may be null and is passed through as it is.
                final Object countries = params.get("countries");
                pushService = SalaryAdjSyncPushBuAndCountryServiceImpl.newInstance(orgs, countries);
            } else if ("PERSON".equals(pushWay)) {
                final Object persons = params.get("persons");
                if (persons == null) {
                    return result;
                }
                // The PERSON, EMPLOYEE, DEPEMP and EMPNUM branches share one service and differ
                // only in the field path used to match the given values.
                pushService = SalaryAdjSyncPushPersonServiceImpl.newInstance(persons, "person.id");
            } else if ("EMPLOYEE".equals(pushWay)) {
                final Object employees = params.get("employees");
                if (employees == null) {
                    return result;
                }
                pushService = SalaryAdjSyncPushPersonServiceImpl.newInstance(employees, "employee.id");
            } else if ("DEPEMP".equals(pushWay)) {
                final Object depemps = params.get("depemps");
                if (depemps == null) {
                    return result;
                }
                pushService = SalaryAdjSyncPushPersonServiceImpl.newInstance(depemps, "depemp.id");
            } else if ("EMPNUM".equals(pushWay)) {
                final Object empNumbers = params.get("empnumbers");
                if (empNumbers == null) {
                    return result;
                }
                pushService = SalaryAdjSyncPushPersonServiceImpl.newInstance(empNumbers, "employee.empnumber");
            } else {
                final Object events = params.get("events");
                if (events == null) {
                    return result;
                }
                // isTrigger defaults to false when it is absent or not readable as a boolean.
                pushService = SalaryAdjSyncPushEventServiceImpl.newInstance(events, MapUtils.getBooleanValue(params, "isTrigger", false));
            }
            // If the factory returns null, success stays false and the default message is kept.
            if (pushService != null) {
                // Validation runs on the calling thread, so "data" and "message" describe what
                // validation matched, not the outcome of the push.
                BaseResult<List<String>> baseResult = pushService.validateBefore();
                // The push result is thrown away. The caller only learns that work was queued, and
                // any failure surfaces only in the push service itself.
                SWCThreadPoolFactory.getAsyncPushThreadpool().execute(pushService::pushSyncData);
                result.put("success", true);
                result.put("data", baseResult.getData());
                String message = baseResult.getMsg();
                // Success is reported as true even when validation matched nothing. In that case
                // the message tells the caller that no sync records were found, unless validation
                // supplied its own message.
                if (CollectionUtils.isEmpty(baseResult.getData())) {
                    if (StringUtils.isEmpty(message)) {
                        message = ResManager.loadKDString("根据接口参数没有找到定调薪同步记录，请核对。", "SalaryAdjSyncFacade_3", "swc-hcdm-business");
                    }
                } else {
                    if (StringUtils.isEmpty(message)) {
                        message = ResManager.loadKDString("接口调用成功，系统将对命中的定调薪同步记录进行异步推送。", "SalaryAdjSyncFacade_1", "swc-hcdm-business");
                    } else {
                        // A non-empty validation message is placed into the {0} slot, so a partial
                        // problem is reported alongside a successful call.
                        message = ResManager.loadKDString("接口调用成功，系统将对命中的定调薪同步记录进行异步推送，但参数存在问题如下：{0}", "SalaryAdjSyncFacade_2", "swc-hcdm-business", message);
                    }
                }
                result.put("message", message);
            }
            return result;
        }
        return result;
    }

    /*
     *******************************************************************************************************************
     * 以下为辅助方法。
     *******************************************************************************************************************
     */

    /**
     * 根据同步记录更新主状态。
     *
     * @param syncRecordId 同步状态Id。
     */
    public static void updateSyncRecStatus(long syncRecordId) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.updateSyncRecStatus start");
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        // Only the fields the status update needs are loaded. An unknown id returns silently.
        DynamicObject syncRecord = serviceHelper.queryOne("id,synstatus,modifier,syntime,successnum,failnum", syncRecordId);
        if (syncRecord == null) {
            return;
        }
        updateSyncRecStatus(serviceHelper, syncRecord);
    }

    /**
     * The presence of a record id means a status update for that record is queued but has not yet
     * taken the lock. The entry is removed once the lock is held.
     */
    private static final Map<Long, Integer> syncRecStatusFlag = Maps.newConcurrentMap();

    /**
     * 根据同步记录更新主状态。
     *
     * @param serviceHelper 服务助手。
     * @param syncRecord    同步状态。
     */
    public static void updateSyncRecStatus(SWCDataServiceHelper serviceHelper, DynamicObject syncRecord) {
        LOGGER.info("Trace By Morgan: SalaryAdjSyncFacade.updateSyncRecStatus start");
        long recordId = syncRecord.getLong("id");

        // 同一同步记录只保留一个待执行的状态更新任务，执行时加分布式锁。
        Integer old = syncRecStatusFlag.putIfAbsent(recordId, 1);
        if (old == null) {
            // The update runs on a pool thread and never on the caller's thread, so this method
            // returns before the status changes.
            ThreadPools.executeOnce("updateSyncRecStatus", () -> {
                try (DLock lock = DLock.create("updateSyncRecStatus_" + recordId)) {
                    // The distributed lock serialises updates for one record across nodes. The
                    // body runs only if the lock is obtained within the timeout.
                    if (lock.tryLock(1000)) {
                        // The flag is cleared before counting, so a request that arrives during
                        // the recount queues a fresh pass instead of being dropped.
                        syncRecStatusFlag.remove(recordId);
                        final AtomicInteger times = new AtomicInteger(0);
                        try {
                            doUpdateSyncRecStatus(serviceHelper, syncRecord, recordId, times);
                        } catch (Exception ex) {
                            LOGGER.error("Trace By Morgan: SalaryAdjSyncFacade.updateSyncRecStatus error", ex);
                            // The first failure sets times to 1, so the retry waits 2 seconds
                            // before recounting. An exception during the retry leaves the task.
                            times.incrementAndGet();
                            doUpdateSyncRecStatus(serviceHelper, syncRecord, recordId, times);
                        } finally {
                            lock.unlock();
                        }
                    }
                }

            });
        }

    }

    private static void doUpdateSyncRecStatus(SWCDataServiceHelper serviceHelper, DynamicObject syncRecord,
                                              long recordId, final AtomicInteger times) {
        // The attempt counter caps retries, so any call with times above 5 does nothing.
        if (times.get() > 5) {
            return;
        }
        if (times.get() > 0) {
            try {
                // The wait grows linearly with the attempt number: times 1 gives 2 seconds, and
                // times 3 gives 6 seconds.
                TimeUnit.SECONDS.sleep(times.get() * 2);
            } catch (InterruptedException e) {
                // After an interrupt the flag is restored and the recount goes ahead without the
                // full delay.
                Thread.currentThread().interrupt();
            }
        }
        // The record is reloaded by id, so the caller's object is replaced and the save writes
        // over the latest stored copy.
        syncRecord = serviceHelper.queryOne("id,synstatus,modifier,syntime,successnum,failnum", recordId);

        // Detail statuses are counted in the database layer, grouped by status, so the details
        // themselves are never loaded into memory.
        try (DataSet countSet = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .queryDataSet("SalaryAdjSyncFacade.updateSyncRecStatus", "status", new QFilter[]{new QFilter("adjsalsyn", "=", recordId)});
             DataSet taskCount = countSet.groupBy(new String[]{"status"}).count("num").finish()) {

            int successNum = 0;
            int failNum = 0;
            int ingNum = 0;
            for (Row row : taskCount) {
                String status = row.getString("status");
                Integer num = row.getInteger("num");
                // Rows with a null status or count are skipped and do not add to any counter.
                if (status == null || num == null) {
                    continue;
                }
                switch (status) {
                    // Statuses 0 and 9 count as in progress, 3 as success and 1 as failure. Any
                    // other status adds to none of the counters.
                    case "0":
                    case "9":
                        ingNum += num;
                        break;
                    case "3":
                        successNum += num;
                        break;
                    case "1":
                        failNum += num;
                        break;
                    default:

                }
            }

            // 没有处理中的明细时状态置为"1"，否则已有成功或失败结果时置为"0"。
            if (ingNum == 0) {
                syncRecord.set("synstatus", "1");
            } else if (successNum > 0 || failNum > 0) {
                // Example: six details with status 0, 3, 3, 3, 3, 1 give ingNum 1, successNum 4
                // and failNum 1, so synstatus becomes "0". If ingNum is above zero and nothing has
                // finished, synstatus is left as stored. A record with no details has ingNum 0 and
                // becomes "1".
                syncRecord.set("synstatus", "0");
            }
            // The modifier, time and counts are always overwritten, whichever status branch ran.
            syncRecord.set("modifier", RequestContext.get().getCurrUserId());
            syncRecord.set("syntime", new Date());
            syncRecord.set("successnum", successNum);
            syncRecord.set("failnum", failNum);
            serviceHelper.saveOne(syncRecord);
        }
    }

    /**
     * 处理批次号。
     *
     * @param salaryAdjSyncs 同步的记录。
     * @param detailsOfSyn   同步记录对应的明细。
     * @return 同步处理结果。
     */
    private static List<DynamicObject> dealBatchnumber(DynamicObject[] salaryAdjSyncs, Map<Long, List<DynamicObject>> detailsOfSyn) {
        // Records are split into two lists: those to keep as they are and those needing a new
        // batch number.
        List<DynamicObject> hasNumberSynRecList = Lists.newArrayListWithExpectedSize(salaryAdjSyncs.length), noBatchNumbersDys = Lists.newArrayListWithExpectedSize(salaryAdjSyncs.length);
        // 区分缺少批次号的记录
        for (DynamicObject synRecDys : salaryAdjSyncs) {
            String errormsg = synRecDys.getString("errormsg");
            // A stored error code of 4206 or 4207 marks a record whose earlier numbering attempt
            // failed. dealBatchnumber itself writes these codes below, so such records are retried
            // on each push.
            if (AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206
                    .getCode().equals(errormsg) || AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207
                    .getCode().equals(errormsg)) {
                noBatchNumbersDys.add(synRecDys);
            } else {
                hasNumberSynRecList.add(synRecDys);
            }
        }

        List<DynamicObject> updateSynDteailList = Lists.newArrayListWithExpectedSize(10);
        if (!CollectionUtils.isEmpty(noBatchNumbersDys)) {
            // 为缺少批次号的记录按编码规则生成批次号
            try {
                // One number is requested per record. The list is read by index, so numbers.get(i)
                // belongs to noBatchNumbersDys.get(i).
                List<String> numbers = CodeRuleServiceHelper.getNumbers("hcdm_adjsalsyn", noBatchNumbersDys);
                for (int i = 0; i < noBatchNumbersDys.size(); i++) {
                    String number = numbers.get(i);
                    DynamicObject syncRec = noBatchNumbersDys.get(i);
                    // An empty number is replaced by the failed batch-number constant, so the
                    // field is never left empty.
                    String batchNumber = SWCStringUtils.isEmpty(number) ? AdjSalSynConstants.BATCHNUMBER_FAILED() : numbers.get(i);
                    syncRec.set("batchnumber", batchNumber);
                    // The record's error is cleared first and set back to 4206 only if the number
                    // was empty and the record has details.
                    syncRec.set("errormsg", null);
                    List<DynamicObject> synDetails = detailsOfSyn.get(syncRec.getLong("id"));
                    if (null == synDetails) {
                        continue;
                    }
                    for (DynamicObject syncDetail : synDetails) {
                        syncDetail.set("batchnumber", batchNumber);
                        if (SWCStringUtils.isEmpty(number)) {
                            syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                            syncDetail.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                        } else {
                            // Only details that received a real number are saved here. The record
                            // changes stay in memory and go to the push service in the returned
                            // list.
                            updateSynDteailList.add(syncDetail);
                        }
                    }
                }
            } catch (KDException ex) {
                // If the code rule service throws, every pending record gets the failed batch
                // number and code 4207. Its details get the error code but keep their old batch
                // number, and nothing is saved.
                for (int i = 0; i < noBatchNumbersDys.size(); i++) {
                    DynamicObject syncRec = noBatchNumbersDys.get(i);
                    String batchNumber = AdjSalSynConstants.BATCHNUMBER_FAILED();
                    syncRec.set("batchnumber", batchNumber);
                    syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
                    List<DynamicObject> synDetails = detailsOfSyn.get(syncRec.getLong("id"));
                    if (null == synDetails) {
                        continue;
                    }

                    for (DynamicObject syncDetail : synDetails) {
                        syncDetail.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
                    }
                }
            }
        }
        // Renumbered records are appended after the others, so the order of the returned list
        // differs from the query order.
        hasNumberSynRecList.addAll(noBatchNumbersDys);

        if (!CollectionUtils.isEmpty(updateSynDteailList)) {
            SWCDataServiceHelper detailServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
            // The detail updates are written in a single batch call.
            detailServiceHelper.update(updateSynDteailList.toArray(new DynamicObject[0]));
        }
        return hasNumberSynRecList;
    }
}
