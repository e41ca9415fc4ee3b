package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * Data helpers of the salary adjustment file.
 */
public class SalaryAdjFileServiceHelper {

    /**
     * Limits the given employee-group property to the groups that the HR base-data service serves
     * to this application (hcdm).
     */
    public static QFilter getEmpGroupFilter(String property) {
        List<Long> empGroupIds = (List<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService",
                "getEmpgroupByAppNumber", new Object[]{"hcdm"});
        return new QFilter(property, "in", empGroupIds);
    }
}
