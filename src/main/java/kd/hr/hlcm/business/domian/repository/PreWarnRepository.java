/*
 * Singleton data access over the warning table hlcm_prewarn.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PreWarnRepository {

    private static final Log LOGGER = LogFactory.getLog(PreWarnRepository.class);

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_prewarn");

    private static final PreWarnRepository REPOSITORY = new PreWarnRepository();

    private PreWarnRepository() {
    }

    public static PreWarnRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 删除该人员某协议类型下、合同用工类型为 posTypeId 的预警
     */
    public void deletePreWarn(long personId, long posTypeId, String protocolType) {
        // Contract ids come from all of the person's contracts of that employment type. Protocol
        // type and current version are not filtered here.
        DynamicObject[] contracts = new HRBaseServiceHelper("hlcm_contractsource").query("id", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("postype", "=", posTypeId)});
        // The ids are collected once for both the log line and the "in" filter below.
        List<Long> contractIds = Stream.of(contracts).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        LOGGER.info("deletePreWarn person|{},postype|{},protocoltype|{},contracts|{}", personId, posTypeId, protocolType, contractIds);
        // A warning is deleted only when it matches the person, the protocol type and one of those
        // contract ids. Warnings tied to the person's other contracts stay.
        SERVICE_HELPER.deleteByFilter(new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("protocoltype", "=", protocolType), new QFilter("contract", "in", contractIds)});
    }
}
