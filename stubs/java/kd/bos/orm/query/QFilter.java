/*
 * Host stand-in: a query condition with nested AND/OR conditions. and/or change this filter and
 * return it; the nests are evaluated left to right. The stand-in's store tests stored objects
 * against it in Java: a path through an entry holds where any row (or the row in hand) holds,
 * a comparison with null is false, and a literal left side ("1") compares the literal.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class QFilter implements Serializable {
    private static final Pattern EXPR = Pattern.compile("^\\s*(\\S+?)\\s*(!=|<>|>=|<=|=|>|<)\\s*(\\S+)\\s*$");
    private String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    /** A simple expression "left op right"; "?" takes the next parameter. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        Object right = "?".equals(m.group(3)) ? params[0] : m.group(3).replace("'", "");
        return new QFilter(m.group(1), m.group(2), right);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public List<QFilterNest> getNests(boolean recursive) {
        if (!recursive) {
            return nests;
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** Stand-in: every property path this filter and its nests read. */
    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        if (!isLiteral(property)) {
            paths.add(property);
        }
        nests.forEach(nest -> paths.addAll(nest.getFilter().paths()));
        return paths;
    }

    /** Stand-in: whether a stored object (with the entry rows in hand) meets this filter. */
    public boolean test(DynamicObject obj, Map<String, DynamicObject> rows) {
        boolean result;
        if (isLiteral(property)) {
            result = holds(new BigDecimal(property));
        } else {
            result = false;
            for (Object actual : Store.resolve(obj, property, rows)) {
                if (holds(actual)) {
                    result = true;
                    break;
                }
            }
        }
        for (QFilterNest nest : nests) {
            result = "AND".equals(nest.getOp()) ? result && nest.getFilter().test(obj, rows)
                    : result || nest.getFilter().test(obj, rows);
        }
        return result;
    }

    private static boolean isLiteral(String property) {
        return property.matches("-?\\d+");
    }

    private boolean holds(Object actual) {
        switch (cp) {
            case QCP.is_null:
                return actual == null;
            case QCP.is_notnull:
                return actual != null;
            case QCP.in:
                return actual != null && values().stream().anyMatch(v -> same(actual, v));
            case QCP.not_in:
                return actual != null && values().stream().noneMatch(v -> same(actual, v));
            case QCP.like:
            case "ftlike":
                return actual != null && like(actual, value);
            case QCP.not_like:
                return actual != null && !like(actual, value);
            default:
                break;
        }
        if (actual == null || value == null) {
            return false;
        }
        switch (cp) {
            case QCP.equals:
                return same(actual, value);
            case QCP.not_equals:
            case QCP.not_equals2:
                return !same(actual, value);
            case QCP.large_than:
                return order(actual, value) > 0;
            case QCP.large_equals:
                return order(actual, value) >= 0;
            case QCP.less_than:
                return order(actual, value) < 0;
            case QCP.less_equals:
                return order(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Date) {
            return new BigDecimal(((Date) v).getTime());
        }
        return v == null ? null : v.toString();
    }

    private static boolean same(Object a, Object b) {
        return order(a, b) == 0;
    }

    private static int order(Object a, Object b) {
        Object x = norm(a);
        Object y = norm(b);
        if (x instanceof BigDecimal && y instanceof String && ((String) y).trim().matches("-?\\d+(\\.\\d+)?")) {
            y = new BigDecimal(((String) y).trim());
        } else if (y instanceof BigDecimal && x instanceof String && ((String) x).trim().matches("-?\\d+(\\.\\d+)?")) {
            x = new BigDecimal(((String) x).trim());
        }
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    private static boolean like(Object actual, Object pattern) {
        String regex = Pattern.quote(String.valueOf(pattern)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(norm(actual))).matches();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
        nests.forEach(nest -> text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')'));
        return text.toString();
    }

    /** A nested condition and the operator that joins it. */
    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return "AND".equals(op);
        }
    }
}
