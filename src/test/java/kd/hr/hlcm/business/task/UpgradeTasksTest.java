/*
 * Tests the contract data-upgrade and invalidation-record upgrade tasks. contract() seeds current
 * contracts, departure() links a contract version to a business event through an event-relation
 * row, and sourceRow() seeds two non-current versions of contract 1, the second of which carries a
 * bsed given by the test. The tasks are expected to rewrite history versions, write invalidation
 * logs, set the latest flag for each employee and, when they succeed, leave their scheduler job
 * and schedule disabled. Helpers read those scheduler rows back as number plus enable flag.
 */
package kd.hr.hlcm.business.task;

import static kd.hr.hlcm.TestRows.all;
import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.TestRows;

class UpgradeTasksTest {

    private static final String C = "hlcm_contractsource";

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    /**
     * Person ids are the employee id plus 10, and start is a day offset from today.
     */
    private static void contract(long id, long employee, int start, String signStatus, String cancelReason) {
        save(C, "id", id, "boid", id, "iscurrentversion", "1", "datastatus", "1", "number", "HT" + id,
                "employee", employee, "person", employee + 10, "postype", 1010L, "protocoltype", "1",
                "contractstatus", "1", "signstatus", signStatus, "startdate", day(start), "bsed", day(start),
                "cancelreason", cancelReason);
    }

    /**
     * The business event's id is the event plus 1000, so event 71 gives business event 1071 for
     * contract 1.
     */
    private static void departure(long contract, long event) {
        save("hlcm_eventrelhis", "prestatus", " ", "vid", contract, "busievent", event + 1000);
        save("hlcm_busievent", "id", event + 1000, "boid", contract, "event", event);
    }

    private static List<String> disabled(String entity) {
        // Each scheduler row is reduced to its number followed by its enable flag, so "…false"
        // means disabled.
        return Arrays.stream(all(entity)).map(r -> r.getString("number") + r.getBoolean("enable")).toList();
    }

    private static void sourceRow(Object bsed) {
        // Row 91 points at row 92 through sourcevid; row 92 is a non-current draft with datastatus
        // "0", and a null bsed makes the history model refuse it.
        save(C, "id", 91L, "boid", 1L, "iscurrentversion", "0", "datastatus", "0", "sourcevid", 92L, "employee", 1L);
        save(C, "id", 92L, "boid", 1L, "iscurrentversion", "0", "datastatus", "0", "employee", 1L, "postype", 1010L,
                "protocoltype", "1", "startdate", day(-1200), "bsed", bsed, "bsled", day(-600),
                "cancelreason", "员工已离职合同失效");
    }

    @Test
    void dataUpgradeResubmitsSourcesLogsDeparturesOnceFlagsLatestAndDisablesItself() {
        // Employee 1 has contract 1 (sign "3" with a cancel reason) and the newer contract 3;
        // employee 2 has contract 2 (sign "3" with a cancel reason) and contract 4.
        contract(1L, 1L, -1200, "3", "员工已离职合同失效");
        contract(3L, 1L, -400, "1", null);
        contract(2L, 2L, -100, "3", "员工已离职协议失效");
        contract(4L, 2L, -100, "1", null);
        sourceRow(day(-1200));
        departure(1L, 71L);
        departure(2L, 72L);
        // Two change records for employee 1; the log is expected to use 62.
        save("hpfs_chgrecord", "id", 61L, "employee", 1L);
        save("hpfs_chgrecord", "id", 62L, "employee", 1L);
        // Employee 2 already has an invalidation log, so no second one should be added for
        // contract 2.
        save("hlcm_invalidlog", "employee", 2L);

        new ContractDataUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject[] versions = Arrays.stream(all(C)).filter(r -> r.getLong("boid") == 1L
                && "0".equals(r.getString("iscurrentversion")) && "1".equals(r.getString("datastatus")))
                .toArray(DynamicObject[]::new);
        // Exactly one non-current version of boid 1 ends up with datastatus "1", and its bsled is
        // cleared.
        assertEquals(1, versions.length);
        assertNull(versions[0].getDate("bsled"));
        DynamicObject[] logs = all("hlcm_invalidlog");
        assertEquals(2, logs.length);
        // The new log takes event 71 from contract 1's departure, change record 62, employee 1 and
        // invalid reason "0".
        assertEquals(Arrays.asList(71L, 62L, 1L, "0"), Arrays.asList(logs[1].getLong("event"),
                logs[1].getLong("chgrecord"), logs[1].getLong("employee"), logs[1].getString("invalidreason")));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(C);
        // Only the newest contract of each employee is flagged latest: 3 for employee 1 and 4 for
        // employee 2.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.stream(new long[]{1, 3, 2, 4})
                .mapToObj(id -> helper.loadSingle(id).getBoolean("islatest")).toList());
        // After success the task's own job and schedule rows exist and are disabled.
        assertEquals(List.of("4ICR3Z7FJ=QCfalse"), disabled("sch_job"));
        assertEquals(List.of("4INHGSHNBROTfalse"), disabled("sch_schedule"));
    }

    @Test
    void latestFlagReachesAnEmployeesNewestContractBeyondTenThousandRows() {
        // 10001 contracts for one employee, all starting on the same day; only the last one, with
        // the highest id, should be flagged latest.
        for (long id = 1; id <= 10001; id++) {
            contract(id, 1L, 0, "1", null);
        }
        new ContractDataUpgradeTask().latestContract();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(C);
        assertEquals(List.of(false, true), List.of(helper.loadSingle(10000L).getBoolean("islatest"),
                helper.loadSingle(10001L).getBoolean("islatest")));
    }

    @Test
    void dataUpgradeRefusedByTheHistoryModelStaysEnabled() {
        contract(1L, 1L, -1200, "3", "员工已离职合同失效");
        departure(1L, 71L);
        sourceRow(null);
        new ContractDataUpgradeTask().execute(RequestContext.get(), new HashMap<>());
        // With the null bsed the upgrade writes no logs and creates no job or schedule rows.
        assertEquals(0, all("hlcm_invalidlog").length + all("sch_job").length + all("sch_schedule").length);
    }

    @Test
    void invRecordUpgradeRecordsDiscardSignedContractsAndDisablesItselfOnlyWhenThereAreSome() {
        // Contract 4 has sign status "1", so its type-"4" bill yields no record, and the task does
        // not disable itself.
        contract(4L, 2L, 300, "1", null);
        save("hlcm_contractapplybase", "contractnumber", "HT4", "businesstype", "4", "person", 12L);
        new ContractInvRecordUpgradeTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(0, all("hlcm_invalicontract").length + all("sch_job").length);

        // Contract 5 has sign status "6" and bills of type "4" and "1"; only one record results,
        // and the task then disables its job and schedule.
        contract(5L, 2L, 300, "6", null);
        save("hlcm_contractapplybase", "contractnumber", "HT5", "businesstype", "4", "person", 12L);
        save("hlcm_contractapplybase", "contractnumber", "HT5", "businesstype", "1", "person", 12L);
        new ContractInvRecordUpgradeTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject[] records = all("hlcm_invalicontract");
        assertEquals(1, records.length);
        assertEquals(5L, records[0].getLong("contractsource"));
        assertEquals(List.of("4KHILR69RA5Yfalse"), disabled("sch_job"));
        assertEquals(List.of("4KHL5Z=RGRS7false"), disabled("sch_schedule"));
    }
}
