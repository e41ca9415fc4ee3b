/*
 * Versions of salary schemes (hcdm_stdscm), loaded whole with their entry rows: the usable
 * versions of business objects, and versions by their ids; both sorted by bsed ascending.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import com.google.common.collect.Lists;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class SalaryStdScmService {
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");

    /** The enabled version rows of these schemes (datastatus 0, 1 or 2). */
    public DynamicObject[] queryUsableVersionObjsWithBoId(Collection<Long> boIds) {
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", boIds), BaseDataHisHelper.getHisVerFilter(),
                new QFilter("enable", "=", "1"), new QFilter("datastatus", "in", Lists.newArrayList("2", "1", "0"))}, "bsed asc");
    }

    /** The version rows of these ids, whatever their status. */
    public DynamicObject[] queryVersionObjsWithVid(Collection<Long> vids) {
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", vids), BaseDataHisHelper.getHisVerFilter()}, "bsed asc");
    }
}
