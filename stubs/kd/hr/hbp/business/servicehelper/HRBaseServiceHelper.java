// Stand-in for the HR base platform's per-entity data helper: queries, loads, saves and deletes
// rows of one entity on the in-memory store. Results are clean copies; the select list is ignored.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = find(filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        Stream<DynamicObject> stream = rows.stream();
        if (top >= 0) {
            stream = stream.limit(top);
        }
        return stream.map(row -> row.copy(entityName)).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return Arrays.stream(ids).map(this::loadSingle).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject row = id == null ? null : InMemoryStore.table(entityName).get(Long.valueOf(id.toString().trim()));
        return row == null ? null : row.copy(entityName);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        DynamicObject[] rows = query(null, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject saveOne(DynamicObject row) {
        return save(new DynamicObject[]{row})[0];
    }

    public DynamicObject[] save(DynamicObject[] rows) {
        Map<Long, DynamicObject> table = InMemoryStore.table(entityName);
        DynamicObject[] saved = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getLong("id") == 0L) {
                rows[i].set("id", InMemoryStore.nextId());
            }
            table.put(rows[i].getLong("id"), rows[i].copy(entityName));
            saved[i] = rows[i].copy(entityName);
        }
        return saved;
    }

    public DynamicObject[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void deleteByFilter(QFilter[] filters) {
        find(filters).forEach(row -> InMemoryStore.table(entityName).remove(row.getLong("id")));
    }

    private List<DynamicObject> find(QFilter[] filters) {
        List<QFilter> conditions = filters == null ? new ArrayList<>()
                : Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
        return InMemoryStore.table(entityName).values().stream()
                .filter(row -> conditions.stream().allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> key = (a, b) -> {
                Integer order = QFilter.compare(a.get(words[0]), b.get(words[0]));
                if (order == null) {
                    order = a.get(words[0]) == null ? -1 : b.get(words[0]) == null ? 1 : 0;
                }
                return order;
            };
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? key.reversed() : key);
        }
        return result;
    }
}
