/*
 * Validates a contract-cancellation application before it is accepted. Each public method reads
 * fields of the application DynamicObject, and of its old contract through "oldcontract." paths,
 * then returns a localized error message, or an empty string when the check passes. Callers reach
 * the methods through one shared instance and can run them in any order, treating any non-empty
 * result as a failure. Two checks hand work to other services: one asks IHRCSService about the old
 * contract number, and the sign-way check passes the protocol entry rows to
 * ContractSignApplyRepository.
 */
package kd.hr.hlcm.business.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;

public class CancelProtocolValidUtils {
	private static final Log LOGGER = LogFactory.getLog(CancelProtocolValidUtils.class);
	/**
	 * The class has no fields besides this instance and the logger, so one instance serves every
	 * caller.
	 */
	private static final CancelProtocolValidUtils CANCEL_PROTOCOL_VALID_UTILS = new CancelProtocolValidUtils();

	public static CancelProtocolValidUtils getInstance(){
		return CANCEL_PROTOCOL_VALID_UTILS;
	}

	public String isKDCloudSignValidate(DynamicObject applyObject){
		// Only the first row of the old contract's entry collection is inspected; an empty or
		// missing collection passes at once with an empty string.
		DynamicObjectCollection dynamicObjectCollection = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
		if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
			return "";
		}
		DynamicObject dynamicObject = dynamicObjectCollection.get(0);
		// The service is called only when the new application's signway is "1"; any other sign
		// way, or an empty first row, passes without a lookup.
		if (HRStringUtils.equals("1",applyObject.getString("signway")) && !HRObjectUtils.isEmpty(dynamicObject)) {
			String contractNo = dynamicObject.getString("contractno");
			LOGGER.info("CancelProtocolValidUtils.isKDCloudSignValidate={}",contractNo);
			// A true answer for the old contract number produces rejection message _0; false falls
			// through to the empty result.
			boolean kdCloudSign = IHRCSService.getInstance().isKDCloudSign(contractNo);
			if (kdCloudSign){
				return  ResManager.loadKDString("原文件电子签署版本较低，暂不支持线上解除合同。当前您可通过纸质签署的方式签订解除协议。","CancelProtocolValidUtils_0","hr-hlcm-business", new Object[0]);
			}
		}
		return "";
	}


	public String isInitOrPaperDataValidate(DynamicObject applyObject) {
		long initBatch = applyObject.getLong("oldcontract.initbatch");
		String oldSignWay =  applyObject.getString("oldcontract.signway");
		// Rejects only when the new signway is "1" and either the old contract's initbatch is
		// non-zero or its own signway is "2". For example, initbatch 0 with old signway "1" and
		// new signway "1" passes, while initbatch 5 with new signway "1" fails.
		if ((initBatch != 0 && "1"
				.equals(applyObject.getString("signway")))|| (("2".equals(oldSignWay))
				&& ("1".equals(applyObject.getString("signway"))))) {
			return  ResManager.loadKDString("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。","CancelProtocolValidUtils_1","hr-hlcm-business", new Object[0]);
		}
		return "";
	}

	public String CancelProtocolMustInputValidate(DynamicObject applyObject) {
		boolean issignprotocol = applyObject.getBoolean("issignprotocol");
		Date signeddate = applyObject.getDate("signeddate");
		DynamicObject contracttype = applyObject.getDynamicObject("contracttype");
		String signway = applyObject.getString("signway");
		DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("entryentity");
		// With the protocol switch on, the rules run in a fixed order and the first failure is
		// returned: rows exist, then header fields and row count, then contract category, then
		// whether the template's type matches.
		if (issignprotocol) {
			if (entryentity.size() == 0) {
				return ResManager.loadKDString("您已开启“是否签订解除协议”开关，请按要求维护“待新签的劳动合同解除协议”区域中的信息。","CancelProtocolValidUtils_8","hr-hlcm-business", new Object[0]);
			}
			// A missing date, contract type or sign way fails, and so does more than one row for
			// any sign way; signway "1" also needs exactly one row. Empty rows already returned
			// above, so one row passes here whatever the sign way, and two rows always fail.
			if (signeddate == null || HRObjectUtils.isEmpty(contracttype) || HRStringUtils.isEmpty(signway)
					|| ("1".equals(signway)
					&& entryentity.size() != 1)
					|| entryentity.size() > 1) {
				return ResManager.loadKDString("检测到当前需签订解除协议，请填写完整预计签订日期、合同类型、签署方式，如果签署方式为“电子签署”，则解除协议合同模板为必填且最多填写一个。","CancelProtocolValidUtils_2","hr-hlcm-business", new Object[0]);
			}
			// The group id is compared as a string with the id of the OTHER category; a contract
			// type in any other group gets message _6.
			Long contractCat = applyObject.getLong("contracttype.group.id");
			LOGGER.info("CancelProtocolValidUtils.matchTemplateContractType.contractCat={}",contractCat);
			if (!HRStringUtils.equals(String.valueOf(ContractTypeCatEnum.OTHER.getPkId()), String.valueOf(contractCat))) {
				return ResManager.loadKDString("合同类型的合同大类需为其他附属协议，请修改。","CancelProtocolValidUtils_6","hr-hlcm-business", new Object[0]);
			}
			if (!CollectionUtils.isEmpty(entryentity)) {
				DynamicObject dynamicObject = entryentity.get(0);
				DynamicObject contracttemplate = dynamicObject.getDynamicObject("contracttemplate");
				// A row without a template skips this comparison. Otherwise the template's
				// contract type name must equal the header contract type name; contracttype is
				// known to be non-empty here because the earlier check would have returned.
				if (contracttemplate != null
						&& !HRStringUtils.equals(contracttemplate.getString("contracttype.name"),
						contracttype.getString("name"))) {
					return ResManager.loadKDString("合同模板的合同类型与填写的合同类型需一致，请修改。","CancelProtocolValidUtils_7","hr-hlcm-business", new Object[0]);
				}
			}
		} else {
			// With the switch off, every protocol field must be empty; filling any one of them,
			// even one entry row, returns message _5.
			if (signeddate != null || !HRObjectUtils.isEmpty(contracttype) || !HRStringUtils.isEmpty(signway)
					|| !CollectionUtils.isEmpty(entryentity)) {
				return ResManager.loadKDString("如需签订解除协议，请填写完整预计签订日期、合同类型、签署方式、合同模板（至多填1个）；若不需签订解除协议，则无需填写以上内容。","CancelProtocolValidUtils_5","hr-hlcm-business", new Object[0]);
			}
		}
		return "";
	}

	public String matchSignwayValidate(DynamicObject applyObject){
		String signway = applyObject.getString("signway");
		DynamicObjectCollection dys = applyObject.getDynamicObjectCollection("entryentity");
		String tmpMsg = "";
		// When ContractSignUtils.notCheckEntryData says the rows need no check, the empty message
		// is returned before any repository call.
		if (ContractSignUtils.notCheckEntryData(applyObject)) {
			return tmpMsg;
		}
		// Only signway "1" and "2" start a repository check and they exclude each other, so at
		// most one check runs and its text is returned as is; any other value returns an empty
		// string.
		if ("1".equals(signway)){
			tmpMsg = ContractSignApplyRepository.getInstance().checkEleSignOnly(dys);
		}
		if ("2".equals(signway)){
			 tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys, tmpMsg);
		}
		return tmpMsg;
	}

	public String signDateCannotBeforeOldStartDateValidate(DynamicObject applyObject) {
		Date startDate = applyObject.getDate("oldcontract.startdate");
		Date signedDate = applyObject.getDate("signeddate");
		// before() is strict, so a signed date equal to the start date passes and only an earlier
		// one fails; if either date is missing the check is skipped.
		if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(signedDate)
				&& signedDate.before(startDate)) {
			// The start date is formatted by HRDateTimeUtils.formatDate and placed into the %s
			// placeholder of message _3.
			return String.format(Locale.ROOT, ResManager.loadKDString("解除协议预计签订日期应晚于或等于原合同开始日期“%s”。","CancelProtocolValidUtils_3","hr-hlcm-business", new Object[0]),
					HRDateTimeUtils.formatDate(startDate));
		}
		return "";
	}

	public String isExistMultiEntry(DynamicObject applyObject, String protocolType) {
		DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
		// Zero or one old-contract row returns an empty string; two or more return a notice, with
		// protocolType filling both placeholders.
		if (!CollectionUtils.isEmpty(entryentity) && entryentity.size() > 1) {
			return String.format(Locale.ROOT, ResManager.loadKDString("检测到原%1s签署时一并签署了其它文件，%2s解除时，其它文件在系统中也会一并解除。","CancelProtocolValidUtils_4","hr-hlcm-business", new Object[0]),
					protocolType,protocolType);
		}
		return "";
	}
}
