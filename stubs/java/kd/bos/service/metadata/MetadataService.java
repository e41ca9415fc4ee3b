/*
 * Host stand-in: the platform's metadata service. getExportWriter answers with the import
 * template layout of a form, worked out from its entity's metadata file: every field of the entity
 * and of its entries, required where the metadata lists it under "mustinput". The stand-in has no
 * stored templates that pick fields, so the template id and plug-in are not read.
 */
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.stub.Meta;

public class MetadataService {

    public String getExportWriter(String formId, Long templateId, String plugin, String extendData) {
        MainEntityType type = Meta.get(formId);
        List<Map<String, Object>> formats = new ArrayList<>();
        formats.add(format(type, type.getDisplayName().getLocaleValue(), Meta.mustInput(formId)));
        return JSON.toJSONString(formats);
    }

    private static Map<String, Object> format(DynamicObjectType type, String caption, List<String> mustInput) {
        Map<String, Object> format = new LinkedHashMap<>();
        Map<String, Object> properties = new LinkedHashMap<>();
        List<Object> next = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                next.add(format(itemType, ((DynamicProperty) prop).getDisplayName(), mustInput));
            } else if (!(prop instanceof PKFieldProp) && !"seq".equals(prop.getName())) {
                Map<String, Object> field = new LinkedHashMap<>();
                field.put("name", ((DynamicProperty) prop).getDisplayName());
                field.put("mustinput", mustInput.contains(prop.getName()));
                if (prop instanceof DecimalProp) {
                    Map<String, Object> decimalFormat = new LinkedHashMap<>();
                    decimalFormat.put("precision", ((DecimalProp) prop).getScale());
                    field.put("DecimalFormat", decimalFormat);
                }
                properties.put(prop.getName(), field);
            }
        }
        format.put("key", type.getName());
        format.put("name", caption);
        format.put("properties", properties);
        format.put("next", next);
        return format;
    }
}
