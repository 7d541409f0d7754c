/*
 * Exercises the apply, renew-inquiry and invalid-log repositories against rows in the in-memory
 * store, which reset empties before each test. Each test saves rows through HRBaseServiceHelper or
 * through the repository's own empty objects. It then checks which ids or rows the queries return
 * and in what order.
 */
package kd.hr.hlcm.business.domian.repository;

import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.RenewInqueryStatusEnum;

class RepositoryTest {

    private static final String APPLY = "hlcm_contractapplybase";

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    /**
     * Person and employee get the same id, so one set of rows feeds both the person and the
     * employee signing queries.
     */
    private static void apply(long id, String handleStatus) {
        save(APPLY, "person", id, "employee", id, "handlestatus", handleStatus);
    }

    @Test
    void cascadePutsEachPersonAndEmployeeInTheFirstMatchingBucket() {
        apply(2L, "1");
        apply(2L, "2");
        apply(3L, "2");
        apply(4L, "3");
        apply(4L, "3");
        apply(5L, "4");
        // Expected buckets by id: 1 has no apply row; 2 has a "1" row and lands only in the second
        // bucket though it also has a "2"; 3 has only "2"; 4's two "3" rows give one entry; 5 has
        // "4".
        List<List<Long>> expected = Arrays.asList(Collections.singletonList(1L), Collections.singletonList(2L),
                Collections.singletonList(3L), Collections.singletonList(4L), Collections.singletonList(5L));
        Object[] ids = {1L, 2L, 3L, 4L, 5L};
        assertEquals(expected, ContractApplyRepository.getInstance().getPersonsWhereInSigning(ids));
        assertEquals(expected, ContractApplyRepository.getInstance().getEmployeeWhereInSigning(ids));
    }

    @Test
    void applyQueriesFindOpenBillsContractNumbersAndPersons() {
        save(APPLY, "employee", 1L, "protocoltype", "1", "billstatus", "A");
        save(APPLY, "employee", 1L, "protocoltype", "2", "billstatus", "B");
        save(APPLY, "employee", 2L, "protocoltype", "1", "billstatus", BillStatusEnum.STATUS_PASS.getCode());
        save(APPLY, "employee", 3L, "protocoltype", "3", "billstatus", "A");
        // Only employee 1 comes back, and only once despite two open bills: employee 2's only bill
        // has passed ("C"), and employee 3's open bill is of protocol type "3".
        assertEquals(Collections.singletonList(1L), ContractApplyRepository.getInstance().queryExistBill(Arrays.asList(1L, 2L, 3L)));

        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(TestRows.row("entryentity", "contractno", "C-1"));
        entries.add(TestRows.row("entryentity", "contractno", "C-2"));
        DynamicObject bill = save(APPLY, "person", 9L, "entryentity", entries);
        // The contract number sits on an entry row, yet the query returns the parent bill; a
        // number no entry carries gives null.
        assertEquals(bill.getPkValue(), ContractApplyRepository.getInstance().queryByContractNo("C-2").getPkValue());
        assertNull(ContractApplyRepository.getInstance().queryByContractNo("C-3"));

        // One row per apply id carrying the person reference, read through the person.id path.
        DynamicObject[] persons = ContractApplyRepository.getInstance().getPersonIdsDataByApplyIds(new Object[]{bill.getPkValue()});
        assertEquals(9L, persons[0].getLong("person.id"));
        assertEquals(1, persons.length);
    }

    @Test
    void renewInquiriesListOpenEmployeesAndLoadById() {
        RenewInqueryRepository repository = RenewInqueryRepository.getInstance();
        DynamicObject open = repository.generateEmptyDynamicObject();
        open.set("employee", 1L);
        open.set("businessstatus", "1");
        DynamicObject finished = repository.generateEmptyDynamicObject();
        finished.set("employee", 2L);
        finished.set("businessstatus", RenewInqueryStatusEnum.FINISHED.getCode());
        // The third object is a plain row of another entity. The saved array lines up with the
        // input, which is how saved[1] is the finished inquiry.
        DynamicObject[] saved = repository.saveInqueryData(new DynamicObject[]{open, finished, TestRows.row("x", "employee", 1L)});

        // Only employee 1 is listed, since employee 2's only inquiry is FINISHED ("3").
        assertEquals(Collections.singletonList(1L), repository.queryByEmpIdAndStatus(Arrays.asList(1L, 2L)));
        assertEquals(2L, repository.queryById(saved[1].getString("id")).getLong("employee"));
        assertEquals(2, repository.queryByIds(new Object[]{saved[0].getPkValue(), saved[1].getPkValue()}).length);
    }

    @Test
    void invalidLogsOfAChangeRecordComeNewestFirst() {
        InvalidLogRepository repository = InvalidLogRepository.getInstance();
        // Offsets -3, -1, -2 give events 3, 1, 2 with createtime that many days back, so the logs
        // are saved out of date order.
        for (int offset : new int[]{-3, -1, -2}) {
            DynamicObject log = repository.generateEmptyDynamicObject();
            log.set("chgrecord", 50L);
            log.set("event", (long) -offset);
            log.set("createtime", day(offset));
            repository.save(log);
        }
        save("hlcm_invalidlog", "chgrecord", 51L, "event", 9L, "createtime", day(0));

        List<Long> events = Arrays.stream(repository.query("event", 50L)).map(log -> log.getLong("event"))
                .collect(Collectors.toList());
        // Record 50's logs come back newest createtime first, giving events 1, 2, 3; the record-51
        // log is left out.
        assertEquals(Arrays.asList(1L, 2L, 3L), events);
        // The QFilter overload takes any filters instead of a change record id; here it selects
        // the single record-51 log.
        assertArrayEquals(new long[]{9L}, Arrays.stream(repository.query("event", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("chgrecord", "=", 51L)})).mapToLong(log -> log.getLong("event")).toArray());
    }
}
