/*
 * A contrast property of a standard with every value its contrast rows use.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs one property configuration with the list of value ids used for it, so the values of
 * several rows can be gathered per property.
 */
public class ContrastPropResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private ContrastPropConfigEntity propConfigEntity;
    /**
     * Stays null after either constructor, so getPropValueList returns null until setPropValueList
     * is called.
     */
    private List<Long> propValueList;

    public ContrastPropResult() {
    }

    /**
     * Keeps the given configuration as it is, which may be null; the value list is set separately.
     */
    public ContrastPropResult(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public List<Long> getPropValueList() {
        return propValueList;
    }

    public void setPropValueList(List<Long> propValueList) {
        this.propValueList = propValueList;
    }
}
