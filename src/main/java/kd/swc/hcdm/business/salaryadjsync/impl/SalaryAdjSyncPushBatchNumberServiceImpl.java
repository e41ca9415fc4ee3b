/*
 * Builds a push service over the sync records picked by batch number or by sync record id.
 * adapterParams fills params from the argument and returns the element class, and that class
 * chooses which field the filter matches.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 按同步批次号（文本）或同步记录Id（长整型）推送
 */
public class SalaryAdjSyncPushBatchNumberServiceImpl extends SalaryAdjSyncPushFilterServiceImpl {

    public SalaryAdjSyncPushBatchNumberServiceImpl(DynamicObject[] syncRecords) {
        super(syncRecords);
    }

    /**
     * @param batchNumbers 批次号或同步记录Id
     * @return 推送服务，参数不是文本或长整型时返回null
     */
    public static SalaryAdjSyncPushService newInstance(Object batchNumbers) {
        // Filled in place by adapterParams.
        List<Object> params = Lists.newLinkedList();
        Class<?> paramClazz = adapterParams(batchNumbers, params);
        // Text values match batchnumber and Long values match id; any other class gives null, so
        // callers must check the result.
        if (paramClazz == String.class) {
            return new SalaryAdjSyncPushBatchNumberServiceImpl(querySynRecord(new QFilter("batchnumber", "in", params)));
        } else if (paramClazz == Long.class) {
            return new SalaryAdjSyncPushBatchNumberServiceImpl(querySynRecord(new QFilter("id", "in", params)));
        }
        return null;
    }
}
