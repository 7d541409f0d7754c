/*
 * Sign management as far as this module goes: the keyword-filled contract text of a sign bill's
 * entry row. The other operations belong to the sign-management flow, which is not in this module.
 */
package kd.hr.hlcm.business.domian.service.signmgt.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * Only the four-argument replaceKeywordGenContract does any work; every other operation throws
 * UnsupportedOperationException.
 */
public class SignManageServiceImpl implements ISignManageService {

    /**
     * Used only by replaceKeywordGenContract, for the missing-file warning and the result line.
     */
    private static final Log LOGGER = LogFactory.getLog(SignManageServiceImpl.class);

    /**
     * One shared message gives every unsupported operation the same exception text, so all of them
     * can be found by the same search in logs.
     */
    private static final String NOT_SUPPORTED = "sign management flow is not part of hr-hlcm-business";

    @Override
    @SuppressWarnings("unchecked")
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject sourceActivity, boolean v2Modify, boolean existEmployee) {
        // The template version id comes from the source activity's texthis reference, and both the
        // attachment lookup and the keyword list are keyed by it, so both describe the same
        // template version.
        long templateVid = sourceActivity.getLong("texthis.id");
        // The version id is passed as a string, together with the template-history entity name and
        // the single field ffileid.
        DynamicObject[] attachments = BosAttachmentRepository.getInstance()
                .queryByInterId(String.valueOf(templateVid), "hlcm_contracttemplatehis", "ffileid");
        // Only the first attachment row is used; further rows are ignored, and with no rows the
        // Optional ends in null.
        String templateFile = Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
        // Without a template file no document can be produced, so the method logs and returns null
        // instead of throwing; callers must read null as nothing generated.
        if (templateFile == null) {
            LOGGER.warn("replaceKeywordGenContract: template version {} has no file", templateVid);
            return null;
        }
        // The cast is unchecked, so a list holding another element type would fail only when its
        // elements are read; a null result becomes an empty list so the value map below is still
        // built.
        List<DynamicObject> keywords = (List<DynamicObject>) ContractTplService.getKeyMap(templateVid);
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        // Values are resolved against the sign bill read as hlcm_contractapplybase, plus the
        // custom keyword map that ProxyUtils gets by calling getCustKeyWordMap(signBill) on a
        // template service.
        Map<String, String> values = IHRCSService.getInstance().getKeyWordRepMapWithCust(keywords, signBill, "hlcm_contractapplybase",
                ProxyUtils.getKeyWordRepMapWithCust(templateService -> templateService.getCustKeyWordMap(signBill)));
        // The hrcs document service receives the template file id and the value map and does the
        // replacement remotely; its return value is cast to String and handed back as is, null
        // included.
        String docPath = (String) HRMServiceHelper.invokeHRService("hrcs", "IHRCSDocumentService", "replaceKeywords",
                new Object[]{templateFile, values});
        LOGGER.info("replaceKeywordGenContract: template version {} -> {}", templateVid, docPath);
        return docPath;
    }

    /**
     * Export heads and export data throw before reading any argument, so an export built on them
     * fails at once.
     */
    @Override
    public List<HRExportHeadObject> getSignBillBaseExcelHead(String extendViewName) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String selectColumnListId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public List<Map<String, Object>> applyBillPreValidateExportData(Object[] pks, Map<Object, String> failData, String extendViewName) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public List<Map<String, Object>> activityPreValidateExportData(Object[] pks, Map<Object, String> failData) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Batch operations throw before touching any id in pkList, so no bill is half processed and no
     * per-id result map is built.
     */
    @Override
    public Map<Long, String> batchBeginSign(List<Long> pkList) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public Map<Long, String> batchCompleteSign(List<Long> pkList) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public Map<Long, String> batchConfirmArchive(List<Long> pkList) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public Map<Long, String> batchCompanySign(List<Long> pkList) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Throws for every bill, so a cancel request never changes a bill through this class.
     */
    @Override
    public void cancel(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String companySignNotify(String flowId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String companySignNotifyMulTaskMode(DynamicObject signBill, String taskId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Loading by process instance throws, so there is no null or empty result to test for here.
     */
    @Override
    public DynamicObject loadCurUserSignBill(String processInstId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void empInfoConfirm(String processInstId, DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void empSignComplete(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void empSignCompleteMulTaskMode(DynamicObject signBill, String processInstId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void viewContract(IFormView view) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Even plain checks such as isAbleBeginSign throw, so they cannot serve as guards: callers get
     * the exception, not false.
     */
    @Override
    public boolean isAbleBeginSign(ActivityStatusEnum status) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * The status lookups throw for arrays and single rows alike, an empty array included.
     */
    @Override
    public Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] activities) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject activity) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Both beginSignHandler overloads throw; the mulTaskMode flag of the second does not change
     * that.
     */
    @Override
    public String beginSignHandler(DynamicObject activity, DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String beginSignHandler(DynamicObject activity, DynamicObject signBill, boolean mulTaskMode) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void empSign(IFormView view, DynamicObject activity, DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void empBatchSign(IFormView view, DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String companySignHandler(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String completeSignHandler(DynamicObject signBill, DynamicObject activity) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void signFailNotifyHandler(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String flowId, String errorMsg) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String confirmArchiveHandler(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public String permissionValidate(IFormView view, String repairSecurityContext, String signBillId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void initPrompt(IFormView view, Long signBillId, String repairSecurityContext) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void batchReplaceKeywordGenContract(DynamicObject[] listContractFileF7, boolean v2Modify) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Unlike the four-argument overload above, this task-id variant throws; contract generation
     * here goes only through that one.
     */
    @Override
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject sourceActivity, String taskId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void refreshPersonInfo(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void updateSignDocUrl(DynamicObject signBill, List<String> docUrlList, String flowId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Throws even when called with no bills at all.
     */
    @Override
    public void archiveAfterTransaction(DynamicObject... signBills) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void validateMuchValue(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Throws for any lists, empty ones included, so no sign process is abandoned through this
     * class.
     */
    @Override
    public void abandonSignProcess(List<Long> signBillIdList, List<String> taskList, Long operatorUserId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * The isSupport checks throw rather than return false, so a caller probing for features must
     * catch the exception.
     */
    @Override
    public boolean isSupportMulPartFileSign() {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public boolean isSupportCancelSign(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * File generation keyed by keyword replacement throws too; the only working generation path is
     * replaceKeywordGenContract with four arguments.
     */
    @Override
    public Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject sourceActivity, boolean existEmployee, boolean v2Modify) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public boolean isMultiTask(DynamicObject signBill) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void invalidateContract(IFormView view, String processInstId, String activityId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public DynamicObject loadCurUserContract(String processInstId) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void invalidateComplete(DynamicObject signBill, DynamicObject activity) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Throws instead of answering, so the format of the document that replaceKeywordGenContract
     * returns cannot be asked of this class.
     */
    @Override
    public boolean isToPDF() {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }
}
