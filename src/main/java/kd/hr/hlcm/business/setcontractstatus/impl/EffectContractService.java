/*
 * Pending contracts whose start date has come (startdate on or before today) become in effect,
 * as versions from today.
 */
package kd.hr.hlcm.business.setcontractstatus.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.setcontractstatus.abs.ContractStatusBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

public class EffectContractService extends ContractStatusBaseService {

    @Override
    protected String fromStatus() {
        return ContractStatusEnum.STATUS_PENDING.getCode();
    }

    @Override
    protected String toStatus() {
        return ContractStatusEnum.STATUS_IN_EFFECT.getCode();
    }

    @Override
    protected Date newBsed(DynamicObject contract, Date today) {
        Date startDate = HRDateTimeUtils.truncateDate(contract.getDate("startdate"));
        return startDate.after(today) ? null : today;
    }
}
