/*
 * Regenerates contract records for contracts whose sign status is discard-signed, then disables
 * its own job and schedule. It finds those contracts, looks up the sign bills that carry the same
 * contract numbers, and passes each bill to ContractRecordService.genContractRecord with true. Any
 * exception is logged and stops the run before the job is disabled.
 */
package kd.hr.hlcm.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.service.ContractRecordService;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;

/**
 * 合同作废流水升级
 */

public class ContractInvRecordUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(ContractInvRecordUpgradeTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("ContractInvRecordUpgradeTask#execute_start");
        try {
            QFilter signStatusFilter = new QFilter("signstatus", "=", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            DynamicObject[] contracts = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{signStatusFilter});
            // With no discard-signed contracts there is nothing to regenerate; the method returns
            // before the disable calls, so the job stays enabled.
            if (ObjectUtils.isEmpty(contracts)) {
                LOGGER.info("ContractInvRecordUpgradeTask#execute---contracts is empty!");
                return;
            }
            List<String> contractNumbers = Arrays.stream(contracts).map(contract -> contract.getString("number"))
                    .collect(Collectors.toList());
            QFilter[] filters = {new QFilter("contractnumber", "in", contractNumbers)};
            DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects(
                    "hlcm_contractapplybase", null, filters);
            if (ObjectUtils.isEmpty(signBills)) {
                LOGGER.info("ContractInvRecordUpgradeTask#execute---signBills is empty!");
                return;
            }
            for (DynamicObject signBill : signBills) {
                // One record is generated per bill found, not per contract, so contracts without a
                // matching bill get none.
                ContractRecordService.getInstance().genContractRecord(signBill, true);
            }
            ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            // This is reached only when every record was generated without an exception, so the
            // upgrade runs once.
            scheduleManager.disableJob("4KHILR69RA5Y");
            scheduleManager.disableSchedule("4KHL5Z=RGRS7");
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        LOGGER.info("ContractInvRecordUpgradeTask#execute_end");
    }
}
