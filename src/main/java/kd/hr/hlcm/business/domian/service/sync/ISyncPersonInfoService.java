/*
 * Declares how employee file data is synchronised onto sign bills, contracts and hired-person
 * records, either by employee id or by any filter; getInstance resolves the implementation through
 * ServiceFactory, keyed by this interface.
 */
package kd.hr.hlcm.business.domian.service.sync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface ISyncPersonInfoService {

    static ISyncPersonInfoService getInstance() {
        return ServiceFactory.getService(ISyncPersonInfoService.class);
    }

    /**
     * 同步人员信息到签约单，合同，员工
     * @param employeeId
     */
    void syncPersonInfo(Long employeeId);

    /**
     * 按条件同步人员信息到签约单，合同，员工
     * @param qFilter
     */
    void syncPersonInfoByFilter(QFilter qFilter);

    void syncContractField(QFilter qFilter);

    /**
     * 设置合同字段
     * @param contractDys 合同
     */
    void setContractField(DynamicObject[] contractDys);

}
