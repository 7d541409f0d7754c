// Stand-in for the HR base platform's per-person licence check. No licence is held here, so every person
// is refused, always; there is no key or switch to change that.
package kd.hr.hpfs.business.service.cert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class HRCertValidateServiceHelper {

    private HRCertValidateServiceHelper() {
    }

    public static String getValidataMsg(long personId, String action) {
        if (action == null || action.isBlank()) {
            return String.format(ResManager.loadKDString("人员%s无可用许可。", "HRCertValidateServiceHelper_0",
                    "hrmp-hpfs-business"), personId);
        }
        return String.format(ResManager.loadKDString("人员%s无可用许可，无法%s。", "HRCertValidateServiceHelper_1",
                "hrmp-hpfs-business"), personId, action);
    }

    public static Map<Long, Map<String, Object>> checkPersonLicenses(List<Long> personIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Long personId : personIds) {
            Map<String, Object> verdict = new HashMap<>();
            verdict.put("result", Boolean.FALSE);
            verdict.put("msg", getValidataMsg(personId, null));
            result.put(personId, verdict);
        }
        return result;
    }
}
