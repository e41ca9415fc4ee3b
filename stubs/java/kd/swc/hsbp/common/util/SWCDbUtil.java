/* Stand-in for the payroll base's SQL helper: runs the statements on the stand-in's database. */
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SWCDbUtil {
    private SWCDbUtil() {
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DB.executeBatch(route, sql, params);
    }
}
