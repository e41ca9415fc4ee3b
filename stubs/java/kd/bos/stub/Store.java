/*
 * Host stand-in: the platform's data layer on one embedded H2 database in memory. Tables come from
 * the metadata files; objects are read from rows, filtered, sorted and flattened in Java, and
 * saved back (entries are rewritten under their parent). The project's SQL runs on the same
 * connection, so both see the same rows.
 */
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final String EMPTY_REF = "\u0000empty reference";
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);
    private static Connection connection;

    private Store() {
    }

    /** The one connection of the stand-in; every table of the metadata files exists on it. */
    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;MODE=MySQL", "sa", "");
                for (String entity : entitiesOnClassPath()) {
                    Meta.get(entity);
                }
            } catch (SQLException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    /** Empties the database and makes the tables anew. */
    public static synchronized void reset() {
        execute("DROP ALL OBJECTS");
        for (String entity : Meta.loaded()) {
            ensureTables(Meta.get(entity));
        }
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    private static Set<String> entitiesOnClassPath() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        Enumeration<URL> dirs = Store.class.getClassLoader().getResources("metadata");
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.getPath()).list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".json")) {
                        names.add(file.substring(0, file.length() - 5));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String file = entries.nextElement().getName();
                    if (file.startsWith("metadata/") && file.endsWith(".json")) {
                        names.add(file.substring(9, file.length() - 5));
                    }
                }
            }
        }
        return names;
    }

    static void ensureTables(MainEntityType type) {
        for (DynamicObjectType table : type.getAllEntities().values()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getAlias()).append(" (")
                    .append(table.getPrimaryKey().getAlias()).append(" BIGINT PRIMARY KEY");
            if (table.getParentColumn() != null) {
                sql.append(", ").append(table.getParentColumn()).append(" BIGINT");
            }
            sql.append(')');
            execute(sql.toString());
            for (String extension : Meta.extensionTables(table.getAlias())) {
                execute("CREATE TABLE IF NOT EXISTS " + extension + " (" + table.getPrimaryKey().getAlias() + " BIGINT PRIMARY KEY)");
            }
            for (IDataEntityProperty prop : table.getProperties()) {
                DynamicProperty p = (DynamicProperty) prop;
                if (!p.isDbIgnore() && p != table.getPrimaryKey()) {
                    execute("ALTER TABLE " + table.getAlias() + " ADD COLUMN IF NOT EXISTS " + p.getAlias() + " "
                            + p.sqlType() + defaultOf(p));
                }
            }
        }
    }

    private static String defaultOf(DynamicProperty p) {
        Object value = p.defaultValue();
        if (value instanceof Boolean) {
            return " DEFAULT '0'";
        }
        return value instanceof Number ? " DEFAULT 0" : "";
    }

    private static void execute(String sql) {
        try (Statement st = connection().createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Runs SQL with its parameters; returns the rows (column labels upper case) or the update count. */
    public static List<Map<String, Object>> sql(String sql, Object... params) {
        try (PreparedStatement st = connection().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                st.setObject(i + 1, toDb(params[i]));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int c = 1; c <= md.getColumnCount(); c++) {
                            Object value = rs.getObject(c);
                            row.put(md.getColumnLabel(c).toUpperCase(), value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value);
                        }
                        rows.add(row);
                    }
                }
            } else {
                rows.add(Collections.singletonMap("COUNT", st.getUpdateCount()));
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static Object toDb(Object value) {
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    // ---------------------------------------------------------------- objects

    /** A reference to a stored object that reads its values on first use. */
    public static DynamicObject reference(String entity, long id) {
        DynamicObject ref = new DynamicObject(Meta.get(entity));
        ref.set("id", id);
        ref.markLazy();
        return ref;
    }

    /** Fills a lazy reference from its row; a reference to no row keeps only its id. */
    public static void fill(DynamicObject ref) {
        DynamicObjectType type = ref.getDataEntityType();
        List<Map<String, Object>> rows = sql("SELECT * FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?", ref.getPkValue());
        if (!rows.isEmpty()) {
            read(ref, rows.get(0));
        }
    }

    public static List<DynamicObject> loadAll(String entity) {
        MainEntityType type = Meta.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : sql("SELECT * FROM " + type.getAlias() + " ORDER BY " + type.getPrimaryKey().getAlias())) {
            DynamicObject obj = new DynamicObject(type);
            read(obj, row);
            result.add(obj);
        }
        return result;
    }

    /** The stored objects of these ids, in the order of the ids; unknown ids are left out. */
    public static List<DynamicObject> load(String entity, Collection<?> ids) {
        MainEntityType type = Meta.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            List<Map<String, Object>> rows = sql("SELECT * FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?", toLong(id));
            if (!rows.isEmpty()) {
                DynamicObject obj = new DynamicObject(type);
                read(obj, rows.get(0));
                result.add(obj);
            }
        }
        return result;
    }

    /** The stored objects of these ids read as the given type (only its properties), in the order of the ids. */
    public static List<DynamicObject> load(DynamicObjectType type, Collection<?> ids) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            List<Map<String, Object>> rows = sql("SELECT * FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?", toLong(id));
            if (!rows.isEmpty()) {
                DynamicObject obj = new DynamicObject(type);
                read(obj, rows.get(0));
                result.add(obj);
            }
        }
        return result;
    }

    private static long toLong(Object id) {
        return id == null ? 0L : id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString().trim());
    }

    private static void read(DynamicObject obj, Map<String, Object> row) {
        DynamicObjectType type = obj.getDataEntityType();
        for (IDataEntityProperty prop : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) prop;
            if (p instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (Map<String, Object> r : sql("SELECT * FROM " + itemType.getAlias() + " WHERE " + itemType.getParentColumn()
                        + " = ? ORDER BY FSEQ, " + itemType.getPrimaryKey().getAlias(), row.get(type.getPrimaryKey().getAlias().toUpperCase()))) {
                    DynamicObject item = new DynamicObject(itemType);
                    read(item, r);
                    rows.add(item);
                }
            } else if (p instanceof MulBasedataProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                Object ids = row.get(p.getAlias().toUpperCase());
                for (String id : ids == null ? new String[0] : ids.toString().split(",")) {
                    if (!id.trim().isEmpty()) {
                        rows.addNew().set("fbasedataid", Long.valueOf(id.trim()));
                    }
                }
            } else if (!p.isDbIgnore() && row.containsKey(p.getAlias().toUpperCase())) {
                obj.set(p, row.get(p.getAlias().toUpperCase()));
            }
        }
    }

    /** Inserts or updates the objects; ids of new objects and rows are made here. */
    public static void save(DynamicObject... objects) {
        for (DynamicObject obj : objects) {
            write(obj, null);
        }
    }

    private static void write(DynamicObject obj, Object parentId) {
        DynamicObjectType type = obj.getDataEntityType();
        if (obj.getLong("id") == 0L) {
            obj.set("id", genId());
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(type.getPrimaryKey().getAlias());
        values.add(obj.getPkValue());
        if (type.getParentColumn() != null) {
            columns.add(type.getParentColumn());
            values.add(parentId);
        }
        for (IDataEntityProperty prop : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) prop;
            if (p.isDbIgnore() || p == type.getPrimaryKey()) {
                continue;
            }
            Object value = obj.get(p);
            if (p instanceof MulBasedataProp) {
                StringBuilder ids = new StringBuilder();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    ids.append(ids.length() == 0 ? "" : ",").append(item.getLong("fbasedataid.id"));
                }
                value = ids.toString();
            } else if (p instanceof DynamicComplexProperty) {
                value = value == null ? 0L : ((DynamicObject) value).getPkValue();
            } else if (p instanceof BooleanProp) {
                value = Boolean.TRUE.equals(value) ? "1" : "0";
            }
            columns.add(p.getAlias());
            values.add(value);
        }
        sql("MERGE INTO " + type.getAlias() + " (" + String.join(",", columns) + ") KEY (" + type.getPrimaryKey().getAlias()
                + ") VALUES (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                deleteRows(itemType, obj.getPkValue());
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(prop.getName())) {
                    row.set("seq", seq++);
                    write(row, obj.getPkValue());
                }
            }
        }
    }

    private static void deleteRows(DynamicObjectType itemType, Object parentId) {
        for (IDataEntityProperty prop : itemType.getProperties()) {
            if (prop instanceof EntryProp) {
                for (Map<String, Object> row : sql("SELECT " + itemType.getPrimaryKey().getAlias() + " AS ID FROM " + itemType.getAlias()
                        + " WHERE " + itemType.getParentColumn() + " = ?", parentId)) {
                    deleteRows(((EntryProp) prop).getDynamicCollectionItemPropertyType(), row.get("ID"));
                }
            }
        }
        sql("DELETE FROM " + itemType.getAlias() + " WHERE " + itemType.getParentColumn() + " = ?", parentId);
    }

    public static void delete(String entity, Collection<?> ids) {
        MainEntityType type = Meta.get(entity);
        for (Object id : ids) {
            for (IDataEntityProperty prop : type.getProperties()) {
                if (prop instanceof EntryProp) {
                    deleteRows(((EntryProp) prop).getDynamicCollectionItemPropertyType(), toLong(id));
                }
            }
            sql("DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?", toLong(id));
        }
    }

    // ---------------------------------------------------------------- queries

    /** Stored objects that pass every filter, sorted by orderBy ("a desc, b"), at most top (below 1: all). */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : loadAll(entity)) {
            if (passes(filters, obj, Collections.emptyMap())) {
                result.add(obj);
            }
        }
        sort(result, orderBy, obj -> Collections.emptyMap());
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static boolean passes(QFilter[] filters, DynamicObject obj, Map<String, DynamicObject> rows) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(obj, rows)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A flat query: one row per object, or per entry row where a selected field or a filter goes
     * through an entry. Each row maps the selected path (or its "as" alias) to its value; base data
     * read without a sub-field gives its id.
     */
    public static List<Map<String, Object>> queryFlat(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = Meta.get(entity);
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                fields.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        List<String> paths = new ArrayList<>();
        fields.forEach(f -> paths.add(f[0]));
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                paths.addAll(filter.paths());
            }
        }
        List<String> chain = entryChain(type, paths);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject obj : loadAll(entity)) {
            for (Map<String, DynamicObject> ctx : expand(obj, chain, 0, new LinkedHashMap<>())) {
                if (passes(filters, obj, ctx)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String[] f : fields) {
                        List<Object> values = resolve(obj, f[0], ctx);
                        row.put(f[1], values.isEmpty() ? null : values.get(0));
                    }
                    ctx.put("", obj);
                    row.put("\u0000ctx", ctx);
                    result.add(row);
                }
            }
        }
        sort(result, orderBy, row -> {
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> ctx = (Map<String, DynamicObject>) row.get("\u0000ctx");
            return ctx;
        });
        result.forEach(row -> row.remove("\u0000ctx"));
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** A flat query as the platform's query helpers return it: rows whose properties are the selected names. */
    public static DynamicObjectCollection queryCollection(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                type.addProperty(new DynamicProperty(parts[parts.length - 1].trim(), null));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Map<String, Object> row : queryFlat(entity, selectFields, filters, orderBy, top)) {
            DynamicObject obj = new DynamicObject(type);
            row.forEach(obj::set);
            result.add(obj);
        }
        return result;
    }

    private static List<String> entryChain(DynamicObjectType type, List<String> paths) {
        List<String> best = new ArrayList<>();
        for (String path : paths) {
            List<String> chain = new ArrayList<>();
            DynamicObjectType current = type;
            for (String seg : path.split("\\.")) {
                IDataEntityProperty prop = current.getProperty(seg);
                if (!(prop instanceof EntryProp)) {
                    break;
                }
                chain.add(seg);
                current = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
            }
            if (chain.size() > best.size() && (best.isEmpty() || chain.subList(0, best.size()).equals(best))) {
                best = chain;
            }
        }
        return best;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject obj, List<String> chain, int level, Map<String, DynamicObject> ctx) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        if (level == chain.size()) {
            result.add(new LinkedHashMap<>(ctx));
            return result;
        }
        DynamicObjectCollection rows = obj == null ? new DynamicObjectCollection() : obj.getDynamicObjectCollection(chain.get(level));
        if (rows.isEmpty()) {
            ctx.put(chain.get(level), null);
            result.addAll(expand(null, chain, level + 1, ctx));
        }
        for (DynamicObject row : rows) {
            ctx.put(chain.get(level), row);
            result.addAll(expand(row, chain, level + 1, ctx));
        }
        return result;
    }

    /**
     * The values a dotted path reaches from an object: base data is followed, an entry gives the
     * row of the context where there is one and each of its rows where not; an empty entry, or a
     * path through a missing reference, gives null. Objects at the end of the path give their ids,
     * and an empty reference there gives 0, as its column holds.
     */
    public static List<Object> resolve(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            String seg = segs[i];
            boolean idOfEmptyRef = "id".equals(seg) && i > 0 && i == segs.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    next.add(idOfEmptyRef && EMPTY_REF.equals(o) ? 0L : null);
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                IDataEntityProperty prop = d.getDataEntityType().getProperty(seg);
                if (prop instanceof EntryProp) {
                    if (ctx.containsKey(seg)) {
                        next.add(ctx.get(seg));
                    } else {
                        DynamicObjectCollection rows = d.getDynamicObjectCollection(seg);
                        if (rows.isEmpty()) {
                            next.add(null);
                        }
                        next.addAll(rows);
                    }
                } else if (prop instanceof DynamicCollectionProperty) {
                    DynamicObjectCollection rows = d.getDynamicObjectCollection(seg);
                    if (rows.isEmpty()) {
                        next.add(null);
                    }
                    rows.forEach(row -> next.add(row.get("fbasedataid")));
                } else {
                    Object value = d.get(seg);
                    next.add(value == null && prop instanceof DynamicComplexProperty ? EMPTY_REF : value);
                }
            }
            current = next;
        }
        List<Object> result = new ArrayList<>();
        for (Object o : current) {
            result.add(o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : EMPTY_REF.equals(o) ? (Object) 0L : o);
        }
        return result;
    }

    private static <T> void sort(List<T> rows, String orderBy, java.util.function.Function<T, Map<String, DynamicObject>> ctxOf) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> one = (a, b) -> compare(valueOf(a, words[0], ctxOf), valueOf(b, words[0], ctxOf));
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        rows.sort(comparator);
    }

    private static <T> Object valueOf(T row, String path, java.util.function.Function<T, Map<String, DynamicObject>> ctxOf) {
        if (row instanceof DynamicObject) {
            List<Object> values = resolve((DynamicObject) row, path, Collections.emptyMap());
            return values.isEmpty() ? null : values.get(0);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) row;
        if (map.containsKey(path)) {
            return map.get(path);
        }
        Map<String, DynamicObject> ctx = ctxOf.apply(row);
        List<Object> values = resolve(ctx.get(""), path, ctx);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Orders values as SQL does for sorting: nulls first, numbers by value, dates by time, else by text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
