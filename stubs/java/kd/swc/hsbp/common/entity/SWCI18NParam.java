/* Stand-in for the payroll base's multi-language text parameter: a text with its resource key and project. */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class SWCI18NParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;
    private final String resourceId;
    private final String systemType;

    public SWCI18NParam(String text, String resourceId, String systemType) {
        this.text = text;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /** The text in the current language. */
    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, systemType);
    }
}
