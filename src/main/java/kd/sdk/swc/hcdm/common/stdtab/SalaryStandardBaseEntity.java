/* The head of a salary standard: its id and the calculation method its figures follow. */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class SalaryStandardBaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private StdCalculationMethodEntity calcMethodEntity;

    public SalaryStandardBaseEntity() {
    }

    public SalaryStandardBaseEntity(Long id, StdCalculationMethodEntity calcMethodEntity) {
        this.id = id;
        this.calcMethodEntity = calcMethodEntity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public StdCalculationMethodEntity getCalcMethodEntity() {
        return calcMethodEntity;
    }

    public void setCalcMethodEntity(StdCalculationMethodEntity calcMethodEntity) {
        this.calcMethodEntity = calcMethodEntity;
    }
}
