/*
 * Builds a push service over the sync records of given adjustment events, matched by event
 * identifier or by event id. adapterParams fills params and returns their class, which picks the
 * filter field. Trigger mode adds a status condition on top of that filter before the records are
 * queried.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 按定调薪事件（事件标识或事件Id）推送；触发型只推送未推送过的同步记录
 */
public class SalaryAdjSyncPushEventServiceImpl extends SalaryAdjSyncPushFilterServiceImpl {

    public SalaryAdjSyncPushEventServiceImpl(DynamicObject[] syncRecords) {
        super(syncRecords);
    }

    /**
     * 触发型推送
     */
    public static SalaryAdjSyncPushService newInstance(Collection<?> events) {
        // Same as the two-argument form with isTrigger true.
        return newInstance(events, true);
    }

    /**
     * @param events    事件标识或事件Id
     * @param isTrigger 是否触发型
     * @return 推送服务，参数不是文本或长整型时返回null
     */
    public static SalaryAdjSyncPushService newInstance(Object events, boolean isTrigger) {
        List<Object> params = Lists.newLinkedList();
        Class<?> paramClazz = adapterParams(events, params);
        QFilter filter;
        if (paramClazz == String.class) {
            // Text values match the event identifier, salaryadjevent.event.
            filter = new QFilter("salaryadjevent.event", "in", params);
        } else if (paramClazz == Long.class) {
            filter = new QFilter("salaryadjevent.id", "in", params);
        } else {
            // An unsupported argument type returns null before any query runs.
            return null;
        }
        // Without trigger mode, records of every sync status are taken.
        if (isTrigger) {
            filter.and("synstatus", "=", "9");
        }
        return new SalaryAdjSyncPushEventServiceImpl(querySynRecord(filter));
    }
}
