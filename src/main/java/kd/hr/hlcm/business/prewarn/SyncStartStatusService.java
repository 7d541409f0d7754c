/*
 * Keeps a person's contract warnings in step with the signing state: deletes a person's
 * hlcm_prewarn rows (field person), and gives a warning's start status, which is the index (0..4)
 * of the ContractApplyRepository.getPersonsWhereInSigning bucket that holds the person.
 */
package kd.hr.hlcm.business.prewarn;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;

public class SyncStartStatusService {

    private static final Log LOGGER = LogFactory.getLog(SyncStartStatusService.class);

    private static final String NOT_START = "0";

    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    private SyncStartStatusService() {
    }

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    public void deletePreWarn(Long personId) {
        new HRBaseServiceHelper("hlcm_prewarn").deleteByFilter(new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * The bucket index as a string; "0" (not started) when the person is in no bucket.
     */
    public String calPreWarnStartStatus(DynamicObject contract, PreWarnTypeEnum preWarnType) {
        Long personId = contract.getLong("person.id");
        List<List> buckets = ContractApplyRepository.getInstance().getPersonsWhereInSigning(new Object[]{personId});
        for (int i = 0; i < buckets.size(); i++) {
            for (Object id : buckets.get(i)) {
                if (Objects.equals(id, personId)) {
                    return String.valueOf(i);
                }
            }
        }
        LOGGER.info("SyncStartStatusService#calPreWarnStartStatus person {} in no bucket, type {}", personId, preWarnType);
        return NOT_START;
    }
}
