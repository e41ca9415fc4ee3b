package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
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

    /**
     * Loads the given properties of the standard items (hsbs_standarditem) with the given ids,
     * keyed by item id.
     */
    public static Map<Long, DynamicObject> getStandardItemMap(String properties, Set<Long> itemIds) {
        DynamicObject[] items = new SWCDataServiceHelper("hsbs_standarditem").query(properties,
                new QFilter[]{new QFilter("id", "in", itemIds)});
        return Arrays.stream(items).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(),
                (first, second) -> first));
    }
}
