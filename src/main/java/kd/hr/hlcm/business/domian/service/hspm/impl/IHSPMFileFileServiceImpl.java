/*
 * Wraps remote calls to the hspm services for personnel file data: card fields of files, file ids
 * by employment relation or by employee, and revise log comparison, plus a local query of file
 * records. Card field lookups share a small LRU cache keyed per request trace, so the single-file
 * method reuses results already fetched for the same id list in the same request.
 */
package kd.hr.hlcm.business.domian.service.hspm.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.cache.LRUCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

public class IHSPMFileFileServiceImpl implements IHSPMFileService {
    private static final Log LOGGER = LogFactory.getLog(IHSPMFileFileServiceImpl.class);

    /**
     * Static, so all instances share it; it holds at most 20 keys.
     */
    private static final LRUCache<String, List<Map<String, Object>>> CACHE = new LRUCache<>(20);

    @Override
    public List<Map<String, Object>> getAllCardFieldByErManFileIds(List<Long> erManFileIDs) {
        final String erManFileJSON = JSON.toJSONString(erManFileIDs);
        // The key joins the JSON of the id list with the trace id, so ids [1,2] give "[1,2]"
        // followed by the trace id; the same ids in another order, or in another request, miss the
        // cache.
        final String key = erManFileJSON + RequestContext.get().getTraceId();

        List<Map<String, Object>> cacheResult = CACHE.get(key);
        if(Objects.nonNull(cacheResult)){
            return cacheResult;
        }

        // getCardFields
        LOGGER.info("erManFileIDs|{}", erManFileJSON);
        try {
            List<Map<String, Object>> result = (List) HRMServiceHelper.invokeHRService(
                    "hspm", "IHSPMService",
                    "getCardFields", new Object[]{erManFileIDs});

            // An empty result is cached too, so repeat calls in the same request do not call the
            // service again.
            CACHE.put(key, result);
            if(CollectionUtils.isEmpty(result)){
                LOGGER.info("call getCardFields is empty");
            }
            LOGGER.info("call getCardFields success.");
            return result;
        } catch (Exception exp) {
            LOGGER.error("call getCardFields error.", exp);
            return new ArrayList<>();
        }
    }

    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileID) {
        // Wraps the id in a one-element list, so it shares the cache key of a batch call for
        // exactly that id.
        List<Map<String, Object>> response = getAllCardFieldByErManFileIds(
                Lists.newArrayList(erManFileID));

        if(CollectionUtils.isEmpty(response)){
            return new HashMap<>();
        }

        return response.stream().findFirst().orElseGet(HashMap::new);
    }

    @Override
    public List<Map<String, Object>> getAllErmanFileIdByEmporgRel(List<Map<String, Object>> params) {
        // No logging or exception handling here, so a failing remote call propagates to the
        // caller.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRService(
                "hspm", "IHSPMService",
                "getAllErmanFileIdByEmporgRel", new Object[]{params});
    }

    @Override
    public Map<Long, Long> getNewestErmanByEmployee(List<Long> empIds, Boolean needQuit) {
        LOGGER.info("getNewestErmanByEmployee.empIds:{}", empIds);
        Map<Long, Long> resultMap = (Map)HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getErmanFileIdByEmployeeId", new Object[]{empIds, needQuit});
        LOGGER.info("getNewestErmanByEmployee.resultMap:{}", resultMap);
        return resultMap;
    }

    @Override
    public DynamicObject[] getEmpposrelByErmanId(List<Long> ermanIds) {
        HRBaseServiceHelper ermanFileServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        // Duplicate ids are removed before building the in filter; only employee, empposrel.id and
        // empentrel.id are loaded.
        QFilter idFilter = new QFilter("id", "in",
                ermanIds.stream().distinct().collect(Collectors.toList()));
        DynamicObject[] ermanFiles =
                ermanFileServiceHelper.query("employee,empposrel.id,empentrel.id",
                        new QFilter[] {idFilter});
        return ermanFiles;
    }

    @Override
    public Optional<Long> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordIdList) {
        LOGGER.info("param entityNumber|{},reviseRecordIdList|{}", entityNumber,reviseRecordIdList);
        final Map<String, Object> response = (Map<String, Object>) HRMServiceHelper.invokeHRService(
                "hspm", "IReviseRecordService",
                "queryAndCompareReviseLog", new Object[]{entityNumber, reviseRecordIdList});
        LOGGER.info("response |{}",response);
        // Only an explicit false counts as failure; a missing success flag falls through to
        // reading data.
        if(Objects.equals(response.get("success"),Boolean.FALSE)){
            return Optional.empty();
        }
        Map<String, Object> data = (Map<String, Object>) response.get("data");
        List<Map<String, Object>> reviseBoList = (List<Map<String, Object>>) data.get("reviseBoList");
        if(CollectionUtils.isEmpty(reviseBoList)){
            return Optional.empty();
        }
        // Takes the first record with a non-null employee and parses its string form, so an
        // employee value 1001 becomes Optional.of(1001L).
        return reviseBoList.stream()
                .map(bo -> bo.get("employee"))
                .filter(Objects::nonNull)
                .map(Object::toString)
                .map(Long::parseLong)
                .findFirst();
    }

}
