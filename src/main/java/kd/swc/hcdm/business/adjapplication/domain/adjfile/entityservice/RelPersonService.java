/*
 * Stores and reads the related-person rows of adjustment records (hcdm_decadjrelperson) through
 * one shared helper. Ids can be reserved in advance with genRelPersonPkId and set on new rows
 * before they are saved in one batch; rows are later read back by id with the chosen properties.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪记录关联人员服务类（hcdm_decadjrelperson：调薪记录落存时的人员、组织、国家、薪酬体系版本）
 */
@HrDomainEntity
public class RelPersonService {

    private static final String ENTITY_NUMBER = "hcdm_decadjrelperson";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    public void save(List<DynamicObject> saveList) {
        helper.save(saveList.toArray(new DynamicObject[0]));
    }

    /**
     * Reserves size ids from the entity's id sequence in one call, so size 3 yields an array of
     * three ids.
     */
    public long[] genRelPersonPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    public DynamicObject[] queryRelPersonDyObjs(String selectProperties, Collection<Long> pkIds) {
        return helper.query(selectProperties, new QFilter[]{new QFilter("id", QCP.in, pkIds)});
    }
}
