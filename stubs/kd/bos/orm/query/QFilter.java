// Stand-in for the platform's ORM filter: "property operator value" conditions joined with and,
// evaluated on the in-memory store's rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** Only the always-true expression "1=1" is understood. */
    public static QFilter of(String expression, Object... params) {
        // The params argument is never read here, and any expression other than 1=1 throws. The
        // platform's QFilter.of instead parses a general filter expression and binds these values
        // to its ? placeholders.
        if (!"1=1".equals(expression.replace(" ", ""))) {
            throw new UnsupportedOperationException("expression not supported: " + expression);
        }
        return new QFilter(null, "true", null);
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject row) {
        if (property != null && values(row, property).stream().noneMatch(this::matches)) {
            return false;
        }
        return ands.stream().allMatch(filter -> filter.test(row));
    }

    private static List<Object> values(Object node, String path) {
        if (node instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            ((DynamicObjectCollection) node).forEach(row -> all.addAll(values(row, path)));
            return all;
        }
        if (!(node instanceof DynamicObject)) {
            return path.equals("id") && node instanceof Number ? Collections.singletonList(node)
                    : Collections.singletonList(null);
        }
        DynamicObject row = (DynamicObject) node;
        int dot = path.indexOf('.');
        if (row.containsProperty(path) || dot < 0) {
            return Collections.singletonList(row.get(path));
        }
        return values(row.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    private boolean matches(Object rowValue) {
        switch (cp) {
            case "=":
                return Objects.equals(compare(rowValue, value), 0);
            case "!=":
            case "<>":
                return !Objects.equals(compare(rowValue, value), 0);
            case ">":
                return order(rowValue) > 0;
            case ">=":
                return order(rowValue) >= 0;
            case "<":
                return order(rowValue) < 0 && order(rowValue) != Integer.MIN_VALUE;
            case "<=":
                return order(rowValue) <= 0 && order(rowValue) != Integer.MIN_VALUE;
            case "in":
                return items().stream().anyMatch(item -> Objects.equals(compare(rowValue, item), 0));
            case "not in":
                return items().stream().noneMatch(item -> Objects.equals(compare(rowValue, item), 0));
            case "ftlike":
            case "like":
                // The pattern has every % removed and may match anywhere in the row value's text,
                // so "ab%" also matches "xab" and _ is taken literally. SQL LIKE, which the
                // platform turns its filters into, anchors the pattern at both ends and treats _
                // as a one-character wildcard.
                return rowValue != null && value != null
                        && rowValue.toString().contains(value.toString().replace("%", ""));
            default:
                throw new UnsupportedOperationException("operator not supported: " + cp);
        }
    }

    private int order(Object rowValue) {
        Integer result = compare(rowValue, value);
        return result == null ? Integer.MIN_VALUE : result;
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /** 0 when equal, the sign of the order when comparable, null when not comparable. */
    public static Integer compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null && b instanceof BigDecimal) {
            a = BigDecimal.ZERO;
        }
        if (b == null && a instanceof BigDecimal) {
            b = BigDecimal.ZERO;
        }
        if (a == null || b == null) {
            return a == b ? 0 : null;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x == null || y == null ? (Objects.equals(a.toString(), b.toString()) ? 0 : null)
                    : Integer.valueOf(x.compareTo(y));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value.toString().trim().matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(value.toString().trim()) : null;
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        return value;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
