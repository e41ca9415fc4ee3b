/*
 * Stand-in for the HR base-data application's service (IHBSSService): answers from the stand-in's
 * hbss_empgroup rows.
 */
package kd.hr.hbss.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class HBSSService {
    /** Ids of the audited, enabled employee groups that serve the application with this number. */
    public List<Long> getEmpgroupByAppNumber(String appNumber) {
        QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
        List<Long> ids = new ArrayList<>();
        for (DynamicObject group : Store.query("hbss_empgroup", new QFilter[]{filter}, "number", -1)) {
            String apps = group.getString("apps");
            if (apps != null && Arrays.asList(apps.split(",")).contains(appNumber)) {
                ids.add(group.getLong("id"));
            }
        }
        return ids;
    }
}
