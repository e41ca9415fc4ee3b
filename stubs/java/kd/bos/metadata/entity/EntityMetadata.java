/* Host stand-in: the design metadata of an entity: its fields (of the entity and its entries) by key. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata {
    private final MainEntityType type;

    public EntityMetadata(MainEntityType type) {
        this.type = type;
    }

    public String getKey() {
        return type.getName();
    }

    /** The field of this key on the entity or one of its entries (a ComboField for a combo); null where there is none. */
    public Field<?> getFieldByKey(String key) {
        for (EntityType entityType : type.getAllEntities().values()) {
            IDataEntityProperty prop = entityType.getProperties().get(key);
            if (prop == null) {
                continue;
            }
            Field<?> field;
            if (prop instanceof ComboProp) {
                ComboField combo = new ComboField();
                ((ComboProp) prop).getItems().forEach((value, caption) -> combo.getItems().add(new ComboItem(value, new LocaleString(caption))));
                field = combo;
            } else {
                field = new Field<Object>();
            }
            field.setKey(key);
            field.setName(new LocaleString(((DynamicProperty) prop).getDisplayName()));
            return field;
        }
        return null;
    }
}
