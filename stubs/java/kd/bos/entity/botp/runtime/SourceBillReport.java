/* Host stand-in: the conversion report of one source bill: its id, the target bill made (if any) and why it failed. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {
    private final Object billId;
    private Object targetBillId;
    private final List<String> failMessages = new ArrayList<>();

    public SourceBillReport(Object billId) {
        this.billId = billId;
    }

    public Object getBillId() {
        return billId;
    }

    /** Stand-in: the id of the target bill made from this source, null if none was saved. */
    public Object getTargetBillId() {
        return targetBillId;
    }

    void setTargetBillId(Object targetBillId) {
        this.targetBillId = targetBillId;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }
}
