/*
 * Sends extensible decisions through HR plugin proxies. Each method builds a proxy with a built-in
 * default for one SDK interface, runs the given call through callReplaceIfPresent, and reduces the
 * returned list to one value. When the list is empty, Boolean switches fall back to true and URLs
 * to the input; keyword maps are merged instead, and the renew count calls the default
 * implementation directly. A new proxy is made on every call, so nothing is shared between calls.
 */
package kd.hr.hlcm.business.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginCall;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.proxy.impl.CancelValidate;
import kd.hr.hlcm.business.domian.proxy.impl.DefaultHLCMSwitchService;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMAttachmentService;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMRenewCountService;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMTemplateService;
import kd.sdk.hr.hlcm.business.domain.IHLCMRenewCountService;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;
import kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService;
import kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService;
import kd.sdk.hr.hlcm.business.domain.validator.ICancelValidate;

public class ProxyUtils {

	private static final Log LOGGER = LogFactory.getLog(ProxyUtils.class);

	/**
	 *
	 * @param cancelValidate 具体校验逻辑
	 * @return 是否取消校验，true 不需要校验
	 */
	public static boolean isCancel(PluginCall<ICancelValidate, Boolean> cancelValidate){
		// CancelValidate is the built-in implementation that runs when no extension replaces it.
		HRPluginProxy<ICancelValidate> pluginProxy = HRPlugInProxyFactory.create(new CancelValidate(), ICancelValidate.class,ICancelValidate.class.getName(),null);
		List<Boolean> cancelProxyResult = pluginProxy.callReplaceIfPresent(cancelValidate);
		// 执行插件执行结果，如果没有插件点，则需要执行内置的插件
		boolean isNeedValidate = cancelProxyResult.stream().findFirst().orElse(true);
		// The plugin answers whether validation is needed, so the value is inverted: an empty
		// result becomes true, so isCancel returns false and validation runs.
		return !isNeedValidate;
	}

	/**
	 * 是否刷新个人信息
	 *
	 * @return 是否刷新个人信息
	 */
	public static boolean isFreshPersonInfo(DynamicObject signBill) {
		// Passes the sign bill into the switch call; like every switch here, it is true when no
		// result comes back.
		return isNeed(switchService -> switchService.isRefreshPersonInfo(signBill));
	}

	/**
	 * 初始化时是否需要校验使用日期
	 *
	 * @return 初始化时是否需要校验 使用日期
	 */
	public static boolean isInitNeedCheckUseDate() {
		return isNeed(IHLCMSwitchService::isInitNeedCheckUseDate);
	}

	/**
	 * 新增是否需要校验使用日期
	 *
	 * @return 是否需要校验使用日期
	 */
	public static boolean isNewNeedCheckUseDate() {
		return isNeed(IHLCMSwitchService::isNewNeedCheckUseDate);
	}

	/**
	 * 签署台账签订条目是否单选
	 *
	 * @return 单选 返回 true
	 */
	public static boolean isEntryEntitySingleSelect() {
		return isNeed(IHLCMSwitchService::isEntryEntitySingleSelect);
	}


	/**
	 * Shared by all switch methods: the same DefaultHLCMSwitchService default, and true when the
	 * result list is empty, so a missing answer counts as yes.
	 */
	private static boolean isNeed(PluginCall<IHLCMSwitchService, Boolean> isNeed) {
		HRPluginProxy<IHLCMSwitchService> pluginProxy = HRPlugInProxyFactory.create(new DefaultHLCMSwitchService(),
				IHLCMSwitchService.class, IHLCMSwitchService.class.getName(),null);
		List<Boolean> isRefreshPersonInfoResult = pluginProxy.callReplaceIfPresent(isNeed);
		// 执行插件执行结果，如果没有插件点，则需要执行内置的插件
		return isRefreshPersonInfoResult.stream().findFirst().orElse(true);
	}

	/**
	 * 附件转化为可见URL
	 * @param attachmentUrl 原始的 URL
	 * @return 可见URL
	 */
	public static String attachmentPreviewRealUrl(String attachmentUrl){
		// A null or empty URL is returned unchanged, without building a proxy.
		if (HRStringUtils.isEmpty(attachmentUrl)){
			return attachmentUrl;
		}
		return attachmentRealUrl(attachmentUrl,attachmentService -> attachmentService.getRealPreviewUrl(attachmentUrl));
	}

	/**
	 * 附件转化为可下载URL
	 * @param attachmentUrl 原始的 URL
	 * @return 可下载URL
	 */
	public static String attachmentDownloadRealUrl(String attachmentUrl){
		if (HRStringUtils.isEmpty(attachmentUrl)){
			return attachmentUrl;
		}
		return attachmentRealUrl(attachmentUrl,attachmentService -> attachmentService.getRealDownloadUrl(attachmentUrl));
	}

	public static Map<String, String> getKeyWordRepMapWithCust(PluginCall<IHLCMTemplateService, Map<String, String>> getCustKeyWord) {
		HRPluginProxy<IHLCMTemplateService> pluginProxy = HRPlugInProxyFactory.create(new HLCMTemplateService(), IHLCMTemplateService.class,
				IHLCMTemplateService.class.getName(),null);
		List<Map<String, String>> proxyResult = pluginProxy.callReplaceIfPresent(getCustKeyWord);
		// Every returned map is merged in list order, and on a duplicate key the later map wins;
		// for example {a=1} then {a=2} gives a=2. An empty list gives an empty map.
		Map<String, String> resMap = new HashMap<>();
		for (Map<String, String> map : proxyResult) {
			resMap.putAll(map);
		}
		return resMap;
	}

	private static String attachmentRealUrl(String attachmentUrl, PluginCall<IHLCMAttachmentService, String> attachmentService) {
		HRPluginProxy<IHLCMAttachmentService> pluginProxy = HRPlugInProxyFactory.create(new HLCMAttachmentService(), IHLCMAttachmentService.class, IHLCMAttachmentService.class.getName(),null);
		List<String> cancelProxyResult = pluginProxy.callReplaceIfPresent(attachmentService);
		// With no result, the original URL is returned unchanged.
		return cancelProxyResult.stream().findFirst().orElse(attachmentUrl);
	}


	/**
	 * 累计续签次数
	 * @param signBill 签署台账
	 * @return 累计续签次数
	 */
	public static int getRenewCount(DynamicObject signBill) {
		// Kept in a variable because it serves both as the proxy default and as the direct
		// fallback below.
		HLCMRenewCountService defaultPlugin = new HLCMRenewCountService();
		HRPluginProxy<IHLCMRenewCountService> pluginProxy = HRPlugInProxyFactory.create(defaultPlugin, IHLCMRenewCountService.class,
				IHLCMRenewCountService.class.getName(),null);
		List<Integer> cancelProxyResult = pluginProxy.callReplaceIfPresent(renewCountService -> renewCountService.getRenewCount(signBill));
		// 执行插件执行结果，如果没有插件点，则需要执行内置的插件
		Integer renewCount = cancelProxyResult.stream().findFirst().orElseGet(() -> defaultPlugin.getRenewCount(signBill));
		LOGGER.info("renewCount|{}",renewCount);
		// The Integer is unboxed to int on return.
		return renewCount;
	}

}
