/* Host stand-in: the ordered properties of a type, found by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private final transient Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();

    @Override
    public boolean add(IDataEntityProperty property) {
        byName.put(property.getName().toLowerCase(), property);
        return super.add(property);
    }

    /** Drops the matching properties from the list and from the lookup by name. */
    @Override
    public boolean removeIf(java.util.function.Predicate<? super IDataEntityProperty> filter) {
        boolean removed = super.removeIf(filter);
        byName.values().removeIf(filter);
        return removed;
    }

    public IDataEntityProperty get(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
