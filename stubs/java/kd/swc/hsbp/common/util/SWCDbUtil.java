/* Stand-in for the payroll base's SQL helper: runs the statements on the stand-in's database. */
package kd.swc.hsbp.common.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.stub.Store;

public class SWCDbUtil {
    private SWCDbUtil() {
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DB.executeBatch(route, sql, params);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }

    /** The rows of the query as a DataSet; no parameters may be given as null. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, route, sql, params == null ? new Object[0] : params);
    }

    /** Runs the query and hands its result set to the handler; returns what the handler makes of it. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement st = Store.connection().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                Object value = params[i];
                if (value instanceof Date && !(value instanceof Timestamp)) {
                    value = new Timestamp(((Date) value).getTime());
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? "1" : "0";
                }
                st.setObject(i + 1, value);
            }
            try (ResultSet resultSet = st.executeQuery()) {
                return handler.handle(resultSet);
            }
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
