/* Host stand-in: the entity query and id service; queries run on the stand-in's store. */
package kd.bos.orm;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** New ids for rows of the entity. */
    public long[] genLongIds(String entityName, int count) {
        return DB.genLongIds(entityName, count);
    }

    /** The flat rows of the selected fields (one per entry row where an entry field is selected), sorted. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(Store.queryFlat(entityName, selectFields, filters, orderBys, -1));
    }

    /** As above, the page of pageSize rows from row offset (counted from 0). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
            int offset, int pageSize) {
        List<Map<String, Object>> rows = Store.queryFlat(entityName, selectFields, filters, orderBys, -1);
        int from = Math.min(Math.max(offset, 0), rows.size());
        int to = pageSize > 0 ? Math.min(from + pageSize, rows.size()) : rows.size();
        return new DataSet(rows.subList(from, to));
    }
}
