/*
 * Reads and writes salary-adjustment event rows of hcdm_salaryadjevent, each keyed by an event
 * string. New events are made with generateEmptyEntity, optionally given ids from genEventPkId,
 * and stored by save. Completion is marked by a direct batch SQL update on the event table over
 * the hcdm route, outside the entity save. updateStatusDoneWithReturn runs that update and then
 * reads back which of the events exist.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪事件服务类
 */
@HrDomainEntity
public class DecideAdjSalEventService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjevent";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }

    /**
     * The raw SQL update uses this route, so it must point at the database holding
     * T_HCDM_SALARYADJEVENT.
     */
    private static final DBRoute ROUETE_HCDM = new DBRoute("hcdm");

    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    public void save(List<DynamicObject> saveList) {
        helper.save(saveList.toArray(new DynamicObject[]{}));
    }

    public DynamicObject queryByEvent(String event) {
        QFilter filter = new QFilter("event", QCP.equals, event);
        return helper.queryOne(getSelectProperties(), new QFilter[]{filter});
    }

    /**
     * Reserves size new long ids from the id sequence keyed by the event entity number, so primary
     * keys can be set before saving.
     */
    public long[] genEventPkId(int size){
        return DB.genLongIds(ENTITY_NUMBER,size);
    }

    public void updateStatusDone(Collection<String> event) {
        // The batch holds one parameter pair per event: status value "1" and the event string. An
        // empty collection gives an empty batch.
        List<Object[]> paramsList = Lists.newArrayListWithExpectedSize(event.size());
        Object[] paramArr = null;
        for (String eventId : event) {
            paramArr = new Object[]{"1", eventId};
            paramsList.add(paramArr);
        }
        String updateSql = "UPDATE T_HCDM_SALARYADJEVENT SET FEVENTSTATUS = ? WHERE FEVENT = ?";
        SWCDbUtil.executeBatch(ROUETE_HCDM, updateSql, paramsList);
    }

    /**
     * Returns the events found in the entity after the update, with blank values dropped. Events
     * that match no row are left out, and the written status is not read back.
     */
    public Collection<String> updateStatusDoneWithReturn(Collection<String> event) {
        updateStatusDone(event);
        QFilter filter = new QFilter("event", QCP.in, event);
        DynamicObject[] arr = helper.query("event", new QFilter[]{filter});
        return Arrays.stream(arr).map(obj -> obj.getString("event")).filter(StringUtils::isNotBlank).collect(Collectors.toList());
    }
}
