/*
 * Singleton data access over the sign bills (hlcm_contractapplybase): lookup by contract number
 * and the checks that the chosen templates allow the bill's sign way.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

public class ContractSignApplyRepository {

    /**
     * Entity number that getByContractNumber passes to CommonRepository.
     */
    private static final String ENTITY = "hlcm_contractapplybase";

    /**
     * The sign-way codes are wrapped in commas, so contains matches a whole code. The stored
     * signway must have commas at both ends: ",1,2," contains ",1," and ",2,", but "1,2" matches
     * neither, and ",11," does not match ",1,".
     */
    private static final String ELE_SIGN = ",1,";

    private static final String PAPER_SIGN = ",2,";

    private static final ContractSignApplyRepository REPOSITORY = new ContractSignApplyRepository();

    private ContractSignApplyRepository() {
    }

    public static ContractSignApplyRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * Returns the first bill with that number, or null. An empty selectFields loads the whole
     * bill.
     */
    public DynamicObject getByContractNumber(String selectFields, String contractNumber) {
        return CommonRepository.queryOne(ENTITY, selectFields, new QFilter[]{new QFilter("contractnumber", "=", contractNumber)});
    }

    /**
     * 模板均支持电子签署时返回空串，否则返回提示
     */
    public String checkEleSignOnly(DynamicObjectCollection entryRows) {
        // names is empty when every template supports the sign way, or when no row has a template,
        // because rows without one are skipped.
        String names = namesNotSupporting(entryRows, ELE_SIGN);
        if (names.isEmpty()) {
            return "";
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("合同模板“%s”不支持电子签署，请修改签署方式或合同模板。",
                "ContractSignApplyRepository_0", "hr-hlcm-business"), names);
    }

    /**
     * 模板均支持纸质签署时返回传入的提示，否则在其后追加提示
     */
    public String checkPaperSign(DynamicObjectCollection entryRows, String msg) {
        String names = namesNotSupporting(entryRows, PAPER_SIGN);
        if (names.isEmpty()) {
            return msg;
        }
        // The second message is appended to msg with no separator, so the result of
        // checkEleSignOnly can be passed in as msg to gather both prompts.
        return msg + String.format(Locale.ROOT, ResManager.loadKDString("合同模板“%s”不支持纸质签署，请修改签署方式或合同模板。",
                "ContractSignApplyRepository_1", "hr-hlcm-business"), names);
    }

    private static String namesNotSupporting(DynamicObjectCollection entryRows, String signWay) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : entryRows) {
            DynamicObject template = row.getDynamicObject("contracttemplate");
            if (template == null) {
                continue;
            }
            // A template reference that has an id but no signway loaded is reloaded from
            // hlcm_contracttemplate. If that record is gone, the reference is kept, and its empty
            // signway then counts as unsupported.
            if (HRStringUtils.isEmpty(template.getString("signway")) && template.getLong("id") != 0) {
                DynamicObject stored = CommonRepository.queryById("hlcm_contracttemplate", "id,name,signway", template.getLong("id"));
                template = stored == null ? template : stored;
            }
            String templateSignWay = template.getString("signway");
            // A null signway, or one without the code, adds the name. A template used on several
            // rows is listed once per row.
            if (templateSignWay == null || !templateSignWay.contains(signWay)) {
                names.add(template.getString("name"));
            }
        }
        // Names are joined with the enumeration comma, e.g. "A、B". An empty list gives the empty
        // string that the callers test for.
        return String.join("、", names);
    }
}
