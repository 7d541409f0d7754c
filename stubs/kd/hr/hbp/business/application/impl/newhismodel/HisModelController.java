// Stand-in for the HR base platform's history model (kd.hr.hbp...newhismodel.HisModelController):
// saves and revises versions of an entity on InMemoryStore and keeps revocable events in its event log.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.event.HisSearchLaterEventParam;
import kd.hr.hbp.business.domain.model.newhismodel.event.HisSearchLaterEventResult;
import kd.hr.hbp.business.domain.model.newhismodel.event.result.LaterEventBo;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Runs the history model on InMemoryStore under this one synchronized instance, so no version or
 * event reaches a database as it does on the platform.
 */
public class HisModelController {

    /** A row an event changed: its entity, id, and its copy before the event (null: it did not exist). */
    private record RowChange(String entityNumber, long rowId, DynamicObject previous) {
    }

    /** One entry of InMemoryStore.eventLog(); immutable, so revoking replaces the entry in the log. */
    private record HisEvent(long eventId, List<RowChange> changes, Set<Long> boids, boolean revoked) {
    }

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public synchronized HisResponse<VersionChangeRespData> saveVersions(String entityNumber, DynamicObject[] versions) {
        for (DynamicObject version : versions) {
            if (version.getDate("bsed") == null) {
                return HisResponse.fail("500", "a version has no effective start date (bsed)");
            }
        }
        Map<Long, DynamicObject> table = InMemoryStore.table(entityNumber);
        Map<Long, RowChange> changes = new LinkedHashMap<>();
        Set<Long> boids = new LinkedHashSet<>();
        long eventId = InMemoryStore.nextId();
        for (DynamicObject version : versions) {
            long boid = version.getLong("boid");
            if (boid == 0L) {
                boid = version.getLong("id");
            }
            if (boid == 0L) {
                boid = InMemoryStore.nextId();
            }
            boids.add(boid);
            Date bsed = day(version.getDate("bsed"));
            DynamicObject effective = findEffective(table, boid);
            if (effective != null) {
                DynamicObject ended = effective.copy();
                ended.set("datastatus", "0");
                ended.set("bsled", DateUtils.addDays(bsed, -1));
                put(entityNumber, table, changes, ended);
            }
            DynamicObject newVersion = version.copy();
            newVersion.set("id", InMemoryStore.nextId());
            markVersion(newVersion, boid, "0");
            put(entityNumber, table, changes, newVersion);
            DynamicObject current = version.copy();
            current.set("id", boid);
            markVersion(current, boid, "1");
            put(entityNumber, table, changes, current);
        }
        InMemoryStore.eventLog().add(new HisEvent(eventId, List.copyOf(changes.values()),
                Collections.unmodifiableSet(boids), false));
        return HisResponse.success(new VersionChangeRespData(eventId));
    }

    public synchronized void reviseVersions(String entityNumber, DynamicObject[] rows) {
        Map<Long, DynamicObject> table = InMemoryStore.table(entityNumber);
        Date today = day(new Date());
        for (DynamicObject row : rows) {
            DynamicObject stored = row.copy();
            table.put(stored.getLong("id"), stored);
            long boid = stored.getLong("boid");
            Date bsed = stored.getDate("bsed");
            Date bsled = stored.getDate("bsled");
            if (boid != 0L && boid != stored.getLong("id") && isEffective(stored)
                    && bsed != null && !day(bsed).after(today) && (bsled == null || !day(bsled).before(today))) {
                DynamicObject current = row.copy();
                current.set("id", boid);
                markVersion(current, boid, "1");
                table.put(boid, current);
            }
        }
    }

    public synchronized HrApiResponse<HisSearchLaterEventResult> searchLaterEvent(HisSearchLaterEventParam param) {
        List<Object> log = InMemoryStore.eventLog();
        int index = indexOf(param.getEventId());
        List<LaterEventBo> later = new ArrayList<>();
        if (index >= 0) {
            Set<Long> boids = ((HisEvent) log.get(index)).boids();
            for (int i = log.size() - 1; i > index; i--) {
                if (log.get(i) instanceof HisEvent event && !event.revoked()
                        && !Collections.disjoint(boids, event.boids())) {
                    later.add(new LaterEventBo(event.eventId()));
                }
            }
        }
        return HrApiResponse.success(new HisSearchLaterEventResult(later.toArray(new LaterEventBo[0])));
    }

    public synchronized HrApiResponse<Void> revocationEvent(HisTransRevocationListBo bo) {
        Long eventId = bo.getEventId();
        int index = indexOf(eventId);
        if (index < 0) {
            return HrApiResponse.fail("unknown history event: " + eventId);
        }
        List<Object> log = InMemoryStore.eventLog();
        HisEvent event = (HisEvent) log.get(index);
        for (RowChange change : event.changes()) {
            Map<Long, DynamicObject> table = InMemoryStore.table(change.entityNumber());
            if (change.previous() == null) {
                table.remove(change.rowId());
            } else {
                table.put(change.rowId(), change.previous().copy());
            }
        }
        log.set(index, new HisEvent(event.eventId(), event.changes(), event.boids(), true));
        return HrApiResponse.success(null);
    }

    private static int indexOf(Long eventId) {
        List<Object> log = InMemoryStore.eventLog();
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i) instanceof HisEvent event && event.eventId() == eventId) {
                return i;
            }
        }
        return -1;
    }

    private static void put(String entityNumber, Map<Long, DynamicObject> table, Map<Long, RowChange> changes,
                            DynamicObject row) {
        long id = row.getLong("id");
        if (!changes.containsKey(id)) {
            DynamicObject old = table.get(id);
            changes.put(id, new RowChange(entityNumber, id, old == null ? null : old.copy()));
        }
        table.put(id, row);
    }

    private static DynamicObject findEffective(Map<Long, DynamicObject> table, long boid) {
        DynamicObject found = null;
        for (DynamicObject row : table.values()) {
            if (row.getLong("boid") == boid && row.getLong("id") != boid && isEffective(row)) {
                Date bsed = row.getDate("bsed");
                if (found == null || bsed != null && (found.getDate("bsed") == null || bsed.after(found.getDate("bsed")))) {
                    found = row;
                }
            }
        }
        return found;
    }

    private static boolean isEffective(DynamicObject row) {
        return flag(row, "iscurrentversion", "0") && flag(row, "datastatus", "1");
    }

    private static boolean flag(DynamicObject row, String key, String expected) {
        String value = String.valueOf(row.get(key));
        return expected.equals(value) || ("1".equals(expected) ? "true" : "false").equals(value);
    }

    private static void markVersion(DynamicObject row, long boid, String currentVersion) {
        row.set("boid", boid);
        row.set("iscurrentversion", currentVersion);
        row.set("datastatus", "1");
    }

    private static Date day(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }
}
