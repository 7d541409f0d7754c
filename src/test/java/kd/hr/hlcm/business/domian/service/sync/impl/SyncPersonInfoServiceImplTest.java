/*
 * Tests person-info synchronisation from employee file rows into contract apply bills, their
 * activities, non-current contract versions and hired-person rows. setUp resets the in-memory
 * tables and saves one employee file each for employees 1 and 2, and each test then seeds the
 * target rows and checks the stored foreign-key columns after the sync call. The helpers build the
 * expected column values from the same offsets the file rows were built with. Object identity in
 * the store also shows whether a row that already matched was left as it was.
 */
package kd.hr.hlcm.business.domian.service.sync.impl;

import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;

class SyncPersonInfoServiceImplTest {

    /**
     * Contract-source columns that the sync fills from a file, in the order nine() returns their
     * expected values.
     */
    private static final String[] NINE = {"ermanorg", "adminororg", "ermanperorg", "ermanfile", "curcompany",
            "curdept", "curpostion", "curstdpostion", "curjob"};
    /**
     * Hired-person columns that the sync fills, in the order the tests pass their expected values.
     */
    private static final String[] SIX = {"ermanorg", "adminororg", "ermanperorg", "ermanfile", "empposrel", "empentrel"};
    /**
     * Primary keys of the employee files for employees 1 and 2, used as the expected ermanfile
     * value.
     */
    private long f1;
    private long f2;

    @BeforeEach
    void setUp() {
        // The reset must come first so that ids and rows from an earlier test cannot match the
        // filters of this one.
        TestRows.reset();
        // With base 10, employee 1's file holds company 11 through empentrel 20, and with base 20
        // employee 2's file holds 21 through 30.
        f1 = file(1L, 10);
        f2 = file(2L, 20);
    }

    // company, adminorg, position, stdposition, job, org, affiliateadminorg, empgroup, empposrel, empentrel = b+1..b+10
    private static long file(long employee, long b) {
        // Only the generated id is kept, because the tests need it as the expected ermanfile
        // value.
        return save("hspm_ermanfile", "employee", employee, "company", b + 1, "adminorg", b + 2, "position", b + 3,
                "stdposition", b + 4, "job", b + 5, "org", b + 6, "affiliateadminorg", b + 7, "empgroup", b + 8,
                "empposrel", b + 9, "empentrel", b + 10).getLong("id");
    }

    /**
     * Maps a file's offsets onto the NINE columns, for example nine(f2, 20) gives 26, 27, 28, f2,
     * 21, 22, 23, 24, 25: org, affiliateadminorg and empgroup first, then the file itself, then
     * company through job.
     */
    private static long[] nine(long f, long b) {
        return new long[]{b + 6, b + 7, b + 8, f, b + 1, b + 2, b + 3, b + 4, b + 5};
    }

    /**
     * Builds a save() argument list with the extra pairs first and the key/value pairs appended
     * after them, for example kv(SIX, {16, ...}, "employee", 1L) gives "employee", 1, "ermanorg",
     * 16, and so on; keys and values must be the same length.
     */
    private static Object[] kv(String[] keys, long[] values, Object... more) {
        Object[] r = Arrays.copyOf(more, more.length + keys.length * 2);
        for (int i = 0; i < keys.length; i++) {
            r[more.length + 2 * i] = keys[i];
            r[more.length + 2 * i + 1] = values[i];
        }
        return r;
    }

