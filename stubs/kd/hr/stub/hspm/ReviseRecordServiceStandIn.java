// Stand-in for the hspm application's IReviseRecordService, on rows of "hspm_reviserecord" (revise records)
// with the reference employee. A call naming an id without a revise record fails: {success: false, message}.
package kd.hr.stub.hspm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReviseRecordServiceStandIn {

    // {success: true, data: {reviseBoList: [{id, employee, entity} per record, by id]}}; employee is null when unset.
    public Map<String, Object> queryAndCompareReviseLog(String entity, List<Long> ids) {
        List<Map<String, Object>> reviseBoList = new ArrayList<>();
        DynamicObject[] records = new HRBaseServiceHelper("hspm_reviserecord").query("id,employee",
                new QFilter[]{new QFilter("id", "in", ids)}, "id");
        for (DynamicObject record : records) {
            Map<String, Object> bo = new HashMap<>();
            long employee = record.getLong("employee_id");
            bo.put("id", record.getLong("id"));
            bo.put("employee", employee == 0L ? null : employee);
            bo.put("entity", entity);
            reviseBoList.add(bo);
        }
        if (records.length < new HashSet<>(ids).size()) {
            Map<String, Object> failure = new HashMap<>();
            failure.put("success", Boolean.FALSE);
            failure.put("message", "revise record not found: " + ids);
            return failure;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("reviseBoList", reviseBoList);
        Map<String, Object> response = new HashMap<>();
        response.put("success", Boolean.TRUE);
        response.put("data", data);
        return response;
    }
}
