/*
 * In-effect contracts whose end (actualenddate, else enddate) is before today become no-effect,
 * as versions from the day after that end. A contract with neither date never ends here.
 */
package kd.hr.hlcm.business.setcontractstatus.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.setcontractstatus.abs.ContractStatusBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

public class InvalidContractService extends ContractStatusBaseService {

    @Override
    protected String fromStatus() {
        return ContractStatusEnum.STATUS_IN_EFFECT.getCode();
    }

    @Override
    protected String toStatus() {
        return ContractStatusEnum.STATUS_NO_EFFECT.getCode();
    }

    @Override
    protected Date newBsed(DynamicObject contract, Date today) {
        Date endDate = contract.getDate("actualenddate");
        endDate = HRDateTimeUtils.truncateDate(endDate == null ? contract.getDate("enddate") : endDate);
        return endDate != null && endDate.before(today) ? HRDateTimeUtils.getNextDay(endDate) : null;
    }
}
