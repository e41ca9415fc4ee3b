/* Host stand-in: a combo (drop-down) field holding its item value; its items (value -> caption) come from the metadata's "comboitems". */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> items = new LinkedHashMap<>();

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    /** The items in their order, value -> caption. */
    public Map<String, String> getItems() {
        return items;
    }

    public void setItems(Map<String, String> items) {
        this.items.clear();
        this.items.putAll(items);
    }

    /** The caption of the item with this value; empty where there is no such item. */
    public String getItemByName(String value) {
        String caption = items.get(value);
        return caption == null ? "" : caption;
    }
}
