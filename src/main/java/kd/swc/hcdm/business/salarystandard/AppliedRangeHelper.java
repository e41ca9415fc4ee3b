/*
 * Returns the ids of job level or job grade schemes that are audited and enabled, for the entity
 * named by the caller.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 适用范围：可供定调薪选用的职级方案、职等方案
 */
public class AppliedRangeHelper {

    /**
     * Static helper only; it is never instantiated.
     */
    private AppliedRangeHelper() {
    }

    /**
     * 可用的方案id：已审核（status C）且启用（enable 1）的职级方案或职等方案
     *
     * @param entityName hbjm_joblevelscmhr 或 hbjm_jobgradescmhr
     */
    public static Set<Long> queryGradeOrLevelIds(String entityName) {
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] scms = new SWCDataServiceHelper(entityName).query("id", new QFilter[]{filter});
        // The ids go into a set; when no scheme matches, the set is empty.
        return Arrays.stream(scms).map(scm -> scm.getLong("id")).collect(Collectors.toSet());
    }
}
