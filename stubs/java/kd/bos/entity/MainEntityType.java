/* Host stand-in: the type of a main entity (a bill or base data), read from its metadata file. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private String displayName;

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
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
}