    /**
     * Reads the stored row rather than any loaded copy and compares each key's "_id" column, so
     * unset references read as 0.
     */
    private static void assertFields(String entity, long id, String[] keys, long... values) {
        DynamicObject row = InMemoryStore.table(entity).get(id);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], row.getLong(keys[i] + "_id"), entity + "." + keys[i]);
        }
    }

    /**
     * Creates a current history version whose boid is a file's company, org, position, standard
     * position or job id.
     */
    private static long his(String entity, long boid) {
        return save(entity, "boid", boid, "iscurrentversion", "1").getLong("id");
    }

    private static long id(String entity, Object... kv) {
        return save(entity, kv).getLong("id");
    }

    @Test
    void syncByFilterUpdatesOpenBillsActivitiesChangedVersionsAndHiredPersons() {
        // History versions for boids 11 to 15, employee 1's company, adminorg, position,
        // stdposition and job; their ids should land in b1's five history columns.
        long vc = his("hbpm_adminorghis", 11), vd = his("hbpm_adminorghis", 12), vp = his("hbpm_poshis", 13);
        long vs = his("hbpm_stdposhis", 14), vj = his("hbpm_jobhis", 15);
        String bill = "hlcm_contractapplybase";
        // b1 and b2 are open bills of postype 1010 with business status " " and "1"; b3 has status
        // "2", b4 has postype 1020 and b5 belongs to employee 3, who has no file, so those three
        // must keep org 99 and no other values.
        long b1 = id(bill, "employee", 1L, "postype", 1010L, "businessstatus", " ");
        long b2 = id(bill, "employee", 2L, "postype", 1010L, "businessstatus", "1");
        long b3 = id(bill, "employee", 1L, "postype", 1010L, "businessstatus", "2", "org", 99L);
        long b4 = id(bill, "employee", 1L, "postype", 1020L, "org", 99L);
        long b5 = id(bill, "employee", 3L, "postype", 1010L, "org", 99L);
        // a1 hangs off the updated bill b1, and a3 off the untouched bill b3.
        long a1 = id("hlcm_activity", "signapply", b1), a3 = id("hlcm_activity", "signapply", b3, "org", 99L);
        String con = "hlcm_contractsource";
        // c1 already carries exactly the values of employee 1's file, c2 differs from employee 2's
        // file, c3 is a current version, and c4 belongs to employee 3, who has no file.
        long c1 = id(con, kv(NINE, nine(f1, 10), "employee", 1L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "1"));
        long c2 = id(con, "employee", 2L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "1", "curjob", 99L);
        long c3 = id(con, "employee", 2L, "postype", 1010L, "iscurrentversion", "1", "datastatus", "1", "curjob", 99L);
        long c4 = id(con, "employee", 3L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "1", "curjob", 99L);
        String hp = "hlcm_hiredperson";
        // h1 already matches employee 1's file (16, 17, 18, f1, 19, 20), h2 differs and h3 belongs
        // to employee 3.
        long h1 = id(hp, kv(SIX, new long[]{16, 17, 18, f1, 19, 20}, "employee", 1L));
        long h2 = id(hp, "employee", 2L, "ermanorg", 99L);
        long h3 = id(hp, "employee", 3L, "ermanorg", 99L);
        Map<Long, DynamicObject> contracts = InMemoryStore.table(con);
        Map<Long, DynamicObject> hired = InMemoryStore.table(hp);
        // The instances are captured before the sync, so the identity checks below can show which
        // rows were saved again.
        DynamicObject c1Row = contracts.get(c1), c2Row = contracts.get(c2), h1Row = hired.get(h1), h2Row = hired.get(h2);

        ISyncPersonInfoService.getInstance().syncPersonInfoByFilter(new QFilter("employee", "in", Arrays.asList(1L, 2L, 3L)));

        String[] billKeys = {"org", "ermanorg", "adminororg", "ermanperorg", "ermanfile", "curcompany", "curdept",
                "curpostion", "curstdpostion", "curjob", "signedcompanyhis", "departmenthis", "postionhis", "stdpostionhis", "job"};
        // b1 takes org and ermanorg 16, adminororg 17, ermanperorg 18, the file, ids 11 to 15, and
        // then the ids of the five history versions.
        assertFields(bill, b1, billKeys, 16, 16, 17, 18, f1, 11, 12, 13, 14, 15, vc, vd, vp, vs, vj);
        // Only the first ten columns are checked for b2, because no history versions exist for
        // employee 2's ids 21 to 25.
        assertFields(bill, b2, Arrays.copyOf(billKeys, 10), 26, 26, 27, 28, f2, 21, 22, 23, 24, 25);
        // A bill in status "2" keeps org 99 and gains nothing.
        assertFields(bill, b3, billKeys, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertFields(bill, b4, new String[]{"org", "ermanfile"}, 99, 0);
        assertFields(bill, b5, new String[]{"org", "ermanfile"}, 99, 0);
        // The activity of an updated bill takes the bill's org, adminororg and ermanperorg values
        // 16, 17 and 18.
        assertFields("hlcm_activity", a1, new String[]{"org", "adminororg", "ermanperorg"}, 16, 17, 18);
        assertFields("hlcm_activity", a3, new String[]{"org", "adminororg"}, 99, 0);

        // The same instance is still stored, so a version that already matched was not rewritten,
        // whereas c2 was replaced and now matches nine(f2, 20).
        assertSame(c1Row, contracts.get(c1));
        assertNotSame(c2Row, contracts.get(c2));
        assertFields(con, c2, NINE, nine(f2, 20));
        // Current versions and contracts of employees without a file are left alone.
        assertFields(con, c3, new String[]{"curjob", "ermanfile"}, 99, 0);
        assertFields(con, c4, new String[]{"curjob", "ermanfile"}, 99, 0);

        // As with contracts, an already matching hired-person row keeps its instance, while h2 is
        // rewritten with 26, 27, 28, f2, 29 and 30.
        assertSame(h1Row, hired.get(h1));
        assertNotSame(h2Row, hired.get(h2));
        assertFields(hp, h2, SIX, 26, 27, 28, f2, 29, 30);
        assertFields(hp, h3, new String[]{"ermanorg", "ermanfile"}, 99, 0);
    }

    @Test
    void syncPersonInfoReachesEveryPageOfMoreThanOneThousandRows() {
        // 1001 rows for employee 1, one more than a 1000-row page, then a single row for employee
        // 2 at index 1001.
        for (int i = 0; i <= 1000; i++) {
            save("hlcm_hiredperson", "employee", 1L);
        }
        save("hlcm_hiredperson", "employee", 2L);
        ISyncPersonInfoService.getInstance().syncPersonInfo(1L);
        DynamicObject[] rows = TestRows.all("hlcm_hiredperson");
        // Every one of the 1001 rows must be reached, and the row of employee 2 must keep
        // ermanfile 0.
        assertEquals(1001, Arrays.stream(rows).filter(r -> r.getLong("ermanfile_id") == f1).count());
        assertEquals(0L, rows[1001].getLong("ermanfile_id"));
    }

    @Test
    void syncContractFieldRevisesFilteredVersionsAndSetContractFieldOnlyChangesObjects() {
        String con = "hlcm_contractsource";
        // Only c2 both matches the employee = 2 filter and has datastatus "0"; c1 is filtered out
        // and c3 has datastatus "2".
        long c1 = id(con, "employee", 1L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "1");
        long c2 = id(con, "employee", 2L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "0");
        long c3 = id(con, "employee", 2L, "postype", 1010L, "iscurrentversion", "0", "datastatus", "2");
        ISyncPersonInfoService.getInstance().syncContractField(new QFilter("employee", "=", 2L));
        // new long[9] expects all nine columns to stay 0.
        assertFields(con, c1, NINE, new long[9]);
        assertFields(con, c2, NINE, nine(f2, 20));
        assertFields(con, c3, NINE, new long[9]);

        DynamicObject[] loaded = TestRows.all(con);
        // setContractField fills the loaded objects in memory: c1 gets employee 1's file and c3
        // gets curjob 25, which is employee 2's job (20 + 5).
        ISyncPersonInfoService.getInstance().setContractField(loaded);
        assertEquals(f1, loaded[0].getLong("ermanfile_id"));
        assertEquals(25L, loaded[2].getLong("curjob_id"));
        // The stored rows stay zero, so setContractField does not save anything.
        assertFields(con, c1, NINE, new long[9]);
        assertFields(con, c3, NINE, new long[9]);
    }
}
