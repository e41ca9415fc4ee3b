/* The currency of a standard: its id and the decimal places of its amounts. */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class StdCurrencyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private int amtPrecision;

    public StdCurrencyEntity() {
    }

    public StdCurrencyEntity(Long id, int amtPrecision) {
        this.id = id;
        this.amtPrecision = amtPrecision;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }
}
