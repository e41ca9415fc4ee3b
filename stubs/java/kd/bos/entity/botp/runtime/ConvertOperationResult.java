/* Host stand-in: the outcome of a push: the ids of the target bills saved and one report per source bill. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConvertOperationResult {
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private final List<SourceBillReport> billReports = new ArrayList<>();

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** Stand-in: records a source bill's outcome (targetBillId null: nothing saved). */
    public void addReport(SourceBillReport report, Object targetBillId) {
        if (targetBillId != null) {
            report.setTargetBillId(targetBillId);
            targetBillIds.add(targetBillId);
        }
        billReports.add(report);
    }
}
