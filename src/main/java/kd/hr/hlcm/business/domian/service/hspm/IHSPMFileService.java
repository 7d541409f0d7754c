/*
 * Facade of the personnel file application (hspm): card fields, file ids and revise logs.
 */
package kd.hr.hlcm.business.domian.service.hspm;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface IHSPMFileService {

    /**
     * Each call asks ServiceFactory for the registered implementation, and this interface keeps no
     * instance of its own.
     */
    static IHSPMFileService getInstance() {
        return ServiceFactory.getService(IHSPMFileService.class);
    }

    /**
     * Batch form of getCardFieldByErManFileId: many personnel file ids go in one call, and the
     * card fields come back as a list of maps.
     */
    List<Map<String, Object>> getAllCardFieldByErManFileIds(List<Long> erManFileIDs);

    Map<String, Object> getCardFieldByErManFileId(Long erManFileID);

    List<Map<String, Object>> getAllErmanFileIdByEmporgRel(List<Map<String, Object>> params);

    /**
     * 员工id -> 最新档案id
     */
    Map<Long, Long> getNewestErmanByEmployee(List<Long> empIds, Boolean needQuit);

    /**
     * Returns whole DynamicObject rows rather than maps, unlike the card-field lookups above.
     */
    DynamicObject[] getEmpposrelByErmanId(List<Long> ermanIds);

    Optional<Long> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordIdList);
}
