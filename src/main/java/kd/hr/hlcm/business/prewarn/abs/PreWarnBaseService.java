/*
 * Builds the rows of the hlcm_prewarn table for one warning type. A subclass supplies the
 * candidate contracts and the sign statuses to skip. insert() first drops contracts whose employee
 * is not reported as on the job, then drops those that isExclude rejects or that have no person,
 * and copies the rest into fresh warning rows. Old rows of the same type are always deleted,
 * either instead of saving or together with it, so each run replaces the whole set for that type.
 * The type given to the constructor drives both the delete filter and the warntype value written.
 */
package kd.hr.hlcm.business.prewarn.abs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.service.PersonService;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 描述：预警基类
 *
 */
public abstract class PreWarnBaseService {

    /**
     * Fixed at construction. Its comb key is both the value written to warntype and the value the
     * delete filter matches, so two services built with the same type replace each other's rows.
     */
    private PreWarnTypeEnum preWarnType;
    protected HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * 获取预警信息
     */
    protected abstract DynamicObject[] getPreWarns();

    /**
     * 条件过滤
     */
    protected boolean isExclude(DynamicObject contract) {
        // Builds the key names person_id and postype_id. Together with protocoltype they say which
        // person, post type and protocol type to search for a pending or newer contract.
        long personId = contract.getLong(String.format(Locale.ROOT, "%s_id", "person"));
        long posTypeId = contract.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        String protocolType = contract.getString("protocoltype");

        // 如果这个人存在待生效的合同，不用预警
        if (ContractRepository.getInstance().existWaitEffect(personId, posTypeId, protocolType)) {
            return true;
        }

        // 如果存在更新的合同，不用预警
        if (ContractRepository.getInstance().existMoreNew(contract)) {
            return true;
        }

        // Reached only when no pending or newer contract exists, so the subclass list decides the
        // rest. For example, with PreWarn1Service a status of "2" returns true and the contract
        // gets no warning.
        String signStatus = contract.getString("signstatus");
        return excludeSignStatus().contains(signStatus);
    }

    /**
     * 不预警的签署状态
     */
    protected abstract List<String> excludeSignStatus();

    /**
     * 清理旧数据的条件
     */
    protected QFilter[] getDelFilters() {
        // A single equality filter on warntype, so clearing removes only this service's warning
        // type and leaves rows of other types in place.
        return new QFilter[]{new QFilter("warntype", QCP.equals, getPreWarnType().getCombKey())};
    }

    public PreWarnTypeEnum getPreWarnType() {
        return preWarnType;
    }

    /**
     * Subclasses pass their fixed type here, and nothing in the class changes it afterwards.
     */
    public PreWarnBaseService(PreWarnTypeEnum preWarnType) {
        this.preWarnType = preWarnType;
    }

    /**
     * 生成预警信息
     */
    public void insert() {

        // 查询要预警的合同信息
        DynamicObject[] preWarns = getPreWarns();

        HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");

        // 如果没有，直接清空就完了
        if (preWarns.length == 0) {
            // With no candidates, the stale warnings of this type are cleared so that the table
            // matches the empty result.
            preWarnHelper.deleteByFilter(getDelFilters());
            return;
        }

        // 过滤出在职的
        DynamicObject[] onJobPreWarns = excludeQuits(preWarns);

        // 生成预警信息
        List<DynamicObject> result = new ArrayList<>(onJobPreWarns.length);
        for (DynamicObject preWarn : onJobPreWarns) {

            // 被排除的不用预警，也不用再写入预警表
            if (isExclude(preWarn)) {
                continue;
            }

            // 人员为空的数据也不入库
            long personId = preWarn.getLong("person.id");
            // A person.id of 0 is taken as no person, and such a contract is dropped even though
            // it passed isExclude.
            if (personId == 0) {
                continue;
            }

            DynamicObject preWarnDy = preWarnHelper.generateEmptyDynamicObject();
            preWarnDy.set("contract", preWarn.getPkValue());
            preWarnDy.set("warntype", getPreWarnType().getCombKey());
            preWarnDy.set("empnumber", preWarn.getString("empnumber"));
            preWarnDy.set("personname", preWarn.getString("name"));
            // A null or empty protocoltype is stored as "1", so every warning row carries a
            // protocol type. For example, "" becomes "1" while "2" stays "2".
            String protocolType = Optional.ofNullable(preWarn.getString("protocoltype")).filter(HRStringUtils::isNotEmpty).orElse(ProtocolTypeEnum.CON.getCombKey());
            preWarnDy.set("protocoltype", protocolType);
            preWarnDy.set("person", personId);
            preWarnDy.set("ermanorg", preWarn.get("ermanorg"));
            preWarnDy.set("adminororg", preWarn.get("adminororg"));
            preWarnDy.set("ermanperorg", preWarn.get("ermanperorg"));
            preWarnDy.set("startstatus", SyncStartStatusService.getInstance().calPreWarnStartStatus(preWarn, getPreWarnType()));
            // The time and user are read per row, so rows from one run can differ slightly in
            // createtime.
            Date now = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            preWarnDy.set("creator", currUserId);
            preWarnDy.set("modifier", currUserId);
            preWarnDy.set("createtime", now);
            preWarnDy.set("modifytime", now);
            preWarnDy.set("employee", preWarn.getLong("employee.id"));
            result.add(preWarnDy);
        }

        // 如果都被过滤了，直接清空
        if (result.isEmpty()) {
            // Same clearing as the empty-input case: every candidate was filtered out, so the old
            // rows of this type must not survive.
            preWarnHelper.deleteByFilter(getDelFilters());
            return;
        }

        // 清理旧数据，然后插入
        TXHandle tx = TX.required();
        // The delete and the save share one required transaction. If either throws, the
        // transaction is marked for rollback, so the delete is not committed without the new rows,
        // and the exception goes on to the caller.
        try {
            preWarnHelper.deleteByFilter(getDelFilters());
            preWarnHelper.save(result.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * 过滤掉离职的
     */
    private DynamicObject[] excludeQuits(DynamicObject[] preWarns) {
        // Collects the employee.id of every candidate, duplicates included, and asks PersonService
        // which of them are on the job.
        List<Long> employeeIds = Stream.of(preWarns)
                .map(preWarn -> preWarn.getLong("employee.id"))
                .collect(Collectors.toList());
        Long[] onJobPersonIds = PersonService.getInstance().getOnJobEmployeeIds(employeeIds);
        // 如果在职人员为空，啥都不用干，所有的合同都不用预警
        if (Objects.isNull(onJobPersonIds) || onJobPersonIds.length == 0) {
            // A null or empty answer drops every candidate; insert() then finds nothing to warn
            // and clears the old rows.
            return new DynamicObject[0];
        }

        // Keeps a contract when its employee.id is among the returned ids. The Long values are
        // compared with equals, and the list view is built again for each contract.
        return Stream.of(preWarns)
                .filter(preWarn -> Arrays.asList(onJobPersonIds)
                        .contains(preWarn.getLong("employee.id")))
                .toArray(DynamicObject[]::new);
    }
}
