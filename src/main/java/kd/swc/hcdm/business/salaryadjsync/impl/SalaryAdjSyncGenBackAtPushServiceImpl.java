/*
 * Regenerates, just before a push, the sync details that failed earlier, and keeps them under
 * their existing sync record. It is built from the event row and a map of failed detail id to
 * adjustment record id. setAdjSalSynId must be called before buildSyncData, because the detail
 * query is limited to that one sync record. salaryAdjRecordVidSet supplies the record ids taken
 * from the map, and buildSyncData receives those records, pairs each detail with its record,
 * refills it or marks it failed, and saves every detail in one call.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 推送时回生成：推送前按定调薪记录重新生成此前失败的同步明细，
 * 明细留在原同步记录下，记录已不存在的置4209
 */
public class SalaryAdjSyncGenBackAtPushServiceImpl extends BaseSalaryAdjSyncGenServiceImpl {

    private final DynamicObject eventEntity;

    /**
     * key 同步明细id, value 定调薪记录id
     */
    private final Map<Long, Long> failDetailIdRecIds;

    /**
     * 同步记录Id
     */
    private long adjSalSynId;

    public SalaryAdjSyncGenBackAtPushServiceImpl(DynamicObject event, Map<Long, Long> failDetailIdRecIds) {
        this.eventEntity = event;
        // With no event row the inherited event gets id 0, so it is never null.
        this.event = new SalaryAdjEvent(event == null ? 0L : event.getLong("id"));
        this.failDetailIdRecIds = failDetailIdRecIds;
    }

    /**
     * Defaults to 0 when never set, and the detail filter then asks for adjsalsyn = 0.
     */
    public void setAdjSalSynId(long adjSalSynId) {
        this.adjSalSynId = adjSalSynId;
    }

    @Override
    protected void doInitEvent() {
        if (eventEntity == null) {
            return;
        }
        // Reloads the event by its id; if that row is gone, the event is left uninitialised.
        DynamicObject eventDy = new SWCDataServiceHelper("hcdm_salaryadjevent")
                .queryOne("id,event,eventtype,eventdate,comment,eventstatus,needrepush", eventEntity.getLong("id"));
        if (eventDy != null) {
            event.init(eventDy);
        }
    }

    @Override
    protected Set<Long> salaryAdjRecordVidSet() {
        // Two failed details that point at one record yield a single id here.
        return new HashSet<>(failDetailIdRecIds.values());
    }

    @Override
    protected SalaryAdjSyncGenResult buildSyncData(DynamicObject[] records) {
        // Collectors.toMap rejects duplicate keys, so the records must have distinct ids.
        Map<Long, DynamicObject> recordOfId = Arrays.stream(records).collect(Collectors.toMap(rec -> rec.getLong("id"), Function.identity()));
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // A detail id in the map that belongs to another sync record is left out.
        QFilter filter = new QFilter("id", "in", failDetailIdRecIds.keySet());
        filter.and("adjsalsyn", "=", adjSalSynId);
        DynamicObject[] details = detailHelper.query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS, new QFilter[]{filter});
        for (DynamicObject detail : details) {
            DynamicObject record = recordOfId.get(failDetailIdRecIds.get(detail.getLong("id")));
            if (record == null) {
                // No loaded record has the mapped id, so the detail is marked with status 4209
                // rather than refilled.
                setFail(detail, AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4209);
            } else {
                fillDetail(detail, record);
            }
        }
        detailHelper.save(details);
        // The first list is always empty; every queried detail goes into the second.
        return new SalaryAdjSyncGenResult(Lists.newArrayList(), Lists.newArrayList(details));
    }
}
