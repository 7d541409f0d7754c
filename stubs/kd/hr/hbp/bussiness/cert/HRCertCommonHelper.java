// Stand-in for the HR base platform's licence-count check. No licence is held here, so every check is refused
// (FORBIDDEN, with the prompt shown), always; there is no key or switch to change that.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class HRCertCommonHelper {

    private static final String PROMPT_FORM = "hbp_certprompt";

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String appId, String page) {
        Map<String, String> verdict = new HashMap<>();
        verdict.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        verdict.put("showMessage", "true");
        return verdict;
    }

    public static FormShowParameter getFormShowParameter(String infoType, Object appId, Object page) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PROMPT_FORM);
        parameter.setCustomParam("infoType", infoType);
        return parameter;
    }
}
