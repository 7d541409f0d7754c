/*
 * Tests the expired-contract warning of PreWarn1Service. Each contract() call saves an employee
 * with a quit flag, plus one current contract that ends on a given day and starts 300 days before
 * that. insert() replaces the warning rows of its own type, "1", and leaves rows of type "2" in
 * place. The test runs insert three times: first to check which contracts get a warning, then
 * after the contract's sign status changes, and finally with a delete filter that throws.
 */
package kd.hr.hlcm.business.prewarn.impl;

import static kd.hr.hlcm.TestRows.all;
import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.TestRows;

class PreWarn1ServiceTest {

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    /**
     * Person ids are the employee id plus 100, so employee 1's person is 101, and end = -1 means
     * the contract ended yesterday.
     */
    private static DynamicObject contract(long employee, boolean quit, String status, String signStatus, int end) {
        save("hrpi_employee", "id", employee, "isquit", quit);
        return save("hlcm_contractsource", "iscurrentversion", "1", "datastatus", "1", "employee", employee,
                "person", employee + 100, "postype", 1010L, "protocoltype", "1", "contractstatus", status,
                "signstatus", signStatus, "startdate", day(end - 300), "enddate", day(end), "name", "N" + employee,
                "empnumber", "E" + employee);
    }

    @Test
    void insertWarnsOnlyOnJobEmployeesExpiredContractsAndReplacesTheTypesRows() {
        // Only employee 1 qualifies: employee 2 has quit, employee 3 also has a status-"1"
        // contract that runs 400 more days, and employee 4's contract has sign status "2".
        DynamicObject warned = contract(1L, false, "2", "1", -1);
        contract(2L, true, "2", "1", -1);
        contract(3L, false, "2", "1", -1);
        contract(3L, false, "1", "1", 400);
        contract(4L, false, "2", "2", -1);
        // An apply bill for person 101 in handle status "2" does not stop employee 1's warning.
        save("hlcm_contractapplybase", "person", 101L, "handlestatus", "2");
        // One existing row of each warn type; only the type-"1" row is expected to be replaced.
        save("hlcm_prewarn", "warntype", "1", "contract", 99L);
        save("hlcm_prewarn", "warntype", "2", "contract", 98L);

        new PreWarn1Service().insert();

        DynamicObject[] rows = all("hlcm_prewarn");
        assertEquals(2, rows.length);
        // The kept type-"2" row stays first and the new type-"1" row follows it.
        assertEquals("2", rows[0].getString("warntype"));
        DynamicObject row = rows[1];
        assertEquals(warned.getPkValue(), row.getLong("contract"));
        assertEquals("1", row.getString("warntype"));
        assertEquals("2", row.getString("startstatus"));
        assertEquals("N1", row.getString("personname"));
        assertEquals("E1", row.getString("empnumber"));
        assertEquals(101L, row.getLong("person"));
        assertEquals(1L, row.getLong("employee"));
        assertEquals("1", row.getString("protocoltype"));

        // Sign status "6" takes the contract out of scope, so this run deletes the old type-"1"
        // row and adds none.
        warned.set("signstatus", "6");
        new HRBaseServiceHelper("hlcm_contractsource").saveOne(warned);
        new PreWarn1Service().insert();
        rows = all("hlcm_prewarn");
        assertEquals(1, rows.length);
        assertEquals("2", rows[0].getString("warntype"));

        warned.set("signstatus", "1");
        new HRBaseServiceHelper("hlcm_contractsource").saveOne(warned);
        // Throwing from getDelFilters makes insert fail before any row is written.
        PreWarn1Service failing = new PreWarn1Service() {
            @Override
            protected QFilter[] getDelFilters() {
                throw new IllegalStateException("database error");
            }
        };
        // The exception reaches the caller, and the table still holds only the type-"2" row.
        assertThrows(IllegalStateException.class, failing::insert);
        assertEquals(1, all("hlcm_prewarn").length);
    }
}
