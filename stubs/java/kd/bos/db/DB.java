/* Host stand-in: runs the project's SQL on the stand-in's H2 database and hands out ids. */
package kd.bos.db;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.stub.Store;

public final class DB {
    private DB() {
    }

    /**
     * algoKey and route are ignored: queries run on Store's one H2 database, unlike the platform,
     * which uses the database the route names.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(Store.sql(sql, params));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Store.sql(sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] counts = new int[params.size()];
        for (int i = 0; i < counts.length; i++) {
            List<Map<String, Object>> result = Store.sql(sql, params.get(i));
            counts[i] = (Integer) result.get(0).get("COUNT");
        }
        return counts;
    }

    public static long genLongId(String table) {
        return Store.genId();
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.genId();
        }
        return ids;
    }
}
