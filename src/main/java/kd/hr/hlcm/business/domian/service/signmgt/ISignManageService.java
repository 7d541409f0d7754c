/*
 * Declares the sign-bill management operations, and getInstance obtains an implementation through
 * ServiceFactory; the interface holds no state and leaves every operation to the implementation.
 * The operations fall into a few groups: Excel export heads and batch pre-validation that take a
 * failData map alongside the ids, batch actions over lists of Long ids that each return a Map
 * keyed by Long, and per-bill handlers that take a sign bill and often its activity as
 * DynamicObject. It also has status queries that turn activity objects into ActivityStatusEnum or
 * ActivityProcessStatusEnum values, and contract or file generation by keyword replacement.
 * Several operations have a second multi-task form that also takes a task id, flow id or process
 * instance id. The interface, getInstance, batchReplaceKeywordGenContract and
 * archiveAfterTransaction all carry @SdkDeprecated.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 签约管理
 */
@SdkDeprecated
public interface ISignManageService {

    @SdkDeprecated
    static ISignManageService getInstance(){
        // The lookup is keyed by the interface's Class object, so ServiceFactory.getService alone
        // decides which implementation comes back and whether repeated calls share one instance.
        // Nothing here caches the result, so every call repeats the lookup.
        return ServiceFactory.getService(ISignManageService.class);
    }

    // 获取签约单基本的Excel头
    List<HRExportHeadObject> getSignBillBaseExcelHead(String extendViewName);

