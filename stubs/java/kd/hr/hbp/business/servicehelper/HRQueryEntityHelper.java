/* Stand-in for the HR base's query-entity helper: primary keys of the rows that meet the filters. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public List<Object> queryAllPkByKSql(QueryEntityType type, QFilter[] filters, String orderBy) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : Store.query(type.getName(), filters, orderBy, -1)) {
            ids.add(obj.getPkValue());
        }
        return ids;
    }
}
