// Stand-in for the hbpm application's IHBPMService: business object id -> id of its row with iscurrentversion "1"
// in the version tables "hbpm_adminorghis", "hbpm_stdposhis", "hbpm_poshis", "hbpm_jobhis" (fields boid,
// iscurrentversion); the highest id wins when several match.
package kd.hr.stub.hbpm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HBPMServiceStandIn {

    public Map<Long, Long> getAdminOrgHis(List<Long> ids) {
        return currentVersions("hbpm_adminorghis", ids);
    }

    public Map<Long, Long> getStdPosHis(List<Long> ids) {
        return currentVersions("hbpm_stdposhis", ids);
    }

    public Map<Long, Long> getPosHis(List<Long> ids) {
        return currentVersions("hbpm_poshis", ids);
    }

    public Map<Long, Long> getJobHis(List<Long> ids) {
        return currentVersions("hbpm_jobhis", ids);
    }

    private static Map<Long, Long> currentVersions(String entity, List<Long> ids) {
        Map<Long, Long> result = new HashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query("id,boid", new QFilter[]{
                new QFilter("boid", "in", ids), new QFilter("iscurrentversion", "=", "1")}, "id desc");
        for (DynamicObject row : rows) {
            result.putIfAbsent(row.getLong("boid"), row.getLong("id"));
        }
        return result;
    }
}
