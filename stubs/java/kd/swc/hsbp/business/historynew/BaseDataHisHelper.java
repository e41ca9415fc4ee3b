/*
 * Stand-in for the payroll base's history-data helper. History data keeps one business object row
 * (iscurrentversion 1, id = boid) and its dated version rows (iscurrentversion 0, bsed to bsled).
 * The filters here pick either the business object rows or the version rows.
 */
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {
    private BaseDataHisHelper() {
    }

    /** The business object (current) rows. */
    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    /** Keeps the version rows, not the current rows. */
    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", "0");
    }

    /** The dated version rows. */
    public static void addHisVerFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "0"));
    }
}
