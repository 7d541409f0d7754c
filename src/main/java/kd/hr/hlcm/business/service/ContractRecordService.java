/*
 * Handles contract invalidation as a singleton service. genContractRecord turns the pending
 * contracts of the person on a cancel or stop bill into invalidation records and copies each
 * contract's attachments onto them. afterInvalidate then works on one record in order: it can text
 * the employee, writes a discarded, not-effective version of the contract, deletes its warnings,
 * restores the pre-adjustment contract when asked, and refreshes the employee's latest contract
 * version. Exceptions in both entry points are caught and logged rather than thrown.
 */
package kd.hr.hlcm.business.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.PreWarnRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.InitDataSourceEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.common.util.HisDynamicUtils;

/**
 * 描述：合同废除业务
 *
 */
public class ContractRecordService {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(ContractRecordService.class);

    /**
     * 单例
     */
    private static class SingletonHolder {
        /**
         * Initialization-on-demand holder: the instance is created on the first getInstance call,
         * and class loading ensures it is built exactly once.
         */
        private static final ContractRecordService INSTANCE = new ContractRecordService();
    }

    /**
     * 获取实例
     */
    public static ContractRecordService getInstance() {
        return ContractRecordService.SingletonHolder.INSTANCE;
    }

    /**
     * 生成合同作废记录
     */
    public void genContractRecord(DynamicObject signBillDy, boolean isTask) {

        LOGGER.info("ContractRecordService#genContractRecord start");
        try {
            // Wraps the single bill in an array. If its business type is neither cancel nor stop,
            // no person id is collected for the query.
            DynamicObject[] contractDys = getFutureContracts(new DynamicObject[]{signBillDy}, isTask);
            if (ObjectUtils.isEmpty(contractDys)) {
                LOGGER.info("ContractRecordFormPlugin#afterDoOperation---contractDys is empty");
                return;
            }

            Date date = new Date();
            // One timestamp and one user id are shared by every record made in this call.
            long userId = UserServiceHelper.getCurrentUserId();
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_invalicontract");
            for (DynamicObject contract : contractDys) {
                DynamicObject record = helper.generateEmptyDynamicObject();
                record.set("contractsource", contract.getLong("id"));
                // The reason id and the description text are both taken from the bill's reason.
                record.set("invalidatereason", signBillDy.getLong("cancelreasontype.id"));
                record.set("iselesign", false);
                // Records made here always ask for recovery, so afterInvalidate rolls back a
                // pre-adjustment contract whenever one exists.
                record.set("isrecover", true);
                record.set("description", signBillDy.getString("cancelreasontype.name"));
                record.set("handlestatus", "1");
                String businessType = signBillDy.getString("businesstype");
                // A cancel bill marks the record as coming from a cancel apply; any other business
                // type marks it as a terminal apply.
                record.set("initdatasource", BusinessTypeEnum.CANCEL.getCombKey().equals(businessType)
                        ? InitDataSourceEnum.CANCEL_APPLY.getValue() : InitDataSourceEnum.TERMINAL_APPLY.getValue());
                record.set("creator", userId);
                record.set("createtime", date);
                record.set("modifier", userId);
                record.set("modifytime", date);
                // Saved one at a time because the saved record's id is needed as the target of the
                // attachment copy.
                DynamicObject recordAf = helper.saveOne(record);

                // The contract's own entity id is used as the source bill type, so its attachments
                // are found under the form the contract belongs to.
                String srcBillType = AttachmentUtils.getContractEntityId(contract);

                String id = recordAf.getString("id");
                // copy合同附件到作废记录
                AttachmentUtils.copyAttachment("attachmentpanel",
                        srcBillType,
                        contract.getPkValue().toString(),
                        "attachmentpanel",
                        "hlcm_invalicontract",
                        id);
            }
        } catch (Exception exception) {
            // An exception ends the rest of the loop and is only logged.
            LOGGER.error(exception);
        }

        LOGGER.info("ContractRecordService#genContractRecord end");
    }

    /**
     * 将当前合同置为已作废并生成新版本
     */
    public void updateOldContract(DynamicObject currentContract, String recordId) {
        // copy附件信息到合同
        String descBillType = AttachmentUtils.getContractEntityId(currentContract);
        // Attachments are copied back from the record to the contract, the reverse direction of
        // the copy in genContractRecord.
        AttachmentUtils.copyAttachment("attachmentpanel",
                "hlcm_invalicontract",
                recordId,
                "attachmentpanel",
                descBillType,
                currentContract.getPkValue().toString());

        // A new object receives a full copy of the contract. The overrides then mark it not
        // effective and discard-signed, clear actualenddate and set its start to today without
        // time, and the history model stores it as a new version.
        DynamicObject contractHis = ContractRepository.getInstance().generate();
        HRDynamicObjectUtils.copy(currentContract, contractHis);
        contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        contractHis.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        contractHis.set("actualenddate", null);
        contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
        contractHis.set("islatest", "0");
        ContractHisHelper.getInstance().callHisModel(new DynamicObject[]{contractHis});
    }

    /**
     * 删除预警信息
     */
    public void deletePreWarn(DynamicObject currentContract) {
        // Uses the same person, post type and protocol type key as the warning exclusion check. A
        // delete failure is logged so that the caller goes on.
        long personId = currentContract.getLong(String.format(Locale.ROOT, "%s_id", "person"));
        long posTypeId = currentContract.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        String protocolType = currentContract.getString("protocoltype");
        try {
            PreWarnRepository.getInstance().deletePreWarn(personId, posTypeId, protocolType);
        } catch (Exception exp) {
            LOGGER.error("deletePreWarn error",exp);
        }
    }

