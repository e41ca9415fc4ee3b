/* Host stand-in: a base data reference; its column holds the referenced id, its type is the base data's metadata. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.stub.Meta;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
    private String baseEntityId;
    private boolean mustInput;
    private boolean copyable = true;
    private boolean exportable = true;
    private boolean importable = true;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type set on the property, else the base data entity's type read from its metadata file. */
    @Override
    public IDataEntityType getComplexType() {
        IDataEntityType type = super.getComplexType();
        return type == null && baseEntityId != null ? Meta.get(baseEntityId) : type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    @Override
    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    @Override
    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    public String sqlType() {
        return "BIGINT";
    }
}
