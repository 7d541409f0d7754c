// Stand-in for the platform's database: one table of rows by id per entity (entities listed in
// entity-tables.properties share a table), an id sequence, and the history model's event log.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Keeps every table and the event log in static maps of this JVM, so data lasts at most until
 * clear() or the process ends, unlike a database.
 */
public final class InMemoryStore {

    private static final Properties ENTITY_TABLES = new Properties();
    private static final AtomicLong SEQUENCE = new AtomicLong(100000000000L);
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final List<Object> EVENT_LOG = new ArrayList<>();

    static {
        try (InputStream in = InMemoryStore.class.getResourceAsStream("/entity-tables.properties")) {
            if (in != null) {
                ENTITY_TABLES.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InMemoryStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        EVENT_LOG.clear();
    }

    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    private static String tableOf(String entityNumber) {
        return ENTITY_TABLES.getProperty(entityNumber, entityNumber);
    }

    /** The live rows of the entity's table, ordered by id. */
    public static synchronized Map<Long, DynamicObject> table(String entityNumber) {
        return TABLES.computeIfAbsent(tableOf(entityNumber), name -> new TreeMap<>());
    }

    /** The live event list of the history model. */
    public static List<Object> eventLog() {
        return EVENT_LOG;
    }

    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();
        TABLES.forEach((name, rows) -> {
            Map<Long, DynamicObject> copy = new TreeMap<>();
            rows.forEach((id, row) -> copy.put(id, row.copy()));
            tables.put(name, copy);
        });
        return new Object[]{tables, new ArrayList<>(EVENT_LOG)};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        Object[] parts = (Object[]) snapshot;
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Long, DynamicObject>>) parts[0]);
        EVENT_LOG.clear();
        EVENT_LOG.addAll((List<Object>) parts[1]);
    }
}
