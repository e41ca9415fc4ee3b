/*
 * A contrast property of a standard: the property configuration it uses.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class ContrastPropEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private ContrastPropConfigEntity propConfigEntity;

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    /** The id of the property configuration, or null when none is set. */
    public Long getPropConfigId() {
        return propConfigEntity == null ? null : propConfigEntity.getId();
    }
}