    // 获取批量确认Excel头
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String selectColumnListId);

    //申请单批量预校验，获取导出数据和错误信息
    List<Map<String, Object>> applyBillPreValidateExportData(Object[] pks, Map<Object, String> failData, String extendViewName);

    //流程节点批量预校验，获取导出数据和错误信息
    List<Map<String, Object>> activityPreValidateExportData(Object[] pks, Map<Object, String> failData);

    // 批量开始签约
    Map<Long, String> batchBeginSign(List<Long> pkList);

    // 批量确认完成
    Map<Long, String> batchCompleteSign(List<Long> pkList);

    // 批量归档
    Map<Long, String> batchConfirmArchive(List<Long> pkList);

    // 批量企业签署
    Map<Long, String> batchCompanySign(List<Long> pkList);

    // 撤销
    void cancel(DynamicObject signBill);

    /**
     * 正常流程签署失败
     * 实现签约回调组件，在出现签约失败的情况时对外提供回调接口
     * @return
     */
    String companySignNotify(String flowId);

    /**
     * 正常流程签署失败
     * 多任务模式
     * @param signBill
     * @param taskId
     * @return
     */
    String companySignNotifyMulTaskMode(DynamicObject signBill, String taskId);

    /**
     * 拦截人权系统-员工确认入职页面，加载页面数据
     * @return
     */
    DynamicObject loadCurUserSignBill(String processInstId);

    /**
     * 人权系统-信息确认完成
     * @param processInstId
     * @param signBill
     */
    void empInfoConfirm(String processInstId, DynamicObject signBill);

    /**
     * 关闭人权系统流程
     * 正常流程签署失败
     * 员工签署
     * 员工确认入离职通知书
     * @param signBill
     */
    void empSignComplete(DynamicObject signBill);

    /**
     * 关闭人权系统流程
     * 多任务模式
     * @param signBill
     * @param processInstId
     */
    void empSignCompleteMulTaskMode(DynamicObject signBill, String processInstId);

    /**
     * 签约单封面页面“查看文档”
     * @param view
     */
    void viewContract(IFormView view);

    /**
     * 判断流程是否能够开始
     * @param status
     * @return
     */
    boolean isAbleBeginSign(ActivityStatusEnum status);

    /**
     * 实时获取流程活动状态枚举映射Map
     * @param activities
     * @return
     */
    Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] activities);

    /**
     * 实时获取流程活动状态枚举
     * @param activity
     * @return
     */
    ActivityStatusEnum getActivityStatusEnum(DynamicObject activity);

    /**
     * 实时获取流程活动进展状态枚举映射Map
     * @param activities
     * @return
     */
    Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities);

    /**
     * 实时获取流程活动进展状态枚举
     * @param activity
     * @return
     */
    ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity);

    /**
     * 开始签约前处理器
     * @param activity
     * @return
     */
    String beginSignHandler(DynamicObject activity, DynamicObject signBill);
    /**
     * 开始签约前处理器
     * 重载方法
     * @param activity
     * @param signBill
     * @param mulTaskMode 是否多任务模式
     * @return
     */
    String beginSignHandler(DynamicObject activity, DynamicObject signBill, boolean mulTaskMode);

    /**
     * 员工签署
     * @param view
     * @param signBill
     * @param activity
     */
    void empSign(IFormView view, DynamicObject activity, DynamicObject signBill);

    /**
     * 批量签署
     * @param view
     * @param signBill
     */
    void empBatchSign(IFormView view, DynamicObject signBill);

    /**
     * 企业签署
     * @param signBill
     * @return
     */
    String companySignHandler(DynamicObject signBill);

    /**
     * 确认完成
     * @param signBill
     * @param activity
     * @return
     */
    String completeSignHandler(DynamicObject signBill, DynamicObject activity);

    /**
     * 正常流程签署失败
     * @param signBill
     */
    void signFailNotifyHandler(DynamicObject signBill);

    /**
     * 多任务模式
     * @param signBill
     * @param flowId
     * @param errorMsg
     */
    void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String flowId, String errorMsg);

    /**
     * 确认归档
     * @param signBill
     * @return
     */
    String confirmArchiveHandler(DynamicObject signBill);

    /**
     * 多场景权限校验
     * @param view
     * @param repairSecurityContext
     * @param signBillId
     * @return
     */
    String permissionValidate(IFormView view, String repairSecurityContext, String signBillId);

    /**
     * 初始化提示信息
     * @param view
     * @param signBillId
     * @param repairSecurityContext
     */
    void initPrompt(IFormView view, Long signBillId, String repairSecurityContext);

    /**
     * 批量替换关键字生成合同
     * @param listContractFileF7 合同文件
     * @param v2Modify true是替换v2的文件，false是替换v1的文件
     */
    @SdkDeprecated
    void batchReplaceKeywordGenContract(DynamicObject[] listContractFileF7, boolean v2Modify);

    /**
     * 替换关键字生成合同
     * @param signBill 加锁的签约单
     * @param sourceActivity
     * @param v2Modify 是否替换v2的文件
     * @param existEmployee 是否存在员工
     * @return 生成的文档地址
     */
    String replaceKeywordGenContract(DynamicObject signBill, DynamicObject sourceActivity, boolean v2Modify, boolean existEmployee);

    /**
     * 替换关键字生成合同
     * 多任务模式
     * @param signBill
     * @param sourceActivity
     * @param taskId
     * @return 生成的文档地址
     */
    String replaceKeywordGenContract(DynamicObject signBill, DynamicObject sourceActivity, String taskId);

    /**
     * 将员工和档案工作经历信息刷到签约单上
     * @param signBill
     */
    void refreshPersonInfo(DynamicObject signBill);

    /**
     * 保存签署的文档url到签约单
     * @param signBill
     * @param docUrlList
     */
    void updateSignDocUrl(DynamicObject signBill, List<String> docUrlList, String flowId);

    /**
     * @param signBills
     */
    @SdkDeprecated
    void archiveAfterTransaction(DynamicObject... signBills);

    /**
     * @param signBill
     * 校验金额
     */
    void validateMuchValue(DynamicObject signBill);


    /**
     * 作废提交的签约流程
     * @param signBillIdList
     */
    void abandonSignProcess(List<Long> signBillIdList, List<String> taskList, Long operatorUserId);

    /**
     * @return true开启多任务模式生成分文件，false生成总文件
     */
    boolean isSupportMulPartFileSign();

    /**
     * @param signBill
     * @return true 开启了支持撤销的参数并且购买了功能能力，否则返回false
     */
    boolean isSupportCancelSign(DynamicObject signBill);

    /**
     * 替换关键字生成附件
     * @param signBill
     * @param sourceActivity
     * @param existEmployee
     * @param v2Modify
     * @return url对
     */
    Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject sourceActivity, boolean existEmployee, boolean v2Modify);

    /**
     * Answers for one particular sign bill, unlike isSupportMulPartFileSign, which takes no bill.
     * The interface pairs several operations with a multi-task form: companySignNotify with
     * companySignNotifyMulTaskMode, empSignComplete with empSignCompleteMulTaskMode,
     * signFailNotifyHandler with signFailNotifyHandlerMulTaskMode, and the
     * replaceKeywordGenContract overload that takes a taskId. This per-bill flag is the one check
     * here that can tell a caller which form fits a given bill.
     */
    boolean isMultiTask(DynamicObject signBill);

    /**
     * 作废合同
     * @param view
     * @param processInstId
     * @param activityId
     */
    void invalidateContract(IFormView view, String processInstId, String activityId);

    /**
     * 加载当前用户的合同
     * @param processInstId
     * @return
     */
    DynamicObject loadCurUserContract(String processInstId);

    /**
     * 作废合同完成
     * @param signBill
     * @param activity
     */
    void invalidateComplete(DynamicObject signBill, DynamicObject activity);

    /**
     * 获取PDF生成模式的参数配置
     *
     */
    boolean isToPDF();
}
