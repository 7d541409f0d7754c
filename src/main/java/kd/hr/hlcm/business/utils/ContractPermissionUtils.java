/*
 * Checks whether the current user holds one of four permission items on entity
 * "hlcm_invalicontract" in app "hlcm". On denial the method also shows an error notification on
 * the given form view. Each check method passes one fixed item id to checkPermission and returns
 * its result, so a caller can stop its action on false knowing the user has already been told why.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 合同(协议)权限工具类
 *
 */
public class ContractPermissionUtils {

    private static final Log log = LogFactory.getLog(ContractPermissionUtils.class);

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private ContractPermissionUtils() {
    }

    /**
     * Permission item ids sent to the permission service; each check method uses exactly one of
     * them.
     */
    private static String PERMITEM_VIEW = "47150e89000000ac";
    private static String PERMITEM_NEW = "47156aff000000ac";
    private static String PERMITEM_EXPORT = "4730fc9f000004ae";
    private static String PERMITEM_CANCEL = "4730fc9f000028ae";

    /**
     * 查询权限
     */
    public static boolean checkQueryPermission(IFormView formView) {
        // The notification is shown here before false is returned, so the caller only has to abort
        // and need not show a message of its own.
        boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_VIEW);
        if (!isPass) {
            formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“查询”权限，请联系管理员。", "ContractPermissionUtils_0",
                    "hr-hlcm-business", new Object[0]));
        }
        return isPass;
    }

    /**
     * 新增权限
     */
    public static boolean checkAddPermission(IFormView formView) {
        boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_NEW);
        if (!isPass) {
            formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“新增”权限，请联系管理员。", "ContractPermissionUtils_1",
                    "hr-hlcm-business", new Object[0]));
        }
        return isPass;
    }

    /**
     * 导出权限
     */
    public static boolean checkExportPermission(IFormView formView) {
        // Uses the export item id.
        boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_EXPORT);
        if (!isPass) {
            formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“导出”权限，请联系管理员。", "ContractPermissionUtils_2",
                    "hr-hlcm-business", new Object[0]));
        }
        return isPass;
    }

    /**
     * 取消作废权限
     */
    public static boolean checkCancelPermission(IFormView formView) {
        // Uses the cancel item id.
        boolean isPass = checkPermission("hlcm", "hlcm_invalicontract", PERMITEM_CANCEL);
        if (!isPass) {
            formView.showErrorNotification(ResManager.loadKDString("无“作废合同(协议)”的“取消作废”权限，请联系管理员。", "ContractPermissionUtils_3",
                    "hr-hlcm-business", new Object[0]));
        }
        return isPass;
    }

    /**
     * 权限校验
     *
     * @param appId      应用编码
     * @param entityNum  实体编码
     * @param permItemId 权限功能id
     * @return 是否有权限
     */
    public static boolean checkPermission(String appId, String entityNum, String permItemId) {
        // The user id is always taken from the current RequestContext, so the result concerns
        // whoever made the current request; no other user can be checked through this method.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
    }
}
