/*
 * Pushes salary-adjustment sync records by handing each record, per change type, to
 * SalaryAdjSyncPushSyncDetailServiceImpl and merging every detail result into one. Records whose
 * synstatus is "0" are skipped. A record with needrepush "1" and syntimes 0 whose own merged
 * result asks for a repush has its retry count and time saved. A pooled thread then retries it up
 * to three times, with growing waits between tries. The record-to-type-to-detail-to-employee map
 * can be set before pushSyncData to narrow the first push, but retries never use it.
 * validateBefore reports the records' batch numbers plus any message.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 定调薪薪酬同步请求服务实现（SalaryAdjSyncPushService）
 */
public class SalaryAdjSyncPushSyncRecordServiceImpl extends BaseSalaryAdjSyncPushServiceImpl {

    private static final Log logger = LogFactory.getLog(SalaryAdjSyncPushSyncRecordServiceImpl.class);
    /**
     * 定调薪同步记录表
     */
    private final DynamicObject[] syncRecords;
    /**
     * 额外参数，记录ID->变动类别->调薪明细ID->推送人员ID
     */
    private Map<Long, Map<String, Map<Long, Long>>> recordToTypeToDetailToEmpIds;

    /**
     * The array is stored as given and may be null or empty; pushSyncData and validateBefore both
     * handle that case.
     */
    public SalaryAdjSyncPushSyncRecordServiceImpl(DynamicObject[] syncRecords) {
        this.syncRecords = syncRecords;
    }

    public Map<Long, Map<String, Map<Long, Long>>> getRecordToTypeToDetailToEmpIds() {
        return recordToTypeToDetailToEmpIds;
    }

    public void setRecordToTypeToDetailToEmpIds(Map<Long, Map<String, Map<Long, Long>>> recordToTypeToDetailToEmpIds) {
        this.recordToTypeToDetailToEmpIds = recordToTypeToDetailToEmpIds;
    }

    /**
     * Returns null when no map was set, the record is null, or the record's id has no entry or an
     * empty one. For records without syntypes, syncType is null, so the lookup uses the entry
     * stored under a null key.
     */
    public Map<Long, Long> getDetailIdToRecEmployeeIds(DynamicObject syncRecord, String syncType) {
        if (recordToTypeToDetailToEmpIds == null || syncRecord == null) {
            return null;
        }

        Map<String, Map<Long, Long>> typeToDetailToEmpIds = recordToTypeToDetailToEmpIds.get(syncRecord.getLong("id"));
        if (CollectionUtils.isEmpty(typeToDetailToEmpIds)) {
            return null;
        }

        return typeToDetailToEmpIds.get(syncType);
    }

