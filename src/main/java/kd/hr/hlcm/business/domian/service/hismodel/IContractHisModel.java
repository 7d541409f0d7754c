/*
 * History-version operations on contracts: generation from sign bills, ending at departure,
 * version saving and rollback of an ending event.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface IContractHisModel {

    static IContractHisModel getInstance() {
        return ServiceFactory.getService(IContractHisModel.class);
    }

    /**
     * 根据签约单生成合同
     */
    void hisVersionChange(DynamicObject... signBills);

    /**
     * 离职失效合同，请使用带员工和变动记录的方法
     */
    @Deprecated
    void invalidContract(Long personId, Date contractEndDate);

    /**
     * 离职失效合同并记录失效流水
     */
    void invalidContract(Long personId, Long employeeId, Long chgRecordId, Date contractEndDate, String invalidReason);

    /**
     * 保存合同版本
     */
    HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject... contracts);

    /**
     * 按变动记录回滚失效的合同
     */
    void rollbackContract(Long chgRecordId);

    /**
     * 按事件回滚员工的合同
     */
    void rollbackContract(Long eventId, Long employeeId);
}
