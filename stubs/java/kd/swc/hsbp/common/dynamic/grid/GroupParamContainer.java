/* Payroll base stand-in: a column group of a dynamic entry grid and the columns in it. */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

public class GroupParamContainer extends EntryParamContainer {
    private final List<EntryParamContainer> child = new ArrayList<>();
    private boolean groupCollapsible;

    public List<EntryParamContainer> getChild() {
        return child;
    }

    public void addChild(EntryParamContainer container) {
        child.add(container);
    }

    public boolean isGroupCollapsible() {
        return groupCollapsible;
    }

    public void setGroupCollapsible(boolean groupCollapsible) {
        this.groupCollapsible = groupCollapsible;
    }
}
