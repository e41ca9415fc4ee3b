/* The calculation method a standard is set to; its code is a CalculationMethodEnum code as text. */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class StdCalculationMethodEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String code;

    public StdCalculationMethodEntity() {
    }

    public StdCalculationMethodEntity(Long id, String code) {
        this.id = id;
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
