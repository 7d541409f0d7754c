/*
 * Drives the contract history model on the in-memory store. It saves incoming bills as contract
 * versions, invalidates an employee's contracts on departure, saves edited versions and rolls an
 * invalidation back. contract saves a current, valid row whose person id is the employee id plus
 * 100. seedDeparture builds one employee's contracts, warnings, change records and labour relation
 * record, which the invalidation and rollback tests share. Tests read current rows through
 * loadSingle and version rows through rows.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import static kd.hr.hlcm.TestRows.all;
import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.row;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;

class ContractHisModelTest {

    private static final String C = "hlcm_contractsource";
    private static final IContractHisModel MODEL = IContractHisModel.getInstance();

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    /**
     * more holds extra field and value pairs set after the defaults, so they can override any of
     * them; the row is saved before it is returned.
     */
    static DynamicObject contract(long id, long emp, String status, int start, int end, String protocol, Object... more) {
        DynamicObject c = row(C, "id", id, "boid", id, "iscurrentversion", "1", "datastatus", "1", "postype", 1010L,
                "protocoltype", protocol, "employee", emp, "person", emp + 100, "startdate", day(start), "enddate",
                day(end), "bsed", day(start), "contractstatus", status, "signstatus", "3");
        for (int i = 0; i < more.length; i += 2) {
            c.set((String) more[i], more[i + 1]);
        }
        return new HRBaseServiceHelper(C).saveOne(c);
    }

    static DynamicObject current(long id) {
        return new HRBaseServiceHelper(C).loadSingle(id);
    }

    /**
     * Both sides go through String.valueOf, so a Long, Boolean or String field matches the same
     * literal, for example iscurrentversion against "1".
     */
    static List<DynamicObject> rows(String entity, String key, Object value) {
        return Arrays.stream(all(entity)).filter(r -> String.valueOf(r.get(key)).equals(String.valueOf(value)))
                .collect(Collectors.toList());
    }

    /** Employee 1 (person 101): in-effect contract 11 ending on day 10, in-effect YG 12, pending 13, FS 14. */
    static void seedDeparture() {
        contract(11L, 1L, "2", -100, 10, "1", "islatest", true);
        contract(12L, 1L, "2", -50, 200, "2");
        contract(13L, 1L, "1", 20, 400, "1");
        contract(14L, 1L, "2", -10, 100, "3");
        // Warnings for persons 101 and 102; only 101 belongs to employee 1, so invalidating
        // employee 1 should delete only the first.
        save("hlcm_prewarn", "person", 101L);
        save("hlcm_prewarn", "person", 102L);
        // Two change records for employee 1; the invalid log is expected to point at the second
        // one saved.
        save("hpfs_chgrecord", "employee", 1L);
        save("hpfs_chgrecord", "employee", 1L);
        save("hrpi_laborrelrecord", "employee", 1L);
    }

    @Test
    void hisVersionChangeStoresOneContractPerBillAndFlagsOnlyTheNewest() {
        // With no bills, nothing is stored.
        MODEL.hisVersionChange();
        assertEquals(0, all(C).length);

        contract(11L, 1L, "2", -300, -20, "1", "islatest", true);
        // Both bills share employee, labour type, protocol "1" and end date; they differ in start
        // date and number.
        Object[] common = {"employee", 1L, "postype", 1010L, "protocoltype", "1", "enddate", day(300)};
        DynamicObject older = row("hlcm_contractapplybase", common);
        // The preset id 5 is not reused as the contract id, as checked below.
        older.set("id", 5L);
        older.set("startdate", day(-5));
        older.set("contractnumber", "N1");
        DynamicObject newer = row("hlcm_contractapplybase", common);
        newer.set("startdate", day(5));
        newer.set("contractnumber", "N2");
        MODEL.hisVersionChange(older, newer);

        // Three current rows: contract 11 plus one per bill.
        List<DynamicObject> current = rows(C, "iscurrentversion", "1");
        assertEquals(3, current.size());
        DynamicObject n1 = rows(C, "number", "N1").stream().filter(r -> r.getString("iscurrentversion").equals("1"))
                .findFirst().get();
        assertNotEquals(5L, n1.getLong("id"));
        // N1, starting on day -5, is saved in effect ("2") with signstatus "1" and bsed equal to
        // its start date, while N2, starting on day 5, is pending ("1").
        assertEquals("2", n1.getString("contractstatus"));
        assertEquals("1", n1.getString("signstatus"));
        assertEquals(day(-5), n1.getDate("bsed"));
        // Only N2, the latest start, carries islatest, so contract 11 lost its flag.
        assertEquals(List.of("N2"), current.stream().filter(r -> r.getBoolean("islatest"))
                .map(r -> r.getString("number")).collect(Collectors.toList()));
        assertEquals("1", rows(C, "number", "N2").get(0).getString("contractstatus"));
        assertEquals(3, rows(C, "iscurrentversion", "0").size());
    }

    @Test
    void invalidContractEndsInEffectDiscardsPendingAndLogsTheEvent() {
        seedDeparture();
        // Employee 2 has an in-effect contract and no warning, change record or relation record;
        // the two-argument overload uses it below.
        contract(21L, 2L, "2", -100, 300, "1");
        // Arguments are person, employee, change record id (none here), leaving date and reason;
        // the empty reason is logged as "0".
        MODEL.invalidContract(101L, 1L, null, day(10), "");

        DynamicObject con = current(11L);
        assertEquals("3", con.getString("contractstatus"));
        // bsed becomes the day after the leaving date, and actualenddate the leaving date itself.
        assertEquals(day(11), con.getDate("bsed"));
        assertEquals(day(10), con.getDate("actualenddate"));
        // The labour contract gets signstatus "5" and the contract cancel reason.
        assertEquals("5", con.getString("signstatus"));
        assertEquals("员工已离职合同失效", con.getString("cancelreason"));
        DynamicObject yg = current(12L);
        // The YG agreement stays in effect but gets signstatus "4" and the agreement cancel
        // reason.
        assertEquals("4", yg.getString("signstatus"));
        assertEquals("员工已离职协议失效", yg.getString("cancelreason"));
        // Pending contract 13 becomes no effect and DISCARD_SIGNED ("6").
        assertEquals("3", current(13L).getString("contractstatus"));
        assertEquals("6", current(13L).getString("signstatus"));
        // The FS agreement is left in effect.
        assertEquals("2", current(14L).getString("contractstatus"));
        assertEquals(3, rows(C, "iscurrentversion", "0").size());
        assertEquals(List.of(102L), Arrays.stream(all("hlcm_prewarn")).map(r -> r.getLong("person"))
                .collect(Collectors.toList()));
        DynamicObject[] logs = all("hlcm_invalidlog");
        assertEquals(1, logs.length);
        // With no change record passed, the log gets a generated event id and the employee's
        // second change record.
        assertNotEquals(0L, logs[0].getLong("event"));
        assertEquals(all("hpfs_chgrecord")[1].getLong("id"), logs[0].getLong("chgrecord"));
        assertEquals(1L, logs[0].getLong("employee"));
        assertEquals("0", logs[0].getString("invalidreason"));

        // The two-argument overload takes person and leaving date: person 102, leaving on day -1,
        // gets bsed day 0 and loses its warning, and no invalid log is added.
        MODEL.invalidContract(102L, day(-1));
        assertEquals("3", current(21L).getString("contractstatus"));
        assertEquals(day(0), current(21L).getDate("bsed"));
        assertEquals(1, all("hlcm_invalidlog").length);
        assertEquals(0, all("hlcm_prewarn").length);
    }

    @Test
    void hisVersionSaveSetsStatusesFillsTemplatesAndRefreshesFlags() {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(row("entryentity", "contracttemplate", 31L, "texthis", 32L));
        // Contract 11 starts on day -10 with a template entry (template 31, history text 32); the
        // loaded copy then has both cleared.
        contract(11L, 1L, "1", -10, 100, "1", "islatest", true, "entryentity", entries);
        contract(12L, 1L, "2", 5, 100, "1");
        contract(13L, 1L, "2", -100, 100, "1", "actualenddate", day(-1));
        DynamicObject started = current(11L);
        started.getDynamicObjectCollection("entryentity").get(0).set("contracttemplate", null);
        started.getDynamicObjectCollection("entryentity").get(0).set("texthis", 0L);

        // Code "200" reports success.
        assertEquals("200", MODEL.hisVersionSave(started, current(12L), current(13L)).getCode());
        DynamicObject saved = current(11L);
        // Stored as pending but already started, 11 is saved in effect; 12, starting on day 5, as
        // pending; 13, whose actual end date has passed, as no effect.
        assertEquals("2", saved.getString("contractstatus"));
        DynamicObject entry = saved.getDynamicObjectCollection("entryentity").get(0);
        // The cleared template and text are filled again from the stored entry.
        assertEquals(31L, entry.getLong("contracttemplate_id"));
        assertEquals(32L, entry.getLong("texthis_id"));
        assertEquals("1", current(12L).getString("contractstatus"));
        assertEquals("3", current(13L).getString("contractstatus"));
        // The flag moves to 12, the latest start.
        assertTrue(current(12L).getBoolean("islatest") && !saved.getBoolean("islatest"));

        // Calling with no records gives null.
        assertNull(MODEL.hisVersionSave());
        DynamicObject noBsed = current(12L);
        noBsed.set("bsed", null);
        // A record without bsed fails with a non-200 code instead of throwing.
        assertNotEquals("200", MODEL.hisVersionSave(noBsed).getCode());
    }

    @Test
    void rollbackByChangeRecordRestoresContractsAndRevokesLaterEvents() {
        seedDeparture();
        // Invalidation under change record 77 with reason "2".
        MODEL.invalidContract(101L, 1L, 77L, day(10), "2");
        DynamicObject later = current(12L);
        // A version of contract 12 saved after the invalidation; the rollback is expected to
        // remove it.
        later.set("remark", "later");
        MODEL.hisVersionSave(later);
        // A change record with nothing to roll back is refused.
        assertThrows(KDBizException.class, () -> MODEL.rollbackContract(78L));

        MODEL.rollbackContract(77L);
        DynamicObject con = current(11L);
        // Contract 11 returns to in effect and signed, with no actual end date, and the later
        // remark version is gone.
        assertEquals("2", con.getString("contractstatus"));
        assertEquals("3", con.getString("signstatus"));
        assertNull(con.getDate("actualenddate"));
        assertTrue(rows(C, "remark", "later").isEmpty());
        assertEquals("1", current(13L).getString("contractstatus"));
        // Pending 13 is restored and takes the islatest flag from 11.
        assertTrue(current(13L).getBoolean("islatest") && !con.getBoolean("islatest"));
        DynamicObject[] records = all("hrpi_laborrelrecord");
        // The single labour relation record ends up pointing at contract 13 with status "1".
        assertEquals(1, records.length);
        assertEquals(13L, records[0].getLong("contract"));
        assertEquals("1", records[0].getString("contractstatus"));
    }

    @Test
    void rollbackByEventRestoresTheEmployeesContracts() {
        seedDeparture();
        MODEL.invalidContract(101L, 1L, 77L, day(10), "2");
        // An unknown event id is refused.
        assertThrows(KDBizException.class, () -> MODEL.rollbackContract(999L, 1L));
        // The event id is read from the log that the invalidation wrote.
        MODEL.rollbackContract(all("hlcm_invalidlog")[0].getLong("event"), 1L);
        assertEquals("2", current(11L).getString("contractstatus"));
        assertEquals("1", current(13L).getString("contractstatus"));
        assertEquals(13L, all("hrpi_laborrelrecord")[0].getLong("contract"));
    }
}
