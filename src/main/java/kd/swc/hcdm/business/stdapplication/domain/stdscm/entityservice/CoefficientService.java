/*
 * Coefficient versions (hcdm_coefficient): the coefficient value of each version id.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class CoefficientService {
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");

    /** Coefficient id to its value; ids that are null or not stored get no entry. */
    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        Map<Long, BigDecimal> result = new HashMap<>(16);
        if (coefficientIds == null || coefficientIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("id", "in", coefficientIds.stream().filter(Objects::nonNull).collect(Collectors.toSet()));
        for (DynamicObject coefficient : helper.query("id,coefficientvalue", new QFilter[]{filter})) {
            result.put(coefficient.getLong("id"), coefficient.getBigDecimal("coefficientvalue"));
        }
        return result;
    }
}
