/*
 * Facade of the position management application (hbpm): the effective history version of
 * organisations, standard positions, positions and jobs.
 */
package kd.hr.hlcm.business.domian.service.hbpm;

import java.util.List;
import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface IHbpmService {

    static IHbpmService getInstance() {
        return ServiceFactory.getService(IHbpmService.class);
    }

    /**
     * 组织id -> 组织当前历史版本id
     */
    Map<Long, Long> getAdminOrgHis(List<Long> ids);

    Map<Long, Long> getStdPosHis(List<Long> ids);

    Map<Long, Long> getPosHis(List<Long> ids);

    Map<Long, Long> getJobHis(List<Long> ids);
}
