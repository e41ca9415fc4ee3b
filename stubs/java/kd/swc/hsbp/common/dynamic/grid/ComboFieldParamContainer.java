/* Payroll base stand-in: a combo column of a dynamic entry grid, with its items. */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.ComboItem;

public class ComboFieldParamContainer extends FieldParamContainer {
    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
