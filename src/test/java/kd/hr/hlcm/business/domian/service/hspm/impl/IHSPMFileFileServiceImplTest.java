/*
 * Checks the employee file service over hspm_ermanfile rows. It covers card fields by file id, the
 * newest file per employee, files by employee and position relation, relations by file id, and the
 * employee found in revise records. setUp saves two files: f1 for employee 1 with an entity
 * relation, and f2 for employee 2 without one.
 */
package kd.hr.hlcm.business.domian.service.hspm.impl;

import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

class IHSPMFileFileServiceImplTest {

    private final IHSPMFileService service = IHSPMFileService.getInstance();
    private long f1;
    private long f2;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        f1 = save("hspm_ermanfile", "employee", 1L, "org", 16L, "empposrel", 19L, "empentrel", 20L).getLong("id");
        f2 = save("hspm_ermanfile", "employee", 2L, "org", 26L, "empposrel", 29L).getLong("id");
    }

    @Test
    void cardFieldsAreCachedPerTraceAndAFailingCallGivesAnEmptyList() {
        List<Long> ids = Arrays.asList(f1, f2);
        List<Map<String, Object>> cards = service.getAllCardFieldByErManFileIds(ids);
        // Cards come back in the order of the ids passed.
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(cards.get(0).get("employee_id"), cards.get(1).get("employee_id")));
        assertEquals(26L, cards.get(1).get("org_id"));
        assertEquals(16L, service.getCardFieldByErManFileId(f1).get("org_id"));

        InMemoryStore.table("hspm_ermanfile").clear();
        // With the table emptied, the same trace still returns the earlier cards, so results are
        // cached per trace; after a new trace id the empty table gives empty results.
        assertEquals(cards, service.getAllCardFieldByErManFileIds(ids));
        assertEquals(16L, service.getCardFieldByErManFileId(f1).get("org_id"));
        RequestContext.set(7L, "another-trace");
        assertTrue(service.getAllCardFieldByErManFileIds(ids).isEmpty());
        assertTrue(service.getCardFieldByErManFileId(f1).isEmpty());
        // A null id in the list gives an empty list rather than an exception.
        assertTrue(service.getAllCardFieldByErManFileIds(Arrays.asList(f1, null)).isEmpty());
    }

    @Test
    void filesByEmployeeAndRelationAndRelationsByFileIds() {
        // A quit file saved later for employee 1; counting quit files makes it employee 1's
        // newest.
        long quit = save("hspm_ermanfile", "employee", 1L, "isquit", true).getLong("id");
        // Employee 3 has no file and is left out of the map.
        assertEquals(Map.of(1L, f1, 2L, f2), service.getNewestErmanByEmployee(Arrays.asList(1L, 2L, 3L), false));
        assertEquals(Map.of(1L, quit, 2L, f2), service.getNewestErmanByEmployee(Arrays.asList(1L, 2L, 3L), true));

        List<Map<String, Object>> rel = service.getAllErmanFileIdByEmporgRel(Arrays.asList(
                Map.of("employee", 1L, "empposrel", 19L), Map.of("employee", 2L, "empposrel", 19L)));
        // Only employee 1 has a file with position relation 19, so one match comes back.
        assertEquals(1, rel.size());
        assertEquals(f1, rel.get(0).get("ermanfile"));

        DynamicObject[] files = service.getEmpposrelByErmanId(Arrays.asList(f2, f1, f2));
        // The repeated f2 collapses to two rows, in file id order with f1 first, not in the order
        // passed.
        assertEquals(2, files.length);
        assertEquals(20L, files[0].getLong("empentrel.id"));
        assertEquals(29L, files[1].getLong("empposrel.id"));
    }

    @Test
    void reviseLogGivesTheFirstEmployeeAndEmptyOnFailure() {
        long r1 = save("hspm_reviserecord", "note", "no employee").getLong("id");
        long r2 = save("hspm_reviserecord", "employee", 5L).getLong("id");
        long r3 = save("hspm_reviserecord", "employee", 6L).getLong("id");
        // r1 has no employee, and r2's employee 5 is returned ahead of r3's 6, so the result
        // follows record order rather than the order passed.
        assertEquals(Optional.of(5L), service.queryAndCompareReviseLog("hrpi_person", Arrays.asList(r3, r2, r1)));
        // A list holding id 1 next to r2 gives empty, as does an empty list.
        assertEquals(Optional.empty(), service.queryAndCompareReviseLog("hrpi_person", Arrays.asList(r2, 1L)));
        assertEquals(Optional.empty(), service.queryAndCompareReviseLog("hrpi_person", Collections.emptyList()));
    }
}
