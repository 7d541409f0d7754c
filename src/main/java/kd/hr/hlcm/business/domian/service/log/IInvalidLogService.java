/*
 * Invalidation log: links a contract-ending event to the employee's change record.
 */
package kd.hr.hlcm.business.domian.service.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface IInvalidLogService {

    static IInvalidLogService getInstance() {
        return ServiceFactory.getService(IInvalidLogService.class);
    }

    void saveLog(Long event, Long chgRecord, Long employee, String reason);

    /**
     * 按变动记录查询失效流水，最新的在前
     */
    DynamicObject[] queryLog(Long chgRecord);
}
