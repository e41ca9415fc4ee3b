/*
 * Holds the id of a contrast property configuration and the code of the entity its values come
 * from. ContrastPropEntity.getPropConfigId and ContrastPropResult read these through this object.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * 对照属性配置：配置id（如 1040 职位、1290 国家）与属性取值的实体（对象类型）编码
 */
public class ContrastPropConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setId is called; ContrastPropEntity.getPropConfigId passes it on unchanged.
     */
    private Long id;

    /**
     * 属性取值的实体编码，如 hbjm_jobhr
     */
    private String objectTypeIId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectTypeIId() {
        return objectTypeIId;
    }

    public void setObjectTypeIId(String objectTypeIId) {
        this.objectTypeIId = objectTypeIId;
    }
}
