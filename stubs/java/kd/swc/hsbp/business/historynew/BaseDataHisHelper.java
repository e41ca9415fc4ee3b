/*
 * Stand-in for the payroll base's helper of time-versioned base data. A versioned record has one
 * current row (iscurrentversion = 1, the business object) and its dated version rows
 * (iscurrentversion = 0) that carry the business object's id in boid.
 */
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {

    /** Keeps the version rows, not the current rows. */
    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", "0");
    }

    /** Narrows the filter to the current rows. */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "1"));
    }
}
