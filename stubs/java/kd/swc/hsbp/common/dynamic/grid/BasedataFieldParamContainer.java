/* Payroll base stand-in: a base data column of a dynamic entry grid: the base data entity and how it shows. */
package kd.swc.hsbp.common.dynamic.grid;

public class BasedataFieldParamContainer extends FieldParamContainer {
    private String baseEntityId;
    private String displayProp;
    private boolean hyperlink;
    private boolean viewDetail = true;
    private int displayStyle;
    private int basedataEditStyle;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }
}
