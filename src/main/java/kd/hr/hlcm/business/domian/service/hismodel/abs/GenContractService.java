/*
 * Generates one new contract per sign bill: a copy of the bill without its id, numbered from the
 * bill's contractnumber, signed, effective from its start date, with the status its dates give.
 * The new contracts are flagged latest where they win, saved as versions in one history call, and
 * then the employees' stored latest flags are refreshed.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;

public class GenContractService {

    private DynamicObject[] signBills;

    public GenContractService init(DynamicObject... signBills) {
        this.signBills = signBills;
        return this;
    }

    public void genContract() {
        List<DynamicObject> contracts = new ArrayList<>(signBills.length);
        for (DynamicObject signBill : signBills) {
            contracts.add(toContract(signBill));
        }
        LatestContractHelper.newDy(contracts);
        HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance()
                .callHisModel(contracts.toArray(new DynamicObject[0]));
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
        Set<Long> employeeIds = contracts.stream()
                .map(contract -> contract.getLong("employee_id"))
                .collect(Collectors.toSet());
        LatestContractHelper.saveLatestContractDysVersion(employeeIds);
    }

    private DynamicObject toContract(DynamicObject signBill) {
        DynamicObject contract = ContractRepository.getInstance().generate();
        HRDynamicObjectUtils.copy(signBill, contract);
        contract.set("id", 0L);
        contract.set("boid", 0L);
        contract.set("number", signBill.getString("contractnumber"));
        contract.set("signstatus", "1");
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        contract.set("bsed", startDate);
        ContractHisHelper.getInstance().setContractStatus(startDate, signBill.getDate("enddate"), contract);
        contract.set("iscurrentversion", "1");
        contract.set("datastatus", "1");
        return contract;
    }
}