    /**
     * 回退调整前合同
     */
    public void rockBackOldContract(DynamicObject oldContract) {

        HRBaseServiceHelper contactService = new HRBaseServiceHelper("hlcm_contract");
        // Looks for a non-current version ('0') whose boid is the old contract's id and whose sign
        // status is "1". Only the first match is restored.
        DynamicObject[] contractArr = contactService.loadDynamicObjectArray(new QFilter[]{
                new QFilter("iscurrentversion", QCP.equals, Character.valueOf('0')),
                new QFilter("boid", QCP.equals, oldContract.getLong("id")),
                new QFilter("signstatus", QCP.equals, "1")});

        if (HRArrayUtils.isEmpty(contractArr)) {
            LOGGER.info("ContractRecordFormPlugin#rockBackOldContract---contractArr is empty");
            return;
        }

        DynamicObject contractHis = ContractRepository.getInstance().generate();
        // The copy skips HisDynamicUtils.IGNORE_KEYS, and the version is then flagged current,
        // with today as its start date.
        HRDynamicObjectUtils.copy(contractArr[0], contractHis, HisDynamicUtils.IGNORE_KEYS);
        contractHis.set("datastatus", "1");
        contractHis.set("initstatus", "2");
        contractHis.set("iscurrentversion", "1");
        contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
        ContractHisHelper.getInstance().callHisModel(new DynamicObject[]{contractHis});
    }

    /**
     * 根据合同id 获取到作废记录
     */
    public  DynamicObject  queryByContractId(long contractId){
        // Matches records on contractsource, the field genContractRecord fills with the contract
        // id.
        HRBaseServiceHelper invaliServiceHelper = new HRBaseServiceHelper("hlcm_invalicontract");
        return  invaliServiceHelper.loadDynamicObject(new QFilter[]{
                new QFilter("contractsource", QCP.equals, contractId)
        });

    }

    /**
     * The current contract is loaded first because updateOldContract, deletePreWarn and
     * rockBackOldContract all read from it. The latest-version refresh runs last, after every
     * contract write.
     */
    public void afterInvalidate(DynamicObject record,long contractSourceId){
        try{
            HRBaseServiceHelper contactService = new HRBaseServiceHelper("hlcm_contract");
            QFilter qFilter = new QFilter("id", QCP.equals, contractSourceId);
            DynamicObject currentContract = contactService.loadDynamicObject(qFilter);
            // 电子签署的作废记录：给员工发送短信
            boolean iselesign = record.getBoolean("iselesign");
            // Only electronically signed records trigger the SMS, which uses the record's template
            // id.
            if (iselesign){
                long contractTempId = record.getLong("contracttemplate.id");
                ISendMessageService.getInstance().beginSignSendSms(contractSourceId, contractTempId);
            }
            // 作废当前合同
            String id = record.getString("id");
            getInstance().updateOldContract(currentContract, id);
            // 删除预警表相关预警
            getInstance().deletePreWarn(currentContract);
            // oldcontract points to the pre-adjustment contract, and it is restored only when the
            // record asks for recovery.
            DynamicObject oldContract = currentContract.getDynamicObject("oldcontract");
            // 需要恢复且存在调整前合同时，回退调整前合同
            if (record.getBoolean("isrecover") && !ObjectUtils.isEmpty(oldContract)) {
                LOGGER.info("ContractRecordService#afterInvalidate---rockBackOldContract start");
                getInstance().rockBackOldContract(oldContract);
                LOGGER.info("ContractRecordService#afterInvalidate---rockBackOldContract end");
            }

            // 收集合同对应的员工
            Set<Long> employeeIds = Stream.of(currentContract)
                    .map(dy -> dy.getLong("employee_id"))
                    .collect(Collectors.toSet());
            // 保存对应员工的最新版本hlcm_latestcontract
            LatestContractHelper.saveLatestContractDysVersion(employeeIds);
        }catch(Exception exp){
            // An exception at any step skips the steps after it and is only logged.
            LOGGER.error("call IHRCSService error",exp);
        }
    }

    /**
     * 获取待生效的合同
     */
    private DynamicObject[] getFutureContracts(DynamicObject[] signBills, boolean isTask) {
        // Only cancel and stop bills contribute a person id; bills of other types are filtered
        // out.
        List<String> businessTypes = Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());
        Set<Long> personIdSet = Arrays.stream(signBills)
                .filter(signBill -> businessTypes.contains(signBill.getString("businesstype")))
                .map(dy -> dy.getLong("person_id"))
                .collect(Collectors.toSet());

        // Selects current versions with a protocol type other than "3" and pending status for the
        // collected persons. When called from a task, it further keeps only discard-signed
        // contracts.
        QFilter fixedFilter = new QFilter("iscurrentversion", QFilter.equals, "1");
        fixedFilter.and("protocoltype", QFilter.not_equals, ProtocolTypeEnum.FS.getCombKey());
        fixedFilter.and("contractstatus", QFilter.equals, ContractStatusEnum.STATUS_PENDING.getCode());
        fixedFilter.and("person", QFilter.in, personIdSet);
        if (isTask) {
            QFilter signStatusFilter = new QFilter("signstatus", QFilter.equals, ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            fixedFilter.and(signStatusFilter);
        }

        return HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", null, fixedFilter);
    }
}
