/* Host stand-in: the type of a main entity (a bill or base data), read from its metadata file. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private String displayName;

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** A type without a name that the caller fills with properties (getAllEntities starts empty). */
    public MainEntityType() {
    }

    /** The main type and every entry type below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(displayName == null ? getName() : displayName);
    }

    /** Every field of the main type and its entries by name (entry fields as the platform lists them, by their own names). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : allEntities.values()) {
            for (IDataEntityProperty prop : type.getProperties()) {
                if (!(prop instanceof kd.bos.dataentity.metadata.ICollectionProperty)) {
                    fields.putIfAbsent(prop.getName(), prop);
                }
            }
        }
        return fields;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A deep copy of the same kind: its own copies of every property and of every entry type (in
     * getAllEntities), so properties can be added to or dropped from the copy alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy;
        try {
            copy = getClass().getConstructor(String.class).newInstance(getName());
        } catch (ReflectiveOperationException e) {
            throw new CloneNotSupportedException(e.toString());
        }
        copy.displayName = displayName;
        copy.setParent(getParent());
        copyProperties(this, copy, copy);
        return copy;
    }

    private static void copyProperties(DynamicObjectType from, DynamicObjectType to, MainEntityType main) {
        to.setAlias(from.getAlias());
        to.setParentColumn(from.getParentColumn());
        for (IDataEntityProperty prop : from.getProperties()) {
            DynamicProperty propCopy = ((DynamicProperty) prop).clone();
            if (prop instanceof EntryProp) {
                DynamicObjectType item = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                EntryType itemCopy = new EntryType(item.getName());
                itemCopy.setParent(to);
                copyProperties(item, itemCopy, main);
                ((EntryProp) propCopy).setItemType(itemCopy);
                main.getAllEntities().put(item.getName(), itemCopy);
            }
            to.addProperty(propCopy);
            if (prop == from.getPrimaryKey()) {
                to.setPrimaryKey(propCopy);
            }
        }
    }
}