    /**
     * 推送同步数据
     *
     * @return result
     */
    @Override
    public SalaryAdjSyncPushResult pushSyncData() {
        // With no records, nothing is pushed and an empty result is returned.
        if (ArrayUtils.isEmpty(syncRecords)) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
        for (DynamicObject syncRecord : syncRecords) {
            // Records with status "0" are not pushed at all.
            if ("0".equals(syncRecord.getString("synstatus"))) {
                continue;
            }
            String synTypes = syncRecord.getString("syntypes");
            // Without change types the record is pushed in a single call that does not split by
            // type.
            if (StringUtils.isEmpty(synTypes)) {
                SalaryAdjSyncPushResult res =
                    new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, getDetailIdToRecEmployeeIds(syncRecord, null), null).pushSyncData();
                result.merge(res);
                logger.info("needrepush is:{},syntimes is:{},res.hasFailMsg is:{}", syncRecord.getString("needrepush"), syncRecord.getInt("syntimes"),  res.hasFailMsg());
                logger.info("res.getMessage:{},isNeedRePush:{}", res.getMessage(), res.isNeedRePush());
                // Retries start only from the first attempt (syntimes 0); synRePushSyncRecord sets
                // syntimes to 1, so a later pushSyncData on the same record will not start a
                // second retry chain.
                if ("1".equals(syncRecord.getString("needrepush")) && syncRecord.getInt("syntimes") == 0 && res.isNeedRePush()) {
                    // 推送失败，同步记录表重试推送
                    synRePushSyncRecord(syncRecord, null);
                }
            } else {
                // Types are pushed in the fixed order 0, 2, 1; retainAll keeps only those listed
                // on the record, dropping unknown values and duplicates, e.g. "1,0,9" gives [0,
                // 1].
                List<String> synTypeList = Lists.newArrayList("0", "2", "1");
                String[] synTypeArr = synTypes.split(",");
                synTypeList.retainAll(Arrays.asList(synTypeArr));
                // resultTemp holds only this record's results, so the repush decision is made per
                // record while result gathers all records.
                SalaryAdjSyncPushResult resultTemp = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
                for (String synType : synTypeList) {
                    SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, getDetailIdToRecEmployeeIds(syncRecord, synType), synType).pushSyncData();
                    resultTemp.merge(res);
                    result.merge(res);
                }
                logger.info("needrepush is:{},syntimes is:{},resultTemp.hasFailMsg is:{}", syncRecord.getString("needrepush"), syncRecord.getInt("syntimes"), resultTemp.hasFailMsg());
                logger.info("resultTemp.getMessage:{},isNeedRePush:{}", resultTemp.getMessage(), resultTemp.isNeedRePush());
                if ("1".equals(syncRecord.getString("needrepush")) && syncRecord.getInt("syntimes") == 0 && resultTemp.isNeedRePush()) {
                    // 推送失败，同步记录表重试推送
                    synRePushSyncRecord(syncRecord, synTypeList);
                }
            }
        }
        return result;
    }

    /**
     * 同步记录表重试推送
     *
     * @param syncRecord   同步记录表
     * @param synTypeList  变动类型
     */
    private void synRePushSyncRecord(DynamicObject syncRecord, List<String> synTypeList) {
        // 更新同步记录表的重试次数和时间
        syncRecord.set("syntimes", 1);
        // The first retry's count and time are saved before the pooled thread starts.
        syncRecord.set("syntime", new Date());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        serviceHelper.saveOne(syncRecord);
        // 在新线程中推送
        RequestContext ctx = RequestContext.getOrCreate();
        // The caller's request context is captured first and copied into the pool thread, so the
        // retry runs under the same context.
        ThreadPools.executeOnce("SalaryAdjSyncPushSyncRecordServiceImpl.synRePushSyncRecord", () -> {
            RequestContext.copyAndSet(ctx);
            rePushSyncRecord(syncRecord, synTypeList, 1);
        });
    }

    /**
     * 各次重推之间重推的时间间距
     */
    private static final long[] RE_PUSH_DURATIONS = new long[] {
            5 * 1000,
            20 * 1000,
            120 * 1000
    };

    /**
     * 同步记录表重试推送
     *
     * @param syncRecord  同步记录表
     * @param synTypeList 变动类型
     * @param synTimes    同步次数
     */
    private void rePushSyncRecord(DynamicObject syncRecord, List<String> synTypeList, int synTimes) {
        // Guards against calls beyond the three configured waits.
        if (synTimes > RE_PUSH_DURATIONS.length) {
            return;
        }
        // Try n waits RE_PUSH_DURATIONS[n-1] milliseconds: 5 s, then 20 s, then 120 s, so the
        // third retry starts about 145 s after the first failure.
        long duration = RE_PUSH_DURATIONS[synTimes - 1];
        sleep(duration);
        // Try 1 was already saved by synRePushSyncRecord, so only tries 2 and 3 save here.
        if (synTimes > 1) {
            syncRecord.set("syntimes", synTimes);
            syncRecord.set("syntime", new Date());
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
            serviceHelper.saveOne(syncRecord);
        }
        if (CollectionUtils.isEmpty(synTypeList)) { // 变动类别为空时不区分类别推送
            // Retries pass no employee map, so they are not narrowed the way the first push can
            // be.
            SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, null).pushSyncData();
            // synTimes < 3 stops the recursion after the third try, so it never goes more than
            // three calls deep.
            if ("1".equals(syncRecord.getString("needrepush")) && res.isNeedRePush() && synTimes < RE_PUSH_DURATIONS.length) {
                // 推送失败，同步记录表重试推送
                rePushSyncRecord(syncRecord, null, synTimes + 1);
            }
        } else {
            SalaryAdjSyncPushResult resultTemp = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
            for (String synType : synTypeList) {
                SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, synType).pushSyncData();
                resultTemp.merge(res);
            }
            if ("1".equals(syncRecord.getString("needrepush")) && resultTemp.isNeedRePush() && synTimes < RE_PUSH_DURATIONS.length) {
                // 推送失败，同步记录表重试推送
                rePushSyncRecord(syncRecord, synTypeList, synTimes + 1);
            }
        }
    }

    /**
     * The argument is in milliseconds despite its name; an interrupt is logged and ends the wait
     * early, and the retry then goes on.
     */
    private void sleep(long seconds) {
        try {
            Thread.sleep(seconds);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
    }

    /**
     * 推送之前校验
     *
     * @return 校验的结果
     */
    @Override
    public BaseResult<List<String>> validateBefore() {
        // The result is always a success; any notice travels as a message with code 200.
        BaseResult<List<String>> success = BaseResult.success(null);
        // subValidate is a hook whose text is added to the message; the default adds nothing.
        String message = subValidate();
        if (ArrayUtils.isEmpty(syncRecords)) {
            success.setData(Lists.newArrayList());
            String notFound = ResManager.loadKDString("根据接口参数没有找到定调薪同步记录，请核对。", "SalaryAdjSyncPushSyncRecordServiceImpl_0", "swc-hcdm-business");
            // The not-found text comes before any message from subValidate.
            if (!StringUtils.isEmpty(message)) {
                message = notFound + message;
            } else {
                message = notFound;
            }
            success.setMessage(new Message(message, 200));
            return success;
        }
        if (!StringUtils.isEmpty(message)) {
            success.setMessage(new Message(message, 200));
        }
        // One batch number per record, in array order, including records with status "0" that
        // pushSyncData skips.
        success.setData(Arrays.stream(syncRecords).map(ele -> ele.getString("batchnumber")).collect(Collectors.toList()));
        return success;
    }

    /**
     * Null means no extra validation message.
     */
    protected String subValidate() {
        return null;
    }
}
