/*
 * Singleton data access over the contract table hlcm_contractsource: loads, new empty contracts,
 * and the checks the warnings rest on.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class ContractRepository {

    /**
     * Bound to the contract entity. Every load, query and new record in this class goes through
     * it.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    private static final ContractRepository REPOSITORY = new ContractRepository();

    private ContractRepository() {
    }

    public static ContractRepository getInstance() {
        return REPOSITORY;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * Returns a new, unsaved contract record. The caller fills it, as GenContractService does by
     * copying a sign bill and clearing the ids.
     */
    public DynamicObject generate() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 该人员是否存在同一用工类型、协议类型的待生效合同
     */
    public boolean existWaitEffect(long personId, long posTypeId, String protocolType) {
        // Starts from the shared filter on person, employment type, protocol type and current
        // version. The pending status then narrows it.
        QFilter filter = samePersonFilter(personId, posTypeId, protocolType);
        filter.and("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
        // Only the id is queried, because the answer needs just whether any row exists.
        return SERVICE_HELPER.query("id", new QFilter[]{filter}).length > 0;
    }

    /**
     * 该人员是否存在同一用工类型、协议类型且开始日期更晚的合同
     */
    public boolean existMoreNew(DynamicObject contract) {
        // The contract itself can't match, since its own start date is not later than itself.
        QFilter filter = samePersonFilter(contract.getLong("person_id"), contract.getLong("postype_id"),
                contract.getString("protocoltype"));
        // Strictly later: a contract that starts on the same day as this one does not count.
        filter.and("startdate", ">", contract.getDate("startdate"));
        return SERVICE_HELPER.query("id", new QFilter[]{filter}).length > 0;
    }

    /**
     * 已到期的当前合同（其他附属协议除外）
     */
    public DynamicObject[] getExpiredUnsignedContract() {
        // Truncated to the day, so with enddate "<" today a contract ending today is not yet
        // returned. Only contracts that ended yesterday or earlier are.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and("datastatus", "=", "1");
        // Rows whose protocol type is the FS key are left out.
        filter.and("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
        filter.and("enddate", "<", today);
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * Each condition is joined with and, so all four must hold.
     */
    private static QFilter samePersonFilter(long personId, long posTypeId, String protocolType) {
        QFilter filter = new QFilter("person", "=", personId);
        filter.and("postype", "=", posTypeId);
        filter.and("protocoltype", "=", protocolType);
        filter.and("iscurrentversion", "=", "1");
        return filter;
    }
}
