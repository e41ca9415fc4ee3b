/* Host stand-in: the type of a main entity (a bill or base data), read from its metadata file. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends EntityType {
    private final Map<String, DynamicObjectType> allEntities = new LinkedHashMap<>();
    private String displayName;

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** The main type and every entry type below it, by name. */
    public Map<String, DynamicObjectType> getAllEntities() {
        return allEntities;
    }

    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
