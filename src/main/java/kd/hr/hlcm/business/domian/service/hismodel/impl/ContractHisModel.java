/*
 * Carries out the contract history-version operations. It generates contracts from sign bills,
 * ends an employee's contracts at a departure date and records the event, saves versions after
 * recomputing their status, and undoes an ending event. Every save goes to the history model
 * through ContractHisHelper.callHisModel. After a successful save,
 * LatestContractHelper.saveLatestContractDysVersion refreshes the islatest flags for the employees
 * involved. A rollback must run in this order: revoke the later events, revoke the event itself,
 * recompute statuses, save, then refresh the flags. handleInvalid returns an event id that the
 * invalidation log stores and rollbackContract(Long) later reads back.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.event.HisSearchLaterEventParam;
import kd.hr.hbp.business.domain.model.newhismodel.event.HisSearchLaterEventResult;
import kd.hr.hbp.business.domain.model.newhismodel.event.result.LaterEventBo;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GenContractService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.service.PersonService;
import kd.hr.hlcm.business.setcontractstatus.impl.EffectContractService;
import kd.hr.hlcm.business.setcontractstatus.impl.InvalidContractService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;

import org.apache.commons.lang3.time.DateUtils;

public class ContractHisModel implements IContractHisModel {

    private static final Log LOGGER = LogFactory.getLog(ContractHisModel.class);

    @Override
    public void hisVersionChange(DynamicObject... signBills) {
        // A null or empty argument is only logged, so callers get no error.
        if (signBills == null || signBills.length == 0) {
            LOGGER.warn("signBills is null");
            return;
        }
        //补充字段
        GenContractService genContractService = new GenContractService();
        // init must come before genContract on the same instance, because genContract works on the
        // bills that init received.
        genContractService.init(signBills).genContract();
    }

    @Override
    @Deprecated
    public void invalidContract(final Long personId, final Date contractEndDate) {
        // The pre-warning is deleted before the lookup, so it is removed even when the person has
        // no matching contracts.
        SyncStartStatusService.getInstance().deletePreWarn(personId);
        DynamicObject[] contractDys = getContract(new QFilter("person", "=", personId));
        if (contractDys.length < 1) {
            return;
        }
        handleInvalid(contractEndDate, contractDys);
    }

    /**
     * Returns current versions that are neither FS protocols nor already in the no-effect status.
     * Contracts that have already ended are therefore never processed again.
     */
    private DynamicObject[] getContract(final QFilter filter) {
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("contractstatus", "!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        QFilter protocolTypeFilter = new QFilter("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
        return ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{filter, versionFilter, protocolTypeFilter, statusFilter});
    }

    /**
     * Splits the contracts into in-effect ones, which get a new ended version, and all others,
     * which go to getDiscardFutureVersions. Both groups are sent in one history call, so they
     * share one event id. Returns 0 when there is nothing to save or the response has no data.
     */
    private Long handleInvalid(final Date contractEndDate, final DynamicObject[] contracts) {
        int length = contracts.length;
        List<DynamicObject> hisDyns = Lists.newArrayListWithExpectedSize(length);
        List<DynamicObject> futureContracts = Lists.newArrayListWithCapacity(length);
        for (DynamicObject contract : contracts) {
            //先处理生效中的合同
            //将生效中的合同设置为已失效 结束日期为离职日，写入取消原因
            if (HRStringUtils.equals(contract.getString("contractstatus"), ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
                // Copying into a newly generated object leaves the loaded contract unchanged; the
                // copy is what the history model versions.
                DynamicObject contractHis = ContractRepository.getInstance().generate();
                HRDynamicObjectUtils.copy(contract, contractHis);
                //离职数据的生效日期自动更新为结束日的下一天。
                contractHis.set("bsed", HRDateTimeUtils.getNextDay(contractEndDate));
                //实际解除日期设置成与离职日期相同
                contractHis.set("actualenddate", contractEndDate);
                contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
                Date endDate = contract.getDate("enddate");
                // "5" is chosen only when the contract's own enddate falls on the same calendar
                // day as contractEndDate; a null enddate or any other day gives "4".
                String signStatus = Objects.nonNull(endDate) && DateUtils.isSameDay(endDate, contractEndDate)
                        ? "5" : "4";
                contractHis.set("signstatus", signStatus);
                //离职取消原因
                String protocolType = contract.getString("protocoltype");
                String cancelReason = HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())
                        ? ResManager.loadKDString("员工已离职合同失效", "ContractHisModel_0", "hr-hlcm-business")
                        : ResManager.loadKDString("员工已离职协议失效", "ContractHisModel_1", "hr-hlcm-business");
                contractHis.set("cancelreason", cancelReason);
                hisDyns.add(contractHis);
            } else {
                futureContracts.add(contract);
            }
        }
        // Whatever getDiscardFutureVersions returns for the contracts that were not in effect is
        // added, so they are saved under the same event.
        hisDyns.addAll(ContractHisHelper.getInstance().getDiscardFutureVersions(futureContracts));

        if (!hisDyns.isEmpty()) {
            HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance()
                    .callHisModel(hisDyns.toArray(new DynamicObject[0]));
            // A non-"200" code throws before an event id is returned, so no invalidation log is
            // written for a failed save.
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
            return response.getData() != null ? response.getData().getEventId() : 0;
        }
        return 0L;
    }

    @Override
    public void invalidContract(final Long personId, final Long employeeId, Long chgRecordId, final Date contractEndDate,
                                String invalidReason) {
        SyncStartStatusService.getInstance().deletePreWarn(personId);
        DynamicObject[] contractDys = getContract(new QFilter("employee", "=", employeeId));
        if (contractDys.length < 1) {
            return;
        }
        // eventId can be 0 when nothing was saved. That case is only logged as an error, and the
        // log is still written with that value.
        Long eventId = handleInvalid(contractEndDate, contractDys);
        if (ObjectUtils.isEmpty(eventId)) {
            LOGGER.error("can not find eventid");
        }
        // When the caller passes no change record, the one ChgRecordHelper finds for this employee
        // is used; it may be null if none is found.
        if (ObjectUtils.isEmpty(chgRecordId)) {
            List<Long> employeeList = new ArrayList<>();
            employeeList.add(employeeId);
            Map<Long, Long> recordMap = ChgRecordHelper.getRecordByEmployee(employeeList);
            chgRecordId = recordMap.get(employeeId);
        }
        // An empty reason is stored as "0", so the log never holds a blank reason.
        invalidReason = HRStringUtils.isEmpty(invalidReason) ? "0" : invalidReason;
        // This log links the event to the change record and employee; rollbackContract(Long) reads
        // it back to find the event to revoke.
        IInvalidLogService.getInstance().saveLog(eventId, chgRecordId, employeeId, invalidReason);

    }

    @Override
    public HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject... contracts) {
        // Returns null rather than a response, so callers must check for null before reading the
        // code.
        if (Objects.isNull(contracts) || contracts.length <= 0) {
            LOGGER.warn("contracts is null");
            return null;
        }

        for (DynamicObject contract : contracts) {
            // Dates are truncated to the day before the status is worked out. The actual end date,
            // when present, takes the place of the planned end date. Template values and status
            // are written onto the passed records themselves.
            final Date startDate = HRDateTimeUtils.truncateDate(contract.getDate("startdate"));
            final Date endDate = HRDateTimeUtils.truncateDate(contract.getDate("enddate"));
            final Date actualEndDate = HRDateTimeUtils.truncateDate(contract.getDate("actualenddate"));
            ContractHisHelper.getInstance().setTemplateValue(contract, contract.getLong("id"));
            //设置合同状态
            ContractHisHelper.getInstance().setContractStatus(startDate, actualEndDate == null ? endDate : actualEndDate, contract);
        }
        // The first contract's protocol type is used for the whole batch in the history call.
        String protocoltype = contracts[0].getString("protocoltype");
        HisResponse<VersionChangeRespData> hisResponse = ContractHisHelper.getInstance().callHisModel(contracts, protocoltype);
        // The latest flags are refreshed only after a successful save. A failure code is returned
        // to the caller and is not thrown here.
        if ("200".equals(hisResponse.getCode())) {
            Set<Long> employeeIds = Stream.of(contracts)
                    .map(dy -> dy.getLong("employee_id"))
                    .collect(Collectors.toSet());
            LatestContractHelper.saveLatestContractDysVersion(employeeIds);
        }
        return hisResponse;
    }

    @Override
    public void rollbackContract(Long chgRecordId) {
        // Only the first log entry is used, for both the event id and the employee; having no
        // entry is an error.
        DynamicObject[] invalidLog = IInvalidLogService.getInstance().queryLog(chgRecordId);
        if (invalidLog.length < 1) {
            String errorMsg = MessageFormat.format("can not find invalid log,chgRecordId:{0}", chgRecordId);
            throw new KDBizException(errorMsg);
        }
        Long eventId = invalidLog[0].getLong("event");
        // Later events are revoked before this event, so each later version is undone first.
        rollbackLaterEvent(eventId);
        rollbackData(eventId);
        //HIS回滚后重新计算合同状态
        EffectContractService effectContractService = new EffectContractService();
        Long employeeId = invalidLog[0].getLong("employee");
        QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
        // Statuses are recomputed for all of the employee's contracts after the revocation. The
        // boid of every result is recorded so the reload below can skip those business objects.
        DynamicObject[] effectContractDys = effectContractService.setContractStatusByQfilter(employeeFilter);
        ArrayList<DynamicObject> contractList = new ArrayList<>(16);
        Set<Long> contractSet = new HashSet<>();
        if (effectContractDys != null && effectContractDys.length > 0) {
            Arrays.stream(effectContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }
        InvalidContractService invalidContractService = new InvalidContractService();
        DynamicObject[] invalidContractDys = invalidContractService.setContractStatusByQfilter(employeeFilter);
        if (invalidContractDys != null && invalidContractDys.length > 0) {
            Arrays.stream(invalidContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // Current versions not covered by the two status services are copied into new objects and
        // added, so every business object of the employee is saved again. contractSet.add returns
        // false for a boid already collected, which blocks duplicates.
        DynamicObject[] syncDys = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{employeeFilter, versionFilter});
        if (syncDys != null && syncDys.length > 0) {
            Arrays.stream(syncDys).forEach(item -> {
                Long boid = item.getLong("boid");
                if (contractSet.add(boid)) {
                    DynamicObject contractHis = ContractRepository.getInstance().generate();
                    HRDynamicObjectUtils.copy(item, contractHis);
                    contractList.add(contractHis);
                }
            });
        }
        // If the employee has no contracts at all, nothing is saved and the flags are not
        // refreshed.
        if (contractList.size() < 1) {
            return;
        }
        DynamicObject[] contractDys = contractList.toArray(new DynamicObject[0]);
        // Contract fields are filled before saving, so the saved versions carry them; the latest
        // flags are refreshed only after saveContract succeeds.
        ISyncPersonInfoService.getInstance().setContractField(contractDys);
        saveContract(contractDys);
        LatestContractHelper.saveLatestContractDysVersion(Sets.newHashSet(employeeId));
    }

    /**
     * Finds the events recorded after the given one and revokes each of them. A failed search
     * throws; an empty or missing result returns without doing anything. This covers one level
     * only, because rollbackData does not look for later events of its own.
     */
    private static void rollbackLaterEvent(Long eventId) {
        LOGGER.info("==rollbackLaterEvent eventId:{}==", eventId);
        // 查询后置事件
        HisSearchLaterEventParam searchLaterEventParam = new HisSearchLaterEventParam();
        searchLaterEventParam.setEventId(eventId);
        searchLaterEventParam.setResisterEventGroupAppId("1WXBXYCLS05D");

        HrApiResponse<HisSearchLaterEventResult> response = HisModelController.getInstance().searchLaterEvent(searchLaterEventParam);
        LOGGER.info("==rollbackLaterEvent searchLaterEvent response:{}==", SerializationUtils.toJsonString(response));
        if (!response.isSuccess()) {
            LOGGER.info("==rollbackLaterEvent searchLaterEvent exception:{}==", response.getErrorMessage());
            throw new KDBizException(response.getErrorMessage());
        }
        if (null == response.getData() || null == response.getData().getLaterEventBoList() || response.getData().getLaterEventBoList().length == 0) {
            LOGGER.info("==rollbackLaterEvent searchLaterEvent response data is empty");
            return;
        }

        LaterEventBo[] laterEventBoArr = response.getData().getLaterEventBoList();

        for (LaterEventBo laterEventBo : laterEventBoArr) {
            rollbackData(laterEventBo.getEventId());
        }
    }

    /**
     * Builds a revocation request for one event, using the same group app id as the later-event
     * search, and sends it; a failed revocation throws, so nothing is recomputed or saved.
     */
    private static void rollbackData(Long eventId) {
        LOGGER.info("==rollbackData eventId:{}==", eventId);
        // 撤回该事件
        HisTransRevocationListBo listHisBo = new HisTransRevocationListBo();
        listHisBo.setEventId(eventId);
        listHisBo.setResisterEventGroupAppId("1WXBXYCLS05D");
        LOGGER.info("==rollbackData listHisBo:{}==", listHisBo.getEventId());
        HrApiResponse<Void> response = HisModelController.getInstance().revocationEvent(listHisBo);
        if (!response.isSuccess()) {
            LOGGER.info("==rollbackData revocationEvent exception:{}==", response.getErrorMessage());
            throw new KDBizException(response.getErrorMessage());
        }
        LOGGER.info("==rollbackData success ==");
    }

    /**
     * A non-"200" response is logged and thrown before the labor relation records are updated, so
     * they change only after a successful save.
     */
    private void saveContract(DynamicObject[] contractDys) {
        HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(contractDys);
        if (!HRStringUtils.equals("200", response.getCode())) {
            LOGGER.error("callHisModel error.", response.getErrorMessage());
            throw new KDBizException(response.getErrorMessage());
        }
        PersonService.getInstance().updateLaborRelRecord(contractDys);
    }

    /**
     * Follows the same steps as rollbackContract(Long), but the event and employee are passed in
     * and no invalidation log is read. Collected contracts are keyed by id rather than boid, so a
     * current version is skipped only when its id matches one already collected.
     */
    @Override
    public void rollbackContract(Long eventId, Long employeeId) {
        rollbackLaterEvent(eventId);
        rollbackData(eventId);
        //HIS回滚后重新计算合同状态
        EffectContractService effectContractService = new EffectContractService();
        QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
        DynamicObject[] effectContractDys = effectContractService.setContractStatusByQfilter(employeeFilter);
        ArrayList<DynamicObject> contractList = new ArrayList<>(16);
        Set<Long> contractSet = new HashSet<>();
        if (effectContractDys != null && effectContractDys.length > 0) {
            Arrays.stream(effectContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("id"));
            });
        }
        InvalidContractService invalidContractService = new InvalidContractService();
        DynamicObject[] invalidContractDys = invalidContractService.setContractStatusByQfilter(employeeFilter);
        if (invalidContractDys != null && invalidContractDys.length > 0) {
            Arrays.stream(invalidContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("id"));
            });
        }
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] syncDys = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{employeeFilter, versionFilter});
        if (syncDys != null && syncDys.length > 0) {
            Arrays.stream(syncDys).forEach(item -> {
                Long id = item.getLong("id");
                // A current version is copied only when its id has not been collected from the
                // status services.
                if (contractSet.add(id)) {
                    DynamicObject contractHis = ContractRepository.getInstance().generate();
                    HRDynamicObjectUtils.copy(item, contractHis);
                    contractList.add(contractHis);
                }
            });
        }
        if (contractList.size() < 1) {
            return;
        }
        DynamicObject[] contractDys = contractList.toArray(new DynamicObject[0]);
        ISyncPersonInfoService.getInstance().setContractField(contractDys);
        saveContract(contractDys);
        LatestContractHelper.saveLatestContractDysVersion(Sets.newHashSet(employeeId));
    }

}
