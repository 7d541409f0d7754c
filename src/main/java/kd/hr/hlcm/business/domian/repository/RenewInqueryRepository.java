/*
 * Singleton data-access wrapper over hlcm_renewinquery, with every call going through one static
 * helper. It creates blank records, saves arrays of records, loads records by one id or by
 * several, and lists the employees that still have an inquiry whose business status is not
 * FINISHED.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.RenewInqueryStatusEnum;

public class RenewInqueryRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_renewinquery");

    private static final RenewInqueryRepository REPOSITORY = new RenewInqueryRepository();

    private RenewInqueryRepository() {
    }

    public static RenewInqueryRepository getInstance() {
        return REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject(){
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Matches on the employee field and excludes only the FINISHED status code, so every other
     * status counts as open.
     */
    public List<Long> queryByEmpIdAndStatus(List<Long> employeeIds) {

        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        QFilter statusFilter = new QFilter("businessstatus", "!=", RenewInqueryStatusEnum.FINISHED.getCode());

        DynamicObject[] dynamicObjects = SERVICE_HELPER.query("employee", new QFilter[]{qFilter, statusFilter});

        // distinct ensures that an employee with several open inquiries is returned once, in
        // first-seen order.
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee_id")).distinct().collect(Collectors.toList());
    }

    public DynamicObject[] saveInqueryData(DynamicObject[] dys){
        // The helper's save result is cast to a DynamicObject array and returned to the caller.
        return (DynamicObject[]) SERVICE_HELPER.save(dys);
    }

    /**
     * The id arrives as a String and is passed straight to loadSingle, which loads one full
     * record.
     */
    public DynamicObject queryById(String id) {
        return SERVICE_HELPER.loadSingle(id);
    }

    public DynamicObject[] queryByIds(Object[] ids) {
        return SERVICE_HELPER.loadDynamicObjectArray(ids);
    }

}
