/* The standard a calculation works on; the processor reads and rewrites its data in place. */
package kd.swc.hcdm.business.calculate;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;

public class SalaryStdCalcContext {
    private final SalaryStandardEntryData currentData;

    public SalaryStdCalcContext(SalaryStandardEntryData currentData) {
        this.currentData = currentData;
    }

    public SalaryStandardEntryData getCurrentData() {
        return currentData;
    }
}
