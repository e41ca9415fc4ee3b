/*
 * Salary scheme versions (hcdm_stdscm) read for adjustment files: the entry rows of each scheme
 * version for the salary structures asked.
 */
package kd.swc.hcdm.business.salarystandardscm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SalaryStandardScmHelper {

    private SalaryStandardScmHelper() {
    }

    /**
     * Scheme version id to its entry rows (structure, standard item, excess control, match flag
     * and strategy, standard, coefficient table) whose structure is one of those given for it, in
     * entry order; an empty structure set keeps every row. Ids of no stored scheme get no entry.
     */
    public static Map<Long, List<DynamicObject>> queryStdScmByIds(Map<Long, Set<Long>> scmIdToStructureIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(scmIdToStructureIds.size());
        if (scmIdToStructureIds.isEmpty()) {
            return result;
        }
        DynamicObject[] scms = new SWCDataServiceHelper("hcdm_stdscm").loadDynamicObjectArray(scmIdToStructureIds.keySet().toArray());
        for (DynamicObject scm : scms) {
            Set<Long> structureIds = scmIdToStructureIds.get(scm.getLong("id"));
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : scm.getDynamicObjectCollection("entryentity")) {
                if (structureIds == null || structureIds.isEmpty() || structureIds.contains(row.getLong("salstructurent.id"))) {
                    rows.add(row);
                }
            }
            result.put(scm.getLong("id"), rows);
        }
        return result;
    }
}
