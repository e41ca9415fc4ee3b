/* Host stand-in: what a push converts: source and target entity, the selected source rows and custom parameters. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean buildConvReport;
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    private final Map<String, String> customParams = new HashMap<>();

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public boolean isBuildConvReport() {
        return buildConvReport;
    }

    public void setBuildConvReport(boolean buildConvReport) {
        this.buildConvReport = buildConvReport;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }
}
