/*
 * Gates contract pages on a license-count check and builds license prompts for persons.
 * verifyCertCount asks HRCertCommonHelper for a verdict on a page and shows the prompt form on the
 * supplied view when told to. It returns false only when the verdict is the FORBIDDEN type.
 * checkPersonLicenses turns a record's protocol type into a localized label and hands it, with the
 * person id, to HRCertValidateServiceHelper for a message.
 */
package kd.hr.hlcm.business.domian.repository;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

public class LicenseRepository {

    private static final Log LOGGER = LogFactory.getLog(LicenseRepository.class);
    private static final LicenseRepository LICENSE_REPOSITORY = new LicenseRepository();
    /**
     * Pages in this list skip the count check: verifyCertCount returns true for them without
     * calling the helper, while verifyCertCountForForm still checks them.
     */
    private static final List<String> NOT_VERIFY_CERT_PAGES = Arrays.asList("hlcm_contractapplyrenew", "hlcm_contractapplychange");

    private LicenseRepository() {
    }

    public static LicenseRepository getInstance() {
        return LICENSE_REPOSITORY;
    }

    /**
     * 校验证书数量，需要提示时在传入的页面上弹出提示
     */
    public boolean verifyCertCount(IFormView formView, String pageNumber) {
        if (NOT_VERIFY_CERT_PAGES.contains(pageNumber)) {
            return true;
        }
        // The verdict is a string map of which only infoType and showMessage are read. A missing
        // showMessage parses to false, so no form is shown.
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXBXYCLS05D", pageNumber);

        LOGGER.info("LicenseRepository verifyCertCount|{}", JSON.toJSONString(verifyResult));

        String verifyCertInfoType = verifyResult.get("infoType");
        boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
        boolean isForbidden = HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);

        // The prompt is shown even when access is allowed, because the return value depends only
        // on whether infoType equals the FORBIDDEN name.
        if (ifShowMessage) {
            formView.showForm(HRCertCommonHelper.getFormShowParameter(verifyCertInfoType, null, null));
        }

        return !isForbidden;
    }


    /**
     * 用于表单中页面校验证书数量
     */
    public Map<String, String> verifyCertCountForForm(String pageNumber) {
        return HRCertCommonHelper.verifyCertCount("1WXBXYCLS05D", pageNumber);
    }

    /**
     * Reads the person id through ermanfile.person and picks the label for protocoltype: "1" is
     * labor-contract new signing, "2" is employment-agreement new signing, and "3" is
     * other-supplementary-agreement new signing. Any other value leaves the label null, and the
     * null is passed on to the helper.
     */
    public String checkPersonLicenses(DynamicObject dynamicObject) {
        LOGGER.info("LicenseRepository.checkPersonLicenses={}", HRObjectUtils.isEmpty(dynamicObject) ? null : dynamicObject.getLong("ermanfile.person.id"));
        long personId = dynamicObject.getLong("ermanfile.person.id");
        String protocolType = dynamicObject.getString("protocoltype");
        //按协议类型取提示文本
        String protocolMsg = null;
        switch (protocolType) {
            case "1":
                protocolMsg = ResManager.loadKDString("劳动合同新签", "LicenseRepository_1", "hr-hlcm-business", new Object[0]);
                break;
            case "2":
                protocolMsg = ResManager.loadKDString("用工协议新签", "LicenseRepository_2", "hr-hlcm-business", new Object[0]);
                break;
            case "3":
                protocolMsg = ResManager.loadKDString("其他附属协议新签", "LicenseRepository_3", "hr-hlcm-business", new Object[0]);
                break;
            default:
                break;
        }

        String validateMsg = HRCertValidateServiceHelper.getValidataMsg(personId, protocolMsg);
        LOGGER.info("HRCertValidateServiceHelper.getValidataMsg={}", validateMsg);
        return validateMsg;
    }


    /**
     * Returns the helper's per-id result map as is, with no filtering or logging.
     */
    public Map<Long, Map<String, Object>> batchCheckPersonLicenses(List<Long> personIds) {
        Map<Long, Map<String, Object>> longMapMap = HRCertValidateServiceHelper.checkPersonLicenses(personIds);
        return longMapMap;
    }
}
