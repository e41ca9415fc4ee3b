/*
 * Host stand-in: a control of a form's design metadata: its key, caption, lock (the statuses in
 * which it is locked), visibility, width, required mark, help tip and the control it sits in.
 */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;

public class ControlAp<T> {
    private String key;
    private LocaleString name;
    private String lock;
    private boolean hidden;
    private String width;
    private boolean mustInput;
    private Tips ctlTips;
    private String parentId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    /** The key of the control this one sits in (a column group of a grid). */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
