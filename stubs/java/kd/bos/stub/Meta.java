/*
 * Host stand-in: reads the per-entity metadata files (classpath metadata/<entity>.json) into
 * MainEntityType objects. A field is "type", "type:target" or either with "@column"; the column
 * defaults to "f" + name ("f" + name + "id" for base data). Entries are tables of their own with
 * id FENTRYID (FDETAILID below an entry), parent column FID (FENTRYID below an entry) and FSEQ.
 * The fields named in "mustinput" are required fields, and "comboitems" gives the items of combo
 * fields (field -> {value: caption}); both name fields of the entity or of any of its entries.
 * An entry's "tables" names the extension tables that share its rows (keyed by the entry's row id
 * column); they are made with that key column only.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;

public final class Meta {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    /** Extension tables per entry table (see "tables"). */
    private static final Map<String, java.util.List<String>> EXTENSION_TABLES = new ConcurrentHashMap<>();

    private Meta() {
    }

    public static boolean exists(String entity) {
        return TYPES.containsKey(entity) || Meta.class.getClassLoader().getResource(path(entity)) != null;
    }

    static java.util.Set<String> loaded() {
        return TYPES.keySet();
    }

    public static MainEntityType get(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            type = read(entity);
            TYPES.put(entity, type);
            Store.ensureTables(type);
        }
        return type;
    }

    /** The fields the entity's metadata file lists under "mustinput": the host's required-field check. */
    public static java.util.List<String> mustInput(String entity) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(path(entity))) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            com.alibaba.fastjson.JSONArray fields = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("mustinput");
            return fields == null ? java.util.Collections.emptyList() : fields.toJavaList(String.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static java.util.List<String> extensionTables(String table) {
        return EXTENSION_TABLES.getOrDefault(table, java.util.Collections.emptyList());
    }

    private static String path(String entity) {
        return "metadata/" + entity + ".json";
    }

    private static MainEntityType read(String entity) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(path(entity))) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = json.getBooleanValue("basedata") ? new BasedataEntityType(entity) : new MainEntityType(entity);
            type.setAlias(json.getString("table"));
            type.setDisplayName(json.getString("caption"));
            fill(type, json, type, json.getString("id") == null ? "fid" : json.getString("id"));
            fieldSettings(type, json);
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(DynamicObjectType type, JSONObject json, MainEntityType main, String idColumn) {
        PKFieldProp pk = new PKFieldProp();
        pk.setName("id");
        pk.setAlias(idColumn);
        type.addProperty(pk);
        type.setPrimaryKey(pk);
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                type.addProperty(property(field.getKey(), field.getValue().toString()));
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries == null) {
            return;
        }
        boolean sub = type instanceof EntryType;
        for (String name : entries.keySet()) {
            JSONObject entry = entries.getJSONObject(name);
            EntryType itemType = new EntryType(name);
            itemType.setAlias(entry.getString("table"));
            itemType.setParent(type);
            itemType.setParentColumn(entry.getString("parent") != null ? entry.getString("parent") : sub ? "fentryid" : "fid");
            String rowId = entry.getString("id") != null ? entry.getString("id") : sub ? "fdetailid" : "fentryid";
            fill(itemType, entry, main, rowId);
            if (entry.getJSONArray("tables") != null) {
                EXTENSION_TABLES.put(itemType.getAlias(), entry.getJSONArray("tables").toJavaList(String.class));
            }
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias("fseq");
            itemType.addProperty(seq);
            EntryProp prop = sub ? new SubEntryProp() : new EntryProp();
            prop.setName(name);
            prop.setItemType(itemType);
            type.addProperty(prop);
            main.getAllEntities().put(name, itemType);
        }
    }

    private static void fieldSettings(MainEntityType type, JSONObject json) {
        com.alibaba.fastjson.JSONArray mustInput = json.getJSONArray("mustinput");
        JSONObject comboItems = json.getJSONObject("comboitems");
        com.alibaba.fastjson.JSONArray enableNull = json.getJSONArray("enablenull");
        for (kd.bos.entity.EntityType entityType : type.getAllEntities().values()) {
            for (kd.bos.dataentity.metadata.IDataEntityProperty prop : entityType.getProperties()) {
                boolean must = mustInput != null && mustInput.contains(prop.getName());
                if (prop instanceof kd.bos.entity.property.FieldProp) {
                    ((kd.bos.entity.property.FieldProp) prop).setMustInput(must);
                } else if (prop instanceof BasedataProp) {
                    ((BasedataProp) prop).setMustInput(must);
                } else if (prop instanceof MulBasedataProp) {
                    ((MulBasedataProp) prop).setMustInput(must);
                }
                if (prop instanceof DecimalProp && enableNull != null && enableNull.contains(prop.getName())) {
                    ((DecimalProp) prop).setEnableNull(true);
                }
                if (prop instanceof ComboProp && comboItems != null && comboItems.containsKey(prop.getName())) {
                    Map<String, String> items = new java.util.LinkedHashMap<>();
                    for (Map.Entry<String, Object> item : comboItems.getJSONObject(prop.getName()).entrySet()) {
                        items.put(item.getKey(), String.valueOf(item.getValue()));
                    }
                    ((ComboProp) prop).setItems(items);
                }
            }
        }
    }

    private static DynamicProperty property(String name, String spec) {
        String column = null;
        int at = spec.indexOf('@');
        if (at >= 0) {
            column = spec.substring(at + 1);
            spec = spec.substring(0, at);
        }
        String[] parts = spec.split(":");
        DynamicProperty prop;
        switch (parts[0]) {
            case "text": prop = new TextProp(); break;
            case "multext": prop = new MuliLangTextProp(); break;
            case "combo": prop = new ComboProp(); break;
            case "integer": prop = new IntegerProp(); break;
            case "long": prop = new LongProp(); break;
            case "decimal": prop = new DecimalProp(); break;
            case "amount": prop = new AmountProp(); break;
            case "boolean": prop = new BooleanProp(); break;
            case "date": prop = new DateProp(); break;
            case "datetime": prop = new DateTimeProp(); break;
            case "basedata":
            case "currency":
                BasedataProp ref = "currency".equals(parts[0]) ? new CurrencyProp() : new BasedataProp();
                ref.setBaseEntityId(parts[1]);
                prop = ref;
                break;
            case "mulbasedata":
                MulBasedataProp mul = new MulBasedataProp();
                mul.setBaseEntityId(parts[1]);
                DynamicObjectType item = new DynamicObjectType(name);
                BasedataProp value = new BasedataProp();
                value.setName("fbasedataid");
                value.setBaseEntityId(parts[1]);
                PKFieldProp pk = new PKFieldProp();
                pk.setName("pkid");
                item.addProperty(pk);
                item.setPrimaryKey(pk);
                item.addProperty(value);
                mul.setItemType(item);
                prop = mul;
                break;
            default:
                throw new IllegalArgumentException("unknown field type " + spec + " of " + name);
        }
        prop.setName(name);
        if (parts.length > 2) {
            prop.setDisplayName(parts[2]);
        }
        boolean isRef = prop instanceof BasedataProp;
        prop.setAlias(column != null ? column : "f" + name + (isRef ? "id" : ""));
        return prop;
    }
}
