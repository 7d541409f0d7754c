/*
 * Declares the operations contract code uses for prompts, electronic signing, keyword replacement,
 * contract subjects and data permission rules, with the implementation obtained through
 * ServiceFactory in getInstance. Signing calls take the contract DynamicObject and return a
 * SignRespParam, while the permission methods return either a QFilter to add to queries or per-id
 * match results.
 */
package kd.hr.hlcm.business.domian.service.hrcs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

public interface IHRCSService {
    static IHRCSService getInstance() {
        return ServiceFactory.getService(IHRCSService.class);
    }

    DynamicObject[] getPrompts(List<Long> promptIds);

    DynamicObject getPromptContent(Long promptId);

    String getContent(Long promptId);

    SignRespParam toSign(DynamicObject contract, DynamicObject op);

    SignRespParam getHandSignUrl(DynamicObject contract, String param);

    SignRespParam sign(DynamicObject contract, DynamicObject op);

    SignRespParam getPrevAndDown(DynamicObject contract, String type);

    boolean authStatus(DynamicObject contract, DynamicObject op);

    boolean signStatus(DynamicObject contract, DynamicObject op, String status);

    DynamicObject selectKeywordMappingWithCondition(Long id);
    
    /**
     * Deprecated; selectKeywordMappingWithCondition above takes the same Long id.
     */
    @Deprecated
    DynamicObject selectKeywordMapping(Long id);

    @Deprecated
    Map<String, String> getRealReplacedMap(List<DynamicObject> keywords, DynamicObjectCollection entries);

    Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> keywords, DynamicObject bill, String entityNumber, Map<String, String> custMap);

    /**
     * Deprecated; getKeyWordRepMapWithCust takes the same arguments plus a custMap.
     */
    @Deprecated
    Map<String, String> getKeyWordReplacedMap(List<DynamicObject> keywords, DynamicObject bill, String entityNumber);

    /**
     * Deprecated; contSubjectExistsNew takes the subject id together with the bill.
     */
    @Deprecated
    boolean contSubjectExists(Long subjectId);

    boolean contSubjectExistsNew(Long subjectId, DynamicObject bill);

    boolean cancel(DynamicObject contract, String reason);

    QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId);

    /**
     * Returns a match flag keyed by each of the given ids for the entity and permission item.
     */
    Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] ids);

    QFilter getDataRuleForBdProp(String entityNumber, String permItemId, String propName);

    Map<Long, Boolean> matchDataRuleForBdProp(String entityNumber, String propName, Set<Long> ids);

    boolean isKDCloudSign(String signType);

    boolean isSupportBatchSign();

    SignRespParam getBatchSignUrl(DynamicObject contract, List<String> ids);

    SignRespParam abolish(DynamicObject contract, DynamicObject op);
}
