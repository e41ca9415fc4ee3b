/*
 * Stand-in for the HR control strategy application's service (IHRCSStrategyService): answers from
 * the stand-in's hrcs_orgbustype rows (an admin org, a business type, the HR business unit that
 * serves it).
 */
package kd.hr.hrcs.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class HRCSStrategyService {
    /** One {adminOrgId, hrBuId} per admin org that has a business unit for one of its business types. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, ? extends Collection<Long>> orgIdToBusinessTypes, Long viewId) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (Map.Entry<Long, ? extends Collection<Long>> entry : orgIdToBusinessTypes.entrySet()) {
            QFilter filter = new QFilter("adminorg", "=", entry.getKey());
            filter.and(new QFilter("businesstype", "in", entry.getValue()));
            List<DynamicObject> rows = Store.query("hrcs_orgbustype", new QFilter[]{filter}, null, 1);
            if (!rows.isEmpty()) {
                Map<String, Long> row = new HashMap<>(4);
                row.put("adminOrgId", entry.getKey());
                row.put("hrBuId", rows.get(0).getLong("hrbu.id"));
                result.add(row);
            }
        }
        return result;
    }
}
