/*
 * Host stand-in: the platform's data object. Values are kept by property; dotted paths follow
 * base data references, "x_id" reads a reference's id, and a reference loaded from the database
 * fills itself from the stand-in's store when first read beyond its id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.stub.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;
    private boolean lazy;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Stand-in: marks a reference whose other values are read from the store on first use. */
    public void markLazy() {
        this.lazy = true;
    }

    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private DynamicProperty property(String name) {
        DynamicProperty prop = (DynamicProperty) type.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        return prop;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (type.getProperty(name) == null && name.endsWith("_id")
                && type.getProperty(name.substring(0, name.length() - 3)) instanceof DynamicComplexProperty) {
            DynamicObject ref = (DynamicObject) get(name.substring(0, name.length() - 3));
            return ref == null ? 0L : ref.getPkValue();
        }
        return get(property(name));
    }

    public Object get(IDataEntityProperty prop) {
        String key = prop.getName().toLowerCase();
        if (lazy && !"id".equals(key)) {
            lazy = false;
            Store.fill(this);
        }
        if (!values.containsKey(key)) {
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), this);
                values.put(key, rows);
                return rows;
            }
            return ((DynamicProperty) prop).defaultValue();
        }
        return values.get(key);
    }

    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
            return;
        }
        if (type.getProperty(name) == null && name.endsWith("_id")
                && type.getProperty(name.substring(0, name.length() - 3)) instanceof DynamicComplexProperty) {
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        set(property(name), value);
    }

    public void set(IDataEntityProperty prop, Object value) {
        String key = prop.getName().toLowerCase();
        if (lazy && !"id".equals(key)) {
            lazy = false;
            Store.fill(this);
        }
        if (prop instanceof DynamicComplexProperty) {
            values.put(key, toReference((DynamicComplexProperty) prop, value));
        } else if (prop instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), this);
            if (value instanceof Iterable) {
                for (Object row : (Iterable<?>) value) {
                    rows.add((DynamicObject) row);
                }
            }
            values.put(key, rows);
        } else {
            values.put(key, ((DynamicProperty) prop).convert(value));
        }
    }

    private static DynamicObject toReference(DynamicComplexProperty prop, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        if (id == 0L) {
            return null;
        }
        String entity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId()
                : prop.getComplexType().getName();
        return Store.reference(entity, id);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value.toString().trim()) ? 0L
                : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public long getLong(IDataEntityProperty prop) {
        Object value = get(prop);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null || "".equals(value.toString().trim()) ? 0
                : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(IDataEntityProperty prop) {
        Object value = get(prop);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty prop) {
        return (DynamicObjectCollection) get(prop);
    }

    /**
     * Builds a new LocaleString on each call from the value's text, so it holds only the zh_CN
     * entry and changes made to it are not stored; the platform returns the field's stored
     * multilingual value.
     */
    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    @Override
    public String toString() {
        return type.getName() + "#" + values.get("id");
    }
}
