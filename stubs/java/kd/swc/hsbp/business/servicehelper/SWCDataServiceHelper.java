/* Stand-in for the payroll base's data service helper: the HR base helper's data access for one entity. */
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {
    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }

    /** A new, empty row of the named entry of this entity. */
    public kd.bos.dataentity.entity.DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        kd.bos.entity.property.EntryProp entry = (kd.bos.entity.property.EntryProp) kd.bos.stub.Meta.get(getEntityName()).getProperty(entryName);
        return new kd.bos.dataentity.entity.DynamicObject(entry.getDynamicCollectionItemPropertyType());
    }
}
