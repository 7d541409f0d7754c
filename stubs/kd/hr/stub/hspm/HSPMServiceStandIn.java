// Stand-in for the hspm application's IHSPMService, on rows of "hspm_ermanfile" (personnel files) with the
// references employee, company, adminorg, position, stdposition, job, org, affiliateadminorg, empgroup, empposrel,
// empentrel and the boolean isquit. The newest file of an employee is the one with the highest id. getCardFields
// refuses (KDBizException) a list holding a null id, as the remote service rejects invalid arguments.
package kd.hr.stub.hspm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HSPMServiceStandIn {

    private static final String ERMANFILE = "hspm_ermanfile";
    private static final String[] CARD_REFS = {"employee", "company", "adminorg", "position", "stdposition", "job",
            "org", "affiliateadminorg", "empgroup"};

    public List<Map<String, Object>> getCardFields(List<Long> fileIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (fileIds.contains(null)) {
            throw new KDBizException("getCardFields: null file id");
        }
        DynamicObject[] files = new HRBaseServiceHelper(ERMANFILE).query("id",
                new QFilter[]{new QFilter("id", "in", fileIds)}, "id");
        for (DynamicObject file : files) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", file.getLong("id"));
            for (String ref : CARD_REFS) {
                card.put(ref + "_id", file.getLong(ref + "_id"));
            }
            result.add(card);
        }
        return result;
    }

    public Map<Long, Long> getErmanFileIdByEmployeeId(List<Long> employeeIds, Boolean needQuit) {
        Map<Long, Long> result = new HashMap<>();
        DynamicObject[] files = new HRBaseServiceHelper(ERMANFILE).query("id,employee,isquit",
                new QFilter[]{new QFilter("employee", "in", employeeIds)}, "id desc");
        for (DynamicObject file : files) {
            if (file.getBoolean("isquit") && !Boolean.TRUE.equals(needQuit)) {
                continue;
            }
            result.putIfAbsent(file.getLong("employee_id"), file.getLong("id"));
        }
        return result;
    }

    // One map {employee, empposrel, ermanfile} per param whose newest matching file exists; the others are left out.
    public List<Map<String, Object>> getAllErmanFileIdByEmporgRel(List<Map<String, Object>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ERMANFILE);
        for (Map<String, Object> param : params) {
            Object employee = param.get("employee");
            Object empposrel = param.get("empposrel");
            DynamicObject[] files = helper.query("id", new QFilter[]{new QFilter("employee", "=", employee),
                    new QFilter("empposrel", "=", empposrel)}, "id desc", 1);
            if (files.length > 0) {
                Map<String, Object> row = new HashMap<>();
                row.put("employee", employee);
                row.put("empposrel", empposrel);
                row.put("ermanfile", files[0].getLong("id"));
                result.add(row);
            }
        }
        return result;
    }
}
