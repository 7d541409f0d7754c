// Stand-in for the HR base platform's change-record helper: employee id -> id of its newest (highest id)
// row of "hpfs_chgrecord" (field employee, a reference).
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChgRecordHelper {

    private ChgRecordHelper() {
    }

    public static Map<Long, Long> getRecordByEmployee(List<Long> employeeIds) {
        Map<Long, Long> result = new HashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper("hpfs_chgrecord").query("id,employee",
                new QFilter[]{new QFilter("employee", "in", employeeIds)}, "id desc");
        for (DynamicObject row : rows) {
            result.putIfAbsent(row.getLong("employee_id"), row.getLong("id"));
        }
        return result;
    }
}
