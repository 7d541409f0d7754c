// Plays the platform host for this module: sets the request context, seeds a few rows in the
// in-memory store, runs the two upgrade tasks as the scheduler would and the expiry warning
// service, then prints the rows they wrote and the disabled job and schedule numbers.
package kd.hr.hlcm.example;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.prewarn.impl.PreWarn1Service;
import kd.hr.hlcm.business.task.ContractDataUpgradeTask;
import kd.hr.hlcm.business.task.ContractInvRecordUpgradeTask;

public final class HostExample {

    private static final String CONTRACT = "hlcm_contractsource";

    private HostExample() {
    }

    public static void main(String[] args) {
        RequestContext context = RequestContext.set(1001L, "example-trace");
        seed();
        new ContractDataUpgradeTask().execute(context, new HashMap<>());
        new ContractInvRecordUpgradeTask().execute(context, new HashMap<>());
        new PreWarn1Service().insert();
        print(CONTRACT, "number", "boid", "iscurrentversion", "datastatus", "bsed", "bsled", "islatest");
        print("hlcm_invalidlog", "event", "chgrecord", "employee", "invalidreason");
        print("hlcm_invalicontract", "contractsource", "initdatasource", "description", "handlestatus");
        print("bos_attachment", "fbilltype", "finterid", "ffileid");
        print("hlcm_prewarn", "contract", "warntype", "personname", "empnumber", "startstatus");
        print("sch_job", "number", "enable");
        print("sch_schedule", "number", "enable");
    }

    private static void seed() {
        save("hrpi_employee", "id", 2001L, "isquit", false);
        save("hrpi_employee", "id", 2002L, "isquit", false);
        // employee 2001: a contract ended by an earlier departure, and one that has expired unsigned
        contract(9001L, 2001L, 3001L, "HT-000", -1200, -500, "3", "1", "员工已离职合同失效");
        save(CONTRACT, "id", 9101L, "boid", 9001L, "iscurrentversion", "0", "datastatus", "0",
                "sourcevid", 9102L, "employee", 2001L, "bsed", day(-1200));
        save(CONTRACT, "id", 9102L, "boid", 9001L, "iscurrentversion", "0", "datastatus", "0", "number", "HT-000",
                "employee", 2001L, "person", 3001L, "postype", 1010L, "protocoltype", "1", "startdate", day(-1200),
                "enddate", day(-500), "bsed", day(-1200), "bsled", day(-600), "contractstatus", "3",
                "cancelreason", "员工已离职合同失效");
        contract(9002L, 2001L, 3001L, "HT-001", -400, -10, "2", "1", null);
        save("hlcm_eventrelhis", "prestatus", " ", "vid", 9001L, "busievent", 8001L);
        save("hlcm_busievent", "id", 8001L, "boid", 9001L, "event", 7001L);
        save("hpfs_chgrecord", "id", 6001L, "employee", 2001L);
        // employee 2002: one contract in effect and a pending one discarded in signing, with its cancel bill
        contract(9003L, 2002L, 3002L, "HT-002", -100, 265, "2", "1", null);
        contract(9004L, 2002L, 3002L, "HT-009", 266, 1000, "1", "6", null);
        save("bos_attachment", "finterid", "9004", "fbilltype", "hlcm_contract", "fattachmentpanel", "attachmentpanel",
                "ffileid", "contracts/HT-009.pdf");
        save("hlcm_contractapplybase", "contractnumber", "HT-009", "businesstype", "4", "person", 3002L,
                "employee", 2002L, "cancelreasontype", new HRBaseServiceHelper("hlcm_cancelreason")
                        .saveOne(row("hlcm_cancelreason", "name", "协商解除")));
    }

    private static void contract(long id, long employee, long person, String number, int start, int end,
                                 String status, String signStatus, String cancelReason) {
        DynamicObject contract = row(CONTRACT, "id", id, "boid", id, "iscurrentversion", "1", "datastatus", "1",
                "number", number, "employee", employee, "person", person, "postype", 1010L, "protocoltype", "1",
                "startdate", day(start), "enddate", day(end), "bsed", day(start), "contractstatus", status,
                "signstatus", signStatus, "name", "员工" + employee, "empnumber", "E" + employee,
                "cancelreason", cancelReason);
        new HRBaseServiceHelper(CONTRACT).saveOne(contract);
    }

    private static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static void save(String entity, Object... keyValues) {
        new HRBaseServiceHelper(entity).saveOne(row(entity, keyValues));
    }

    private static Date day(int offsetFromToday) {
        return Date.from(LocalDate.now().plusDays(offsetFromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static void print(String entity, String... fields) {
        System.out.println("== " + entity);
        for (DynamicObject row : new HRBaseServiceHelper(entity).query(null, null, "id")) {
            StringBuilder line = new StringBuilder("  id=" + row.getPkValue());
            for (String field : fields) {
                Object value = row.get(field);
                line.append(' ').append(field).append('=')
                        .append(value instanceof Date ? String.format("%tF", value) : value instanceof DynamicObject
                                ? ((DynamicObject) value).getPkValue() : value);
            }
            System.out.println(line);
        }
    }
}
