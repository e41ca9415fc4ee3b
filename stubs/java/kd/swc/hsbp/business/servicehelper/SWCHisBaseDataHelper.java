/* Stand-in for the payroll base's history base data helper: the select list of an entity from its metadata. */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.MetadataServiceHelper;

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
}
