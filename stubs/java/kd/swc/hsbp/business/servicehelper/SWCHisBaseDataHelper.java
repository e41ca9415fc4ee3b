/*
 * Stand-in for the payroll base's history base data helper: the select list of an entity from its
 * metadata, and the copy of one data object's values into another.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class SWCHisBaseDataHelper {
    private SWCHisBaseDataHelper() {
    }

    /** Every header field of the entity, id first, comma-joined. */
    public static String getSelectProperties(String entity) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty prop : MetadataServiceHelper.getDataEntityType(entity).getProperties()) {
            if (!(prop instanceof ICollectionProperty)) {
                names.add(prop.getName());
            }
        }
        return String.join(",", names);
    }

    /**
     * Copies the source's values into the target by property name, leaving out the ignored names;
     * given copy names, only those are copied (see HRDynamicObjectUtils.copy).
     */
    public static void transferDynamicObject(DynamicObject source, DynamicObject target, Set<String> ignoreProps, Set<String> copyProps) {
        Set<String> ignore = ignoreProps == null ? new HashSet<>() : new HashSet<>(ignoreProps);
        if (copyProps != null) {
            for (IDataEntityProperty prop : target.getDataEntityType().getProperties()) {
                if (!copyProps.contains(prop.getName())) {
                    ignore.add(prop.getName());
                }
            }
        }
        HRDynamicObjectUtils.copy(source, target, ignore);
    }
}
