/* Stand-in for the payroll base's data service helper: the HR base helper's data access for one entity. */
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {
    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }
}
