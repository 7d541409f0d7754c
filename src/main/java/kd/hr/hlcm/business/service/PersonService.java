/*
 * Employee facts the contract services need.
 * On the job: the employee's hrpi_employee row exists and its boolean isquit is false (absent reads
 * false).
 * Labour relation record: one hrpi_laborrelrecord row per employee (field employee); it gets the
 * employee's latest given contract (latest startdate, then highest id) in the fields contract
 * (the contract's boid, else its id), startdate, enddate and contractstatus.
 */
package kd.hr.hlcm.business.service;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonService {

    private static final Log LOGGER = LogFactory.getLog(PersonService.class);

    private static final Comparator<DynamicObject> LATEST = Comparator
            .comparing((DynamicObject dy) -> dy.getDate("startdate"), Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
            .thenComparingLong(dy -> dy.getLong("id"));

    private static final PersonService INSTANCE = new PersonService();

    private PersonService() {
    }

    public static PersonService getInstance() {
        return INSTANCE;
    }

    /**
     * The given ids, each once and in the given order, whose employee is on the job.
     */
    public Long[] getOnJobEmployeeIds(List<Long> employeeIds) {
        Set<Long> ids = new LinkedHashSet<>(employeeIds);
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee")
                .query("id,isquit", new QFilter[]{new QFilter("id", "in", ids)});
        Set<Long> onJob = new HashSet<>();
        for (DynamicObject employee : employees) {
            if (!employee.getBoolean("isquit")) {
                onJob.add(employee.getLong("id"));
            }
        }
        ids.retainAll(onJob);
        return ids.toArray(new Long[0]);
    }

    public void updateLaborRelRecord(DynamicObject[] contracts) {
        Map<Long, DynamicObject> latestByEmployee = new LinkedHashMap<>();
        for (DynamicObject contract : contracts) {
            latestByEmployee.merge(contract.getLong("employee_id"), contract,
                    (old, cur) -> LATEST.compare(cur, old) > 0 ? cur : old);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_laborrelrecord");
        DynamicObject[] records = helper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("employee", "in", latestByEmployee.keySet())});
        for (DynamicObject record : records) {
            DynamicObject contract = latestByEmployee.get(record.getLong("employee_id"));
            long boid = contract.getLong("boid");
            record.set("contract", boid != 0L ? boid : contract.getLong("id"));
            record.set("startdate", contract.getDate("startdate"));
            record.set("enddate", contract.getDate("enddate"));
            record.set("contractstatus", contract.getString("contractstatus"));
        }
        helper.save(records);
        LOGGER.info("PersonService#updateLaborRelRecord saved {} records", records.length);
    }
}
