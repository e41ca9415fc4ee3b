/*
 * What one matching request has loaded: the standard versions converted for matching (head,
 * items, grades, ranks, contrast properties and rows with the applied range, no cells), loaded
 * from the standard entity service once and then served from here. The owner is the matching
 * manager the context was made for (typed Object while that manager is outside the build).
 */
package kd.swc.hcdm.business.matchprop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.salarystandard.EntityConverter;

public class SalaryStdMatchContext {
    private final Object matchManager;
    private final SalaryStdTabService stdTabService = new SalaryStdTabService();
    private final String requestId = UUID.randomUUID().toString();
    private final Map<Long, SalaryStandardEntryData> stdEntityCache = new HashMap<>(16);

    public SalaryStdMatchContext(Object matchManager) {
        this.matchManager = matchManager;
    }

    public String getRequestId() {
        return requestId;
    }

    /** Standard version id to its matching data; versions not loaded before are loaded now, ids of none are left out. */
    public Map<Long, SalaryStandardEntryData> getStdEntityMapFromThreadCache(Set<Long> stdIds) {
        Set<Long> toLoad = new HashSet<>(stdIds);
        toLoad.removeAll(stdEntityCache.keySet());
        if (!toLoad.isEmpty()) {
            Map<Long, DynamicObject> stdObjMap = stdTabService.queryStdObjWithIgnore(toLoad, "salarystddata_a");
            stdObjMap.forEach((stdId, stdObj) -> stdEntityCache.put(stdId, EntityConverter.fetchEntityFromModelWithEntryName(stdObj,
                    "salarystditem", "salarygrade", "salaryrank", "appliedrange", "contrastps", "contrastsumdata")));
        }
        Map<Long, SalaryStandardEntryData> result = new HashMap<>(stdIds.size());
        for (Long stdId : stdIds) {
            SalaryStandardEntryData entryData = stdEntityCache.get(stdId);
            if (entryData != null) {
                result.put(stdId, entryData);
            }
        }
        return result;
    }
}
