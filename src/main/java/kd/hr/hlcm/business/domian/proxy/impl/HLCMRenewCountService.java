/*
 * Default renewal count: the current contracts the sign bill's employee holds of the bill's
 * protocol type.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.sdk.hr.hlcm.business.domain.IHLCMRenewCountService;

/**
 * The renewal count comes straight from a contract query, with no arithmetic on the result.
 */
public class HLCMRenewCountService implements IHLCMRenewCountService {

    private static final Log LOGGER = LogFactory.getLog(HLCMRenewCountService.class);

    @Override
    public int getRenewCount(DynamicObject signBill) {
        // The employee is read through the bill's employee reference, and the protocol type as
        // text, to match the contract fields filtered below.
        long employeeId = signBill.getLong("employee.id");
        String protocolType = signBill.getString("protocoltype");
        // Only rows flagged as the current version count, so older versions of one contract add
        // nothing. With two current contracts of the type, the result is 2, and with none it is 0.
        DynamicObject[] contracts = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("protocoltype", "=", protocolType),
                new QFilter("iscurrentversion", "=", "1")});
        // The inputs are logged with the count, so a renewal number can be traced back to its
        // query.
        LOGGER.info("getRenewCount employee|{},protocolType|{},count|{}", employeeId, protocolType, contracts.length);
        return contracts.length;
    }
}
