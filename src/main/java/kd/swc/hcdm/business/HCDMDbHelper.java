/*
 * Runs SQL against the hcdm database route and builds the parenthesised placeholder list that an
 * IN clause needs.
 */
package kd.swc.hcdm.business;

import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 定调薪数据库工具：在 hcdm 库上执行查询，并生成 IN 条件的参数占位符
 */
public class HCDMDbHelper {

    private static final DBRoute HCDM_ROUTE = new DBRoute("hcdm");

    /**
     * hcdm 库的路由
     */
    public static final DBRoute route = HCDM_ROUTE;

    private HCDMDbHelper() {
    }

    /**
     * 生成 "(?,?,...,?)"，占位符个数为 size
     */
    public static String getFidHolder(int size) {
        // Size 3 gives "(?,?,?)" and size 0 gives "()". A negative size throws from
        // Collections.nCopies.
        return "(" + String.join(",", Collections.nCopies(size, "?")) + ")";
    }

    public static DataSet queryDataSet(String sql, Object[] params) {
        return DB.queryDataSet(HCDMDbHelper.class.getName(), HCDM_ROUTE, sql, params);
    }
}
