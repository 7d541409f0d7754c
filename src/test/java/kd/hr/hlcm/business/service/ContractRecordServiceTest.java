/*
 * Tests ContractRecordService, which creates invalidation records from a cancel or stop bill and
 * finishes invalidating a contract. contract() saves a current contract for person 30, together
 * with one attachment whose bill type depends on the protocol type. adjusted() builds a contract
 * (id 8) that replaced an older one (boid 5) and has two warnings, then returns an invalidation
 * record pointing at contract 8. afterInvalidate is checked both with the record's SMS and restore
 * flags set and with them cleared.
 */
package kd.hr.hlcm.business.service;

import static kd.hr.hlcm.TestRows.all;
import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.TestRows;

class ContractRecordServiceTest {

    /**
     * Contract-source entity.
     */
    private static final String C = "hlcm_contractsource";
    /**
     * Entity that holds the invalidation records.
     */
    private static final String REC = "hlcm_invalicontract";
    /**
     * Attachment entity, keyed by finterid and fbilltype.
     */
    private static final String ATT = "bos_attachment";

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    private static void contract(long id, String protocolType, String status, String signStatus) {
        save(C, "id", id, "boid", id, "iscurrentversion", "1", "datastatus", "1", "person", 30L, "employee", 20L,
                "postype", 1010L, "protocoltype", protocolType, "contractstatus", status, "signstatus", signStatus,
                "startdate", day(10), "bsed", day(10));
        // Protocol type "2" files its attachment under hlcm_contractfileemp and every other type
        // under hlcm_contract, and ffileid is "f" plus the contract id, so a copied attachment can
        // be traced to its contract.
        save(ATT, "finterid", String.valueOf(id), "fbilltype", "2".equals(protocolType) ? "hlcm_contractfileemp"
                : "hlcm_contract", "fattachmentpanel", "attachmentpanel", "ffileid", "f" + id);
    }

    @Test
    void genContractRecordMakesOneRecordPerPendingContractOfCancelOrStopBills() {
        // Contracts 1 (protocol "1", sign "6") and 2 (protocol "2", sign "1") get records;
        // contract 3 (protocol "3") and contract 4 (status "2") do not.
        contract(1L, "1", "1", "6");
        contract(2L, "2", "1", "1");
        contract(3L, "3", "1", "6");
        contract(4L, "1", "2", "6");
        DynamicObject reason = save("hlcm_cancelreason", "name", "R");
        DynamicObject bill = save("hlcm_contractapplybase", "businesstype", "4", "person", 30L, "cancelreasontype", reason);
        ContractRecordService.getInstance().genContractRecord(bill, false);
        DynamicObject[] records = all(REC);
        assertEquals(2, records.length);
        for (DynamicObject record : records) {
            assertEquals(reason.getPkValue(), record.getLong("invalidatereason"));
            assertEquals("R", record.getString("description"));
            assertEquals("1", record.getString("initdatasource"));
            assertEquals("1", record.getString("handlestatus"));
            assertTrue(record.getBoolean("isrecover") && !record.getBoolean("iselesign"));
            // The creator comes from the request context of TestRows.
            assertEquals(7L, record.getLong("creator"));
            // Each record must have exactly one attachment copied under its own id, whichever bill
            // type the source attachment had.
            DynamicObject[] copied = Arrays.stream(all(ATT)).filter(a -> REC.equals(a.getString("fbilltype"))
                    && record.getString("id").equals(a.getString("finterid"))).toArray(DynamicObject[]::new);
            assertEquals(1, copied.length);
            assertEquals("f" + record.getLong("contractsource"), copied[0].getString("ffileid"));
        }
        assertEquals(Arrays.asList(1L, 2L), Arrays.stream(records).map(r -> r.getLong("contractsource")).sorted().toList());

        // With the flag set, a single extra record is made, and only for contract 1.
        ContractRecordService.getInstance().genContractRecord(bill, true);
        assertEquals(1L, all(REC)[2].getLong("contractsource"));
        assertEquals(3, all(REC).length);
        // Business type "1" produces no record.
        bill.set("businesstype", "1");
        ContractRecordService.getInstance().genContractRecord(bill, false);
        assertEquals(3, all(REC).length);
    }

