/*
 * Domain operations on salary schemes: the coefficient values of coefficient versions, through the
 * injected CoefficientService (set it through its setter before use).
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;

@HrDomainEntity
public class StandardScmDomainService {
    private CoefficientService coefficientService;

    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService(CoefficientService coefficientService) {
        this.coefficientService = coefficientService;
    }

    /** Coefficient version id to its value. */
    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        return coefficientService.queryCoefficientValueByIds(coefficientIds);
    }
}
