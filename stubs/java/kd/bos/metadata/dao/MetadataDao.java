/*
 * Host stand-in: the design metadata store. A form and its entity share one id, here the entity's
 * number; the runtime metadata is worked out from the entity's metadata file: the form has a
 * control per field (an entry control per entry, holding the controls of its fields), the entity
 * a field per property (combo fields with their items).
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.stub.Meta;

public final class MetadataDao {
    private MetadataDao() {
    }

    /** The metadata id of a form or entity number; null where there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.exists(number) ? number : null;
    }

    /** A FormMetadata (Form) or an EntityMetadata (Entity) of the id. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        MainEntityType type = Meta.get(id);
        if (category == MetaCategory.Entity) {
            return new EntityMetadata(type);
        }
        FormMetadata form = new FormMetadata();
        form.setKey(id);
        form.setName(type.getDisplayName());
        addControls(type, form.getItems());
        return form;
    }

    private static void addControls(DynamicObjectType type, List<ControlAp<?>> items) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof PKFieldProp || "seq".equals(prop.getName())) {
                continue;
            }
            ControlAp<?> control = prop instanceof EntryProp ? new EntryAp() : new ControlAp<Object>();
            control.setKey(prop.getName());
            control.setName(new LocaleString(((DynamicProperty) prop).getDisplayName()));
            if (control instanceof EntryAp) {
                addControls(((EntryProp) prop).getDynamicCollectionItemPropertyType(), ((EntryAp) control).getItems());
            }
            items.add(control);
        }
    }
}
