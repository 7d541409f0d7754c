/*
 * Calls the hrcs service (IHRCSService) for prompts, signing, keywords, contract subjects and
 * data rules.
 */
package kd.hr.hlcm.business.domian.service.hrcs.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;

/**
 * Every method is one remote call through call, which passes its method name and arguments and
 * casts the returned Object. The casts to generic maps are unchecked, hence the suppression.
 */
@SuppressWarnings("unchecked")
public class HRCSServiceImpl implements IHRCSService {

    /**
     * The method name is resolved by string at run time, so it must match the remote method
     * exactly. The varargs become the argument array.
     */
    private static Object call(String method, Object... args) {
        return HRMServiceHelper.invokeHRService("hrcs", "IHRCSService", method, args);
    }

    @Override
    public DynamicObject[] getPrompts(List<Long> promptIds) {
        // If the remote side returns another type, it shows up here as a ClassCastException, not
        // at the remote call.
        return (DynamicObject[]) call("getPrompts", promptIds);
    }

    @Override
    public DynamicObject getPromptContent(Long promptId) {
        return (DynamicObject) call("getPromptContent", promptId);
    }

    @Override
    public String getContent(Long promptId) {
        return (String) call("getContent", promptId);
    }

    @Override
    public SignRespParam toSign(DynamicObject contract, DynamicObject op) {
        // The contract and operator objects are passed as they are, and the response carries
        // whatever the remote signing returns.
        return (SignRespParam) call("toSign", contract, op);
    }

    @Override
    public SignRespParam getHandSignUrl(DynamicObject contract, String param) {
        return (SignRespParam) call("getHandSignUrl", contract, param);
    }

    @Override
    public SignRespParam sign(DynamicObject contract, DynamicObject op) {
        return (SignRespParam) call("sign", contract, op);
    }

    @Override
    public SignRespParam getPrevAndDown(DynamicObject contract, String type) {
        return (SignRespParam) call("getPrevAndDown", contract, type);
    }

    @Override
    public boolean authStatus(DynamicObject contract, DynamicObject op) {
        // The Boolean result is unboxed for the boolean return, so a null remote result throws
        // NullPointerException. The same holds for every boolean method in this class.
        return (Boolean) call("authStatus", contract, op);
    }

    @Override
    public boolean signStatus(DynamicObject contract, DynamicObject op, String status) {
        // status travels as the third argument, after the contract and the operator.
        return (Boolean) call("signStatus", contract, op, status);
    }

    @Override
    public DynamicObject selectKeywordMappingWithCondition(Long id) {
        return (DynamicObject) call("selectKeywordMappingWithCondition", id);
    }

    @Override
    @Deprecated
    public DynamicObject selectKeywordMapping(Long id) {
        // Deprecated, but it still forwards to its remote method like the others.
        return (DynamicObject) call("selectKeywordMapping", id);
    }

    @Override
    @Deprecated
    public Map<String, String> getRealReplacedMap(List<DynamicObject> keywords, DynamicObjectCollection entries) {
        return (Map<String, String>) call("getRealReplacedMap", keywords, entries);
    }

    @Override
    public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> keywords, DynamicObject bill, String entityNumber,
                                                        Map<String, String> custMap) {
        // The four arguments are sent in this order, which has to match the remote signature,
        // since lookup is by name only.
        return (Map<String, String>) call("getKeyWordRepMapWithCust", keywords, bill, entityNumber, custMap);
    }

    @Override
    @Deprecated
    public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> keywords, DynamicObject bill, String entityNumber) {
        return (Map<String, String>) call("getKeyWordReplacedMap", keywords, bill, entityNumber);
    }

    @Override
    @Deprecated
    public boolean contSubjectExists(Long subjectId) {
        return (Boolean) call("contSubjectExists", subjectId);
    }

    @Override
    public boolean contSubjectExistsNew(Long subjectId, DynamicObject bill) {
        return (Boolean) call("contSubjectExistsNew", subjectId, bill);
    }

    @Override
    public boolean cancel(DynamicObject contract, String reason) {
        return (Boolean) call("cancel", contract, reason);
    }

    @Override
    public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId) {
        // A null result passes through the cast as null, so a caller needs to check it before
        // joining it into a query.
        return (QFilter) call("getCurrUserDataRuleByEntityNumberAndPermItemId", entityNumber, permItemId);
    }

    @Override
    public Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] ids) {
        // ids travels as one element of the varargs array next to the two strings, so its elements
        // are not spread into separate arguments.
        return (Map<Object, Boolean>) call("matchDataRule", entityNumber, permItemId, ids);
    }

    @Override
    public QFilter getDataRuleForBdProp(String entityNumber, String permItemId, String propName) {
        return (QFilter) call("getDataRuleForBdProp", entityNumber, permItemId, propName);
    }

    @Override
    public Map<Long, Boolean> matchDataRuleForBdProp(String entityNumber, String propName, Set<Long> ids) {
        // The id set is sent whole. The returned map's Long keys are only checked when they are
        // read.
        return (Map<Long, Boolean>) call("matchDataRuleForBdProp", entityNumber, propName, ids);
    }

    @Override
    public boolean isKDCloudSign(String signType) {
        return (Boolean) call("isKDCloudSign", signType);
    }

    @Override
    public boolean isSupportBatchSign() {
        // Called with no arguments, so call receives an empty array.
        return (Boolean) call("isSupportBatchSign");
    }

    @Override
    public SignRespParam getBatchSignUrl(DynamicObject contract, List<String> ids) {
        // The list of ids is sent together with the contract as the batch to sign.
        return (SignRespParam) call("getBatchSignUrl", contract, ids);
    }

    @Override
    public SignRespParam abolish(DynamicObject contract, DynamicObject op) {
        // Like sign and toSign, it passes the contract and the operator and returns the remote
        // response unchanged.
        return (SignRespParam) call("abolish", contract, op);
    }
}
