/*
 * Event before the records of a sync batch are saved: the adjustment persons of the batch and the
 * records built per adjustment file. A plug-in changes the records in place.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;

/**
 * 同步定调薪记录前事件
 */
public class BeforeSynDecRecordEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<DynamicObject> adjApprPersonList;

    private final List<DecAdjSalaryEntity> decAdjSalaryEntityList;

    public BeforeSynDecRecordEvent(List<DynamicObject> adjApprPersonList, List<DecAdjSalaryEntity> decAdjSalaryEntityList) {
        this.adjApprPersonList = adjApprPersonList;
        this.decAdjSalaryEntityList = decAdjSalaryEntityList;
    }

    public List<DynamicObject> getAdjApprPersonList() {
        return adjApprPersonList;
    }

    public List<DecAdjSalaryEntity> getDecAdjSalaryEntityList() {
        return decAdjSalaryEntityList;
    }
}
