/* Host stand-in: the design metadata of an entry grid: its column controls and grid settings. */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<EntryGrid> {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private boolean showGridConfig;
    private boolean showSelChexkbox;
    private boolean multi;
    private boolean showSeq;
    private Integer orderAndFilter;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public boolean isShowGridConfig() {
        return showGridConfig;
    }

    public void setShowGridConfig(boolean showGridConfig) {
        this.showGridConfig = showGridConfig;
    }

    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public Integer getOrderAndFilter() {
        return orderAndFilter;
    }

    public void setOrderAndFilter(Integer orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }
}
