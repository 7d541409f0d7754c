/*
 * Moves current contracts of one status to the next when their dates say so: loads the current
 * versions (iscurrentversion "1") that match the caller's filter and hold fromStatus(), and returns
 * copies, with toStatus() and the bsed that newBsed gives, of those whose change is due today.
 * Nothing is saved here.
 */
package kd.hr.hlcm.business.setcontractstatus.abs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

public abstract class ContractStatusBaseService {

    private static final Log LOGGER = LogFactory.getLog(ContractStatusBaseService.class);

    protected abstract String fromStatus();

    protected abstract String toStatus();

    /**
     * The bsed of the new version when the contract's change is due by today, else null.
     */
    protected abstract Date newBsed(DynamicObject contract, Date today);

    public DynamicObject[] setContractStatusByQfilter(QFilter filter) {
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("contractstatus", "=", fromStatus());
        DynamicObject[] contracts = ContractRepository.getInstance()
                .loadDynamicObjectArray(new QFilter[]{filter, versionFilter, statusFilter});
        Date today = HRDateTimeUtils.truncateDate(new Date());
        List<DynamicObject> result = new ArrayList<>(contracts.length);
        for (DynamicObject contract : contracts) {
            Date bsed = newBsed(contract, today);
            if (bsed == null) {
                continue;
            }
            DynamicObject contractHis = ContractRepository.getInstance().generate();
            HRDynamicObjectUtils.copy(contract, contractHis);
            contractHis.set("contractstatus", toStatus());
            contractHis.set("bsed", bsed);
            result.add(contractHis);
        }
        LOGGER.info("{}#setContractStatusByQfilter changed:{}", getClass().getSimpleName(), result.size());
        return result.toArray(new DynamicObject[0]);
    }
}
