/* Payroll base stand-in: a column (or column group) of a dynamic entry grid: its key, caption and visibility. */
package kd.swc.hsbp.common.dynamic.grid;

public class EntryParamContainer {
    private String key;
    private String name;
    private boolean hidden;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
