/*
 * Raises the expired-contract warning. Candidates come from ContractRepository's expired unsigned
 * contracts, and contracts whose sign status is "2", "3" or the discard-signed key get no warning,
 * all under the EXPIRED type.
 */
package kd.hr.hlcm.business.prewarn.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;

/**
 * 描述：合同到期未处理预警
 *
 */
public class PreWarn1Service extends PreWarnBaseService {

    @Override
    protected List<String> excludeSignStatus() {
        // A new list is built on each call. The base class only tests membership in it with exact
        // string equality.
        List<String> signStatus = new ArrayList<>();
        signStatus.add("2");
        signStatus.add("3");
        signStatus.add(ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        return signStatus;
    }

    public PreWarn1Service() {
        super(PreWarnTypeEnum.EXPIRED);
    }

    @Override
    protected DynamicObject[] getPreWarns() {
        return ContractRepository.getInstance().getExpiredUnsignedContract();
    }
}
