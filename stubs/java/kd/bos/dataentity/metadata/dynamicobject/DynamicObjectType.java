/* Host stand-in: the type of a DynamicObject, built from the stand-in's metadata files. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private IDataEntityType parent;
    private IDataEntityProperty primaryKey;
    private String parentColumn;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The table of the type. */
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

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propName) {
        return (DynamicProperty) properties.get(propName);
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(IDataEntityProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Stand-in: the column of an entry table that holds its parent row's id. */
    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** A copy with its own property list (the same property objects), so properties can be dropped from it alone. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = new DynamicObjectType(name);
        copy.alias = alias;
        copy.parent = parent;
        copy.primaryKey = primaryKey;
        copy.parentColumn = parentColumn;
        for (IDataEntityProperty property : properties) {
            copy.properties.add(property);
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
