/* Stand-in for the payroll base's history helper of versioned base data. */
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public final class BaseDataHisHelper {
    private BaseDataHisHelper() {
    }

    /** Narrows the filter to the current versions. */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "1"));
    }
}
