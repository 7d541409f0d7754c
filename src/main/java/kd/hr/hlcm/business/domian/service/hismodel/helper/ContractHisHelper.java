/*
 * Shared steps of the contract history operations: saving and revising versions through the
 * history model, building discarded versions of future contracts, working out a contract's status
 * from its dates, and filling empty template fields of entry rows from the stored contract.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

public class ContractHisHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractHisHelper.class);

    private static final String[] TEMPLATE_FIELDS = {"contracttemplate", "texthis"};

    private static final ContractHisHelper INSTANCE = new ContractHisHelper();

    private ContractHisHelper() {
    }

    public static ContractHisHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the versions under the entity of the first one.
     */
    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] versions) {
        return saveVersions(versions[0].getDataEntityType().getName(), versions);
    }

    /**
     * Saves the versions under the contract form that the protocol type names.
     */
    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] versions, String protocolType) {
        return saveVersions(AttachmentUtils.getContractEntityId(protocolType), versions);
    }

    private HisResponse<VersionChangeRespData> saveVersions(String entity, DynamicObject[] versions) {
        LOGGER.info("ContractHisHelper#callHisModel entity:{}, size:{}", entity, versions.length);
        HisResponse<VersionChangeRespData> response = HisModelController.getInstance().saveVersions(entity, versions);
        if (!"200".equals(response.getCode())) {
            LOGGER.warn("ContractHisHelper#callHisModel failed:{}", response.getErrorMessage());
        }
        return response;
    }

    /**
     * Copies of the given contracts, marked no-effect and discard-signed; the loaded objects stay
     * as they are.
     */
    public List<DynamicObject> getDiscardFutureVersions(List<DynamicObject> contracts) {
        List<DynamicObject> result = new ArrayList<>(contracts.size());
        for (DynamicObject contract : contracts) {
            DynamicObject contractHis = ContractRepository.getInstance().generate();
            HRDynamicObjectUtils.copy(contract, contractHis);
            contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            contractHis.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            result.add(contractHis);
        }
        return result;
    }

    /**
     * Pending when today is before the start, no-effect when today is after the end, else in
     * effect. A null start counts as started and a null end as open.
     */
    public void setContractStatus(Date startDate, Date endDate, DynamicObject contract) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        Date start = HRDateTimeUtils.truncateDate(startDate);
        Date end = HRDateTimeUtils.truncateDate(endDate);
        String status;
        if (start != null && today.before(start)) {
            status = ContractStatusEnum.STATUS_PENDING.getCode();
        } else if (end != null && today.after(end)) {
            status = ContractStatusEnum.STATUS_NO_EFFECT.getCode();
        } else {
            status = ContractStatusEnum.STATUS_IN_EFFECT.getCode();
        }
        contract.set("contractstatus", status);
    }

    /**
     * Fills each entry row's empty contracttemplate and texthis from the row at the same index of
     * the stored contract with the given id; nothing happens when no such contract is stored.
     */
    public void setTemplateValue(DynamicObject contract, long contractId) {
        DynamicObject[] stored = ContractRepository.getInstance()
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", contractId)});
        if (stored.length == 0) {
            return;
        }
        DynamicObjectCollection rows = contract.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection storedRows = stored[0].getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.size() && i < storedRows.size(); i++) {
            DynamicObject row = rows.get(i);
            DynamicObject storedRow = storedRows.get(i);
            for (String field : TEMPLATE_FIELDS) {
                if (row.getLong(field + "_id") == 0L) {
                    row.set(field, storedRow.get(field));
                }
            }
        }
    }

    public void reviseVersion(String entity, DynamicObject[] rows) {
        HisModelController.getInstance().reviseVersions(entity, rows);
    }
}
