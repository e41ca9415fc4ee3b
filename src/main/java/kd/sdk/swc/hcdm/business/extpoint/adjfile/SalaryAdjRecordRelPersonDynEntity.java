/*
 * One salary adjustment record to save into an adjustment file (hcdm_salaryadjrecord) together
 * with its related-person row (hcdm_decadjrelperson), both built from the same detail row.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪记录及其关联人员
 */
public class SalaryAdjRecordRelPersonDynEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 定调薪记录
     */
    private DynamicObject salaryAdjRecord;

    /**
     * 定调薪记录关联人员
     */
    private DynamicObject relpersonDyn;

    public DynamicObject getSalaryAdjRecord() {
        return salaryAdjRecord;
    }

    public void setSalaryAdjRecord(DynamicObject salaryAdjRecord) {
        this.salaryAdjRecord = salaryAdjRecord;
    }

    public DynamicObject getRelpersonDyn() {
        return relpersonDyn;
    }

    public void setRelpersonDyn(DynamicObject relpersonDyn) {
        this.relpersonDyn = relpersonDyn;
    }
}
