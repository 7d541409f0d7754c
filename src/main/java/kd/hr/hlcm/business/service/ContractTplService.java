/*
 * Builds one-time links to preview or download a contract text held in an entryentity row, then
 * hands them to a preview window or a client download action. getPreviewOrDownloadUrl uses the
 * row's presigndocurl when it resolves. Otherwise it takes the file from the sign apply bill,
 * regenerating the text with keywords, or, for a contract with no bill, from the first attachment
 * of the original template history. The path is passed with the view's entity id to the attachment
 * service, and the preview link is the download link with download.do swapped for preview.do.
 */
package kd.hr.hlcm.business.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.ProxyUtils;

/**
 * 描述：合同模板服务
 *
 */
public class ContractTplService {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(ContractTplService.class);

    /**
     * 是否是预置数据
     */
    public static boolean checkTplIsPreData(long templateId) {
        // Compares against one fixed template id; any other id returns false.
        return 1555680070209637376L == templateId;
    }

    /**
     * 查询合同模板关键词
     */
    public static Object getKeyMap(Long futureVid) {
        // Stays null when the remote call throws, so callers must handle a null mapping. The
        // exception is logged.
        Object keyMap = null;
        try {
            // Calls selectKeywordMapping on the hrcs service, passing the template entity name and
            // the given version id.
            keyMap = HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "selectKeywordMapping", new Object[]{"hlcm_contracttemplate", futureVid});
        } catch (Exception exception) {
            LOGGER.error("IHRCSKeywordMappingService_selectKeywordMapping_error", exception);
        }
        return keyMap;
    }

    /**
     * 签署合同文本预览
     */
    public static void contractpreview(IFormView view, IDataModel dataModel) {
        // Uses the current entry row and passes false, so the link points to preview.do.
        String attachmentUrl = getPreviewOrDownloadUrl(dataModel.getEntryCurrentRowIndex("entryentity"), false, view, dataModel);
        // An empty link, as for the download, ends the call without opening a page.
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
        view.openUrl(previewRealUrl);

    }

    /**
     * 签署合同下载
     */
    public static void contractdownload(IFormView view, IDataModel dataModel) {

        String attachmentUrl = getPreviewOrDownloadUrl(dataModel.getEntryCurrentRowIndex("entryentity"), true, view, dataModel);
        // An empty link, for example from a row with no template, ends the call without adding a
        // download action.
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
        final IClientViewProxy clientViewProxy = dataModel.getService(IClientViewProxy.class);
        // The download runs on the client through the download action instead of opening a page.
        clientViewProxy.addAction("download", downloadRealUrl);

    }

    /**
     * 获取签署合同文本下载预览的Url
     */
    public static String getPreviewOrDownloadUrl(int index, boolean downloadOrPreview, IFormView view, IDataModel dataModel) {
        DynamicObject entryEntity = dataModel.getEntryRowEntity("entryentity", index);
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        // The row's presigndocurl is resolved first. The template check comes after it, so a row
        // with no template returns null even when its url resolves.
        String url = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            return null;
        }
        // Only when no pre-generated file resolves is the text found or built anew.
        if (HRStringUtils.isEmpty(url)) {
            String entityId = view.getEntityId();
            DynamicObject dataEntity = dataModel.getDataEntity();
            // The three contract file forms are looked up by contract number. Any other form is
            // read by its id from hlcm_contractapplybase as the apply bill itself.
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract")
                    || HRStringUtils.equals(entityId, "hlcm_contractfileemp")
                    || HRStringUtils.equals(entityId, "hlcm_contractfileother");

            if (isContractFileForm) {
                // 查询合同签署申请单
                DynamicObject signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null, dataEntity.getString("number"));
                if (HRObjectUtils.isEmpty(signBill)) {
                    // 直接查找原始合同模板，返回最初数据
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, dataEntity.getPkValue());
                    DynamicObject contractTemplateEntry = contract.getDynamicObjectCollection("entryentity").get(index);
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null, contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"), "hlcm_contracttemplatehis", "ffileid");
                    url = Stream.of(attachments)
                            .findFirst()
                            .map(attachment -> attachment.getString("ffileid"))
                            .orElse(null);
                } else {
                    // Otherwise the bill's entry at the same index is rendered with its keywords
                    // replaced, both flags false, and the returned path becomes the url.
                    url = ISignManageService.getInstance().
                            replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
                }
            } else {
                // 查询合同签署申请单
                DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null, dataEntity.getLong("id"));
                url = ISignManageService.getInstance().
                        replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
            }


            // Both branches give a storage path that must be resolved again, and an empty result
            // returns null before any link is made.
            url = attachFileServiceExt.getRealPath(url);
            if (HRStringUtils.isEmpty(url)) {
                return null;
            }
            try {
                // Encoded as UTF-8, a charset every Java runtime supports, so the catch is not
                // reached in practice.
                url = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        //生成一次性下载链接
        DisposableUrlParam disposableUrlParam = new DisposableUrlParam(url, view.getEntityId(), 0L,
                "47150e89000000ac");
        // Generates the one-time link with 0 as the third argument. The preview link differs only
        // in the swapped path segment, so .../download.do?x becomes .../preview.do?x.
        String downloadUrl = AttachmentServiceHelper.genCustomAttachUrl(disposableUrlParam);
        return downloadOrPreview ? downloadUrl : HRStringUtils.replace(downloadUrl, "download.do", "preview.do");
    }

    /**
     * The row index, model and view all come from the parent form, so the parent must be open with
     * an entryentity row selected.
     */
    public static void contractMobDetailPreview(IFormView view) {
        final IFormView parentView = view.getParentView();
        final IDataModel parentModel = parentView.getModel();
        String attachmentUrl = getPreviewOrDownloadUrl(parentModel.getEntryCurrentRowIndex("entryentity"), false, parentView, parentModel);
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
        view.openUrl(previewRealUrl);
    }
}
