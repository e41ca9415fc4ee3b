/*
 * Payroll base stand-in: a field column of a dynamic entry grid: the entity metadata it belongs
 * to, its lock (statuses), copy/export/import features, default value, required mark, width and
 * help tip. EntryParamContainerBaseHelper turns it into a grid control and a property.
 */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;

public class FieldParamContainer extends EntryParamContainer {
    private EntityMetadata entityMetadata;
    private String lock;
    private Features features = new Features();
    private Object defValue;
    private boolean mustInput;
    private String width;
    private Tips tips;

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }
}
