// Stand-in for the platform's DynamicObject: a property map of one entity row, with path access
// ("a.b.c", "x.id", "x_id"), references held as a DynamicObject or as its id, and a dirty flag.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Properties are kept in a free map with no entity metadata. In this stub, get on a name never set
 * gives null and set adds it, whereas the platform's DynamicObject throws for a property its
 * entity type does not declare.
 */
public class DynamicObject {

    private final DataEntityType dataEntityType;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private boolean dirty;

    public DynamicObject(String entityNumber) {
        this.dataEntityType = new DataEntityType(entityNumber);
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(dirty);
    }

    public Object getPkValue() {
        return getLong("id");
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    public Object get(String path) {
        if (properties.containsKey(path)) {
            return properties.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head instanceof Number && "id".equals(rest) ? head : null;
        }
        if (path.endsWith("_id")) {
            Object ref = properties.get(path.substring(0, path.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        return null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0 && !properties.containsKey(path)) {
            Object head = get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(rest, value);
                dirty = dirty || ((DynamicObject) head).dirty;
                return;
            }
            if ("id".equals(rest)) {
                set(path.substring(0, dot), value);
            }
            return;
        }
        String key = path;
        if (path.endsWith("_id") && !properties.containsKey(path)) {
            key = path.substring(0, path.length() - 3);
        }
        Object old = properties.get(key);
        if (!Objects.equals(idOf(old), idOf(value))) {
            dirty = true;
        }
        properties.put(key, value);
    }

    private static Object idOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getLong("id"));
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (value instanceof Number && ((Number) value).longValue() != 0L) {
            DynamicObject reference = new DynamicObject(path);
            reference.properties.put("id", ((Number) value).longValue());
            return reference;
        }
        return null;
    }

    /**
     * In this stub, a collection never set is created empty and stored under that name, instead of
     * failing as the platform does for an undeclared entry.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value == null && path.indexOf('.') < 0) {
            properties.put(path, rows);
        }
        return rows;
    }

    /** A deep, clean copy of this object. */
    public DynamicObject copy() {
        return copy(dataEntityType.getName());
    }

    /** A deep, clean copy of this object under another entity number of the same table. */
    public DynamicObject copy(String entityNumber) {
        DynamicObject copy = new DynamicObject(entityNumber);
        properties.forEach((key, value) -> copy.properties.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + properties;
    }
}
