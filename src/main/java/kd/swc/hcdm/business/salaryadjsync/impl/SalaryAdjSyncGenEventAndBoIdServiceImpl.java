/*
 * Builds the sync generation for one salary-adjustment event, limited to the records whose boid is
 * given. newInstance collects boids from the record rows, and the constructor accepts the event
 * either as a numeric id or as a key. doInitEvent must load the event before salaryAdjRecordVidSet
 * runs, because that query filters on the loaded event id and then maps event relations to history
 * vids in two queries.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 薪酬异动推送生成推送实现
 * 按事件和薪酬异动记录BoId生成
 *
 */
public class SalaryAdjSyncGenEventAndBoIdServiceImpl extends BaseSalaryAdjSyncGenServiceImpl {
    /**
     * 日志记录器
     */
    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncGenEventAndBoIdServiceImpl.class);
    /**
     * 薪酬异动记录BoId
     */
    private final List<Long> adjSalaryRecBoIds;

    public SalaryAdjSyncGenEventAndBoIdServiceImpl(Object event, List<Long> adjSalaryRecBoIds) {
        // A Long is treated as the event id; any other value, including null, becomes a text key
        // through String.valueOf.
        if (event instanceof Long) {
            this.event = new SalaryAdjEvent((Long) event);
        } else {
            this.event = new SalaryAdjEvent(String.valueOf(event));
        }
        // A null list becomes empty, so later queries never receive null.
        this.adjSalaryRecBoIds = (adjSalaryRecBoIds == null) ? Lists.newArrayList() : adjSalaryRecBoIds;
    }

    public static SalaryAdjSyncGenEventAndBoIdServiceImpl newInstance(Object event, List<DynamicObject> adjSalaryRecs, List<DynamicObject> relPersonDys) {
        // 如果为空，按事件生成（事件已生成的记录不再生成）
        if (CollectionUtils.isEmpty(adjSalaryRecs)) {
            return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, null);
        }
        // 薪酬异动记录BoId
        Set<Long> recBoIds = Sets.newHashSetWithExpectedSize(adjSalaryRecs.size());
        // 复制list，防止污染外部数据
        ArrayList<DynamicObject> copyList = Lists.newArrayList(adjSalaryRecs);
        // 处理原生
        for (Iterator<DynamicObject> iterator = copyList.iterator(); iterator.hasNext(); ) {
            DynamicObject next = iterator.next();
            // Every row's boid is added before the id comparison, so the set holds each distinct
            // boid once, whether or not the row is its own original.
            long boId = next.getLong("boid");
            recBoIds.add(boId);
            if (next.getLong("id") == boId) {
                iterator.remove();
            }
        }
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, Lists.newArrayList(recBoIds));
    }

    /**
     * 初始化事件
     */
    @Override
    protected void doInitEvent() {
        LOGGER.info("Trace By Alex: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent start");
        QFilter filter;
        // An id of 0 means the event was given by key, so the lookup switches to the event field.
        if (event.getEventId() != 0L) {
            filter = new QFilter("id", "=", event.getEventId());
        } else {
            filter = new QFilter("event", "=", event.getEventKey());
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
        DynamicObject eventEntity = serviceHelper.queryOne("id,event,eventtype,eventdate,comment,eventstatus,needrepush", new QFilter[]{filter});
        // When no event row matches, the event stays uninitialised and initEventExtend is not
        // called.
        if (eventEntity == null) {
            LOGGER.info("Trace By Alex: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent eventEntity is null");
            return;
        }
        event.init(eventEntity);
        initEventExtend();
        LOGGER.info("Trace By Alex: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent initEventExtend complete");
    }

    /**
     * 根据薪酬异动记录BOID查询历史版本ID
     *
     * @return 查询不到，返回空集合
     */
    @Override
    protected Set<Long> salaryAdjRecordVidSet() {
        SWCDataServiceHelper busieventrelHelper = new SWCDataServiceHelper("hcdm_busieventrel");

        QFilter filter = new QFilter("event", "=", event.getLong("id"));
        filter.and("sourceentity", "=", "hcdm_salaryadjrecord");

        QFilter filter11 = adjSalaryRecBoIds.isEmpty() ? null : new QFilter("boid", "in", adjSalaryRecBoIds);

        // First finds this event's relation rows for the given records (all of them when no records
        // are given), then the history rows that point at them, and returns their distinct vids.
        DynamicObject[] dyObject = busieventrelHelper.queryOriginalArray("id", new QFilter[]{filter, filter11});
        if (ArrayUtils.isNotEmpty(dyObject)) {
            List<Long> ids = Arrays.stream(dyObject).map(obj -> obj.getLong("id")).collect(Collectors.toList());
            DynamicObject[] dyObjs = new SWCDataServiceHelper("hcdm_eventrelhis")
                    .queryOriginalArray("vid", new QFilter[]{new QFilter("busievent", "in", ids)});
            return Arrays.stream(dyObjs).map(obj -> obj.getLong("vid")).collect(Collectors.toSet());
        }
        // When no relation is found, the result is an empty, writable set presized to twice the
        // boid count, or to 2000 when no boids were given.
        return Sets.newHashSetWithExpectedSize(adjSalaryRecBoIds.isEmpty() ? 2000 : adjSalaryRecBoIds.size() * 2);
    }
}
