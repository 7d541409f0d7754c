/*
 * Runs as a one-off scheduled task that upgrades contract data in three passes and then turns its
 * own job and schedule off. invalidToEffect reloads the source versions of contracts whose
 * datastatus is "0" and resubmits them to the history model. upgradeInvalidLog writes one
 * invalidation log per employee whose contracts were cancelled for leaving. latestContract
 * recomputes the islatest flag employee by employee. The passes run in that order inside one try
 * block, so an exception stops the later passes, is only logged, and leaves the job enabled.
 */
package kd.hr.hlcm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.InvalidLogRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;

/**
 * 合同数据升级任务
 */

public class ContractDataUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(ContractDataUpgradeTask.class);
    /**
     * 业务模型
     */
    protected HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("ContractDataUpgradeTask#execute_start");
        // A failing pass throws to the catch below, so the job and schedule are disabled only
        // after all passes finish without an exception.
        try {
            upgradeData();
            latestContract();
            ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            // The job and schedule are disabled by fixed ids so this upgrade does not run again on
            // the next trigger.
            scheduleManager.disableJob("4ICR3Z7FJ=QC");
            scheduleManager.disableSchedule("4INHGSHNBROT");
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        LOGGER.info("ContractDataUpgradeTask#execute_end");
    }

    private void upgradeData() {
        invalidToEffect();
        upgradeInvalidLog();
    }

    /**
     * 去除多余失效数据
     * 将多余失效的his数据改为有效
     */
    private void invalidToEffect() {
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "0");
        // Contracts still in datastatus "0"; their sourcevid values point at the rows that get
        // resubmitted.
        DynamicObject[] contracts = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{dataStatusFilter});
        List<Long> sourceVidList = Arrays.stream(contracts)
                .filter(item -> !ObjectUtils.isEmpty(item.getLong("sourcevid")))
                .map(item -> item.getLong("sourcevid")).collect(Collectors.toList());
        QFilter sourceFilter = new QFilter("id", "in", sourceVidList);
        DynamicObject[] sourceContracts = contractHelper.loadDynamicObjectArray(new QFilter[]{sourceFilter});
        // Nothing to resubmit, for example when every sourcevid was empty, so the history model is
        // not called.
        if (sourceContracts.length < 1) {
            return;
        }
        List<DynamicObject> hisDyns = new ArrayList<>(contracts.length);
        for (DynamicObject dy : sourceContracts) {
            // Each source row is copied into a fresh empty object with bsled cleared before it
            // goes to the history model.
            DynamicObject contractHis = contractHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dy, contractHis);
            contractHis.set("bsled", null);
            hisDyns.add(contractHis);
        }
        HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(hisDyns.toArray(new DynamicObject[0]));
        // Any response code other than "200" becomes a KDBizException, which skips
        // upgradeInvalidLog and latestContract.
        if (!HRStringUtils.equals("200", response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
    }


    /**
     * 失效流水数据升级
     */
    private void upgradeInvalidLog() {
        // 获取现有失效数据
        QFilter filter = new QFilter("cancelreason", "in", Arrays.asList(ResManager.loadKDString("员工已离职合同失效", "ContractHisModel_0",
                        "hr-hlcm-business"),
                ResManager.loadKDString("员工已离职协议失效", "ContractHisModel_1",
                        "hr-hlcm-business")));
        // Ordered by id descending, so when a boid occurs on several rows, the first one seen
        // below has the highest id.
        DynamicObject[] contracts = CommonRepository.queryWithOrder("hlcm_contractsource", "id,boid,employee", new QFilter[]{filter}, "id desc");
        //去掉同样的人员信息
        List<Long> employeeList = new ArrayList<>();
        List<Long> idList = new ArrayList<>();
        Map<Long, Long> contractMap = new HashMap<>();
        Arrays.stream(contracts).forEach(item -> {
            Long employeeId = item.getLong("employee_id");
            if (!employeeList.contains(employeeId)) {
                employeeList.add(employeeId);
            }
            Long boid = item.getLong("boid");
            // Only the first, highest-id row per boid sets its employee.
            if (!contractMap.containsKey(boid)) {
                contractMap.put(boid, employeeId);
            }
            idList.add(item.getLong("id"));
        });
        //批量获取人员信息的变动信息
        Map<Long, Long> recordMap = ChgRecordHelper.getRecordByEmployee(employeeList);
        // 获取事件his关系表信息
        DynamicObject[] eventHisDys = CommonRepository.queryWithOrder("hlcm_eventrelhis", "busievent",
                new QFilter[]{new QFilter("prestatus", "=", " "), new QFilter("vid", "in", idList)},
                "id desc");
        // These are the business event ids from relation rows whose prestatus is a single space
        // and whose vid is one of the cancelled contract ids.
        List<Long> businessEvent = Arrays.stream(eventHisDys).map(item -> item.getLong("busievent")).collect(Collectors.toList());

        //获取事件信息
        DynamicObject[] eventDys = CommonRepository.queryWithOrder("hlcm_busievent", "boid,event",
                new QFilter[]{new QFilter("id", "in", businessEvent)},
                "id desc");
        // With no events there is nothing to log, so no log rows are saved.
        if (eventDys == null || eventDys.length < 1) {
            LOGGER.info("ContractDataUpgradeTask#upgradeInvalidLog---can not find business event");
            return;
        }
        // Keys are the event boids; on a duplicate boid the merge keeps the value already in the
        // map, which under id desc ordering comes from the event with the highest id.
        Map<Long, Long> eventMap = Arrays.stream(eventDys).collect(Collectors.toMap(item -> item.getLong("boid"), item -> item.getLong("event"), (n, o) -> n));
        // 为现有数据生成失效流水
        DynamicObject[] existDys = InvalidLogRepository.getInstance().query("employee", new QFilter[]{QFilter.of("1=1")});
        List<Long> existEmployeeIds = Arrays.stream(existDys).map(item -> item.getLong("employee")).collect(Collectors.toList());
        DynamicObjectCollection logCol = new DynamicObjectCollection();
        for (Map.Entry<Long, Long> event : eventMap.entrySet()) {
            Long boId = event.getKey();
            Long employeeId = contractMap.get(boId);
            // An employee is logged at most once: existing logs are skipped, and each new one is
            // added to the list so a second event for the same employee is skipped too.
            if (existEmployeeIds.contains(employeeId)) {
                continue;
            }
            existEmployeeIds.add(employeeId);
            DynamicObject logDy = InvalidLogRepository.getInstance().generateEmptyDynamicObject();
            logDy.set("event", event.getValue());
            logDy.set("chgrecord", recordMap.get(employeeId));
            logDy.set("employee", employeeId);
            // Creator and modifier are the current user, and both timestamps share one Date, so
            // createtime equals modifytime.
            logDy.set("invalidreason", "0");
            logDy.set("creator", RequestContext.get().getCurrUserId());
            Date date = new Date();
            logDy.set("createtime", date);
            logDy.set("modifier", RequestContext.get().getCurrUserId());
            logDy.set("modifytime", date);
            logCol.add(logDy);
        }
        InvalidLogRepository.getInstance().save(logCol);
    }


    /**
     * 最新合同数据更新
     */
    public void latestContract() {
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter signStatusFilter = new QFilter("signstatus", "!=", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        QFilter protocolTypeFilter = new QFilter("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
        QFilter posFilter = new QFilter("postype", "=", 1010L);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractsource");
        // Employees are paged by id: each pass takes up to 10000 rows with employee greater than
        // the last id seen, and the loop stops once a pass returns fewer rows.
        int batchSize = 10000;
        long employeeNextId = 0;
        int length;
        do {
            QFilter employeeIdLargeFilter = new QFilter("employee", ">", employeeNextId);
            DynamicObject[] queryResult = serviceHelper.query("employee.id", new QFilter[]{versionFilter, signStatusFilter, protocolTypeFilter, posFilter, employeeIdLargeFilter}, "employee", batchSize);
            length = queryResult.length;
            if (length == 0) {
                break;
            }
            // Rows are sorted by employee, so the last row holds the page's highest employee id,
            // which becomes the next cursor; a page ending at employee 500 makes the next pass ask
            // for employee > 500.
            employeeNextId = queryResult[length - 1].getLong("employee.id");
            Set<Long> employeeIds = Stream.of(queryResult).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            QFilter employeeIdInFilter = new QFilter("employee", "in", employeeIds);
            // All datastatus "1" contracts of the page's employees are reloaded regardless of
            // current version and with no row limit, so islatest is set across each employee's full set.
            DynamicObject[] reloadResult = serviceHelper.query("startdate,employee.id,islatest,boid", new QFilter[]{dataStatusFilter, signStatusFilter, protocolTypeFilter, posFilter, employeeIdInFilter}, "id");
            Map<Long, List<DynamicObject>> groupMap = Stream.of(reloadResult).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
            groupMap.forEach((employeeId, contractDys) -> {
                long maxContractBoId = maxContractBoId(contractDys);
                contractDys.forEach(contractDy -> {
                    // Exactly the rows whose boid equals the chosen boid get islatest true; every
                    // other row of that employee is reset to false.
                    boolean isLatest = Objects.equals(contractDy.getLong("boid"), maxContractBoId);
                    contractDy.set("islatest", isLatest);
                });
            });
            serviceHelper.save(reloadResult);
        } while (length >= batchSize);
    }

    /**
     * Picks the contract with the latest start date, breaking ties with the larger boid, and
     * returns its boid, or 0 for an empty list; an earlier start with boid 9 and a later start
     * with boid 5 give 5, while equal start dates give 9.
     */
    private static long maxContractBoId(List<DynamicObject> mergeDyList) {
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparing = comparingStartDate.thenComparingLong(dy -> dy.getLong("boid"));
        return mergeDyList.stream().max(comparing).map(dy -> dy.getLong("boid")).orElse(0L);
    }
}
