/*
 * The latest date of an adjustment file (or of one of its salary items) and which part gives it:
 * a salary adjustment record or the file's base information.
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.io.Serializable;
import java.util.Date;

import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

/**
 * 定调薪档案最大日期
 */
public class AdjFileMaxDateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date maxDate;

    private final SalaryAdjFilePartEnum part;

    public AdjFileMaxDateEntity(Date maxDate, SalaryAdjFilePartEnum part) {
        this.maxDate = maxDate;
        this.part = part;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public SalaryAdjFilePartEnum getPart() {
        return part;
    }
}
