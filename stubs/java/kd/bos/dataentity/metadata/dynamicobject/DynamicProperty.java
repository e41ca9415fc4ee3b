/* Host stand-in: a property of a DynamicObjectType; the stand-in's columns, conversions and form flags (required, copy, export, import) hang on it. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    private String name;
    private String alias;
    private IDataEntityType parent;
    private String displayName;
    private boolean mustInput;
    private boolean copyable = true;
    private boolean exportable = true;
    private boolean importable = true;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    @Override
    public Class<?> getPropertyType() {
        return Object.class;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }

    /** Stand-in: turns a value given to set into the property's own type. */
    public Object convert(Object value) {
        return value;
    }

    /** Stand-in: the value an unset property reads as. */
    public Object defaultValue() {
        return null;
    }

    /** Stand-in: the H2 column type, or null where the property has no column of its own. */
    public String sqlType() {
        return null;
    }

    public void setOrdinal(int ordinal) {
        // the stand-in keeps properties in the order they are added
    }

    @Override
    public boolean isDbIgnore() {
        return sqlType() == null || alias == null;
    }

    /** Stand-in: a copy of the property with the same settings, for a copy of its type. */
    @Override
    public DynamicProperty clone() {
        try {
            return (DynamicProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