    private static DynamicObject adjusted(boolean flags) {
        // Contract 5 is the current version, with sign status "7", and row 6 is its non-current
        // version with sign status "1" and contract status "2".
        save(C, "id", 5L, "boid", 5L, "iscurrentversion", "1", "datastatus", "1", "employee", 20L, "person", 30L,
                "postype", 1010L, "protocoltype", "1", "signstatus", "7", "startdate", day(-400), "bsed", day(-400));
        save(C, "id", 6L, "boid", 5L, "iscurrentversion", "0", "datastatus", "1", "employee", 20L, "person", 30L,
                "postype", 1010L, "protocoltype", "1", "signstatus", "1", "startdate", day(-400), "bsed", day(-400),
                "contractstatus", "2");
        // Contract 8 is the contract being invalidated; it points back to contract 5 and is
        // currently flagged latest.
        save(C, "id", 8L, "boid", 8L, "iscurrentversion", "1", "datastatus", "1", "employee", 20L, "person", 30L,
                "postype", 1010L, "protocoltype", "1", "signstatus", "1", "startdate", day(10), "bsed", day(10),
                "contractstatus", "1", "oldcontract", 5L, "islatest", true, "actualenddate", day(20));
        // The warning for contract 8 should be deleted, while the one for contract 9 (person 31)
        // must survive.
        save("hlcm_prewarn", "person", 30L, "protocoltype", "1", "contract", 8L);
        save("hlcm_prewarn", "person", 31L, "protocoltype", "1", "contract", 9L);
        // flags sets iselesign and isrecover together, and template 77 is expected on the SMS
        // record.
        return save(REC, "contractsource", 8L, "iselesign", flags, "isrecover", flags, "contracttemplate", 77L);
    }

    @Test
    void afterInvalidateDiscardsTheContractAndRestoresTheOldOne() {
        DynamicObject record = adjusted(true);
        ContractRecordService.getInstance().afterInvalidate(record, 8L);

        // One SMS record is written for contract 8, using the record's template.
        DynamicObject sms = all("hrcs_smsrecord")[0];
        assertEquals(8L, sms.getLong("contract"));
        assertEquals(77L, sms.getLong("template"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(C);
        DynamicObject discarded = helper.loadSingle(8L);
        // The discarded contract gets contract status "3" and sign status "6", bsed today, no
        // actual end date, and loses its latest flag.
        assertEquals("3", discarded.getString("contractstatus"));
        assertEquals("6", discarded.getString("signstatus"));
        assertEquals(day(0), discarded.getDate("bsed"));
        assertNull(discarded.getDate("actualenddate"));
        assertFalse(discarded.getBoolean("islatest"));
        DynamicObject[] warns = all("hlcm_prewarn");
        assertEquals(1, warns.length);
        assertEquals(31L, warns[0].getLong("person"));
        // Contract 5 takes the sign status "1" of its version row 6 and becomes the current,
        // latest version from today.
        DynamicObject restored = helper.loadSingle(5L);
        assertEquals("1", restored.getString("signstatus"));
        assertEquals("1", restored.getString("iscurrentversion"));
        assertEquals(day(0), restored.getDate("bsed"));
        assertTrue(restored.getBoolean("islatest"));
        // queryByContractId finds the invalidation record again through its contractsource.
        assertEquals(record.getPkValue(), ContractRecordService.getInstance().queryByContractId(8L).getPkValue());
    }

    @Test
    void afterInvalidateSendsNoSmsAndRestoresNothingUnlessTheRecordAsks() {
        ContractRecordService.getInstance().afterInvalidate(adjusted(false), 8L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(C);
        assertEquals(0, all("hrcs_smsrecord").length);
        // Contract 8 is discarded even without the flags, but no SMS is sent and contract 5 keeps
        // sign status "7".
        assertEquals("6", helper.loadSingle(8L).getString("signstatus"));
        assertEquals("7", helper.loadSingle(5L).getString("signstatus"));
    }
}
