/*
 * Copies an employee's current organisation, position and file data from the employee's newest
 * file onto three kinds of records: sign bills, contracts and hired persons.
 * syncPersonInfoByFilter runs the three passes in order, and each pass pages its own entity by
 * ascending id with the same filter. Every page goes through mapPersonInfoVO, which turns employee
 * ids into SyncPersonInfoVO objects using the file service. Sign bills also receive historical
 * version ids from the hbpm service and pass three org values on to their linked activities.
 * Contracts and hired persons are written through setLongValue, so only records whose values
 * really change become dirty; changed contracts get a new version, and changed hired persons are
 * saved.
 */
package kd.hr.hlcm.business.domian.service.sync.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.common.entity.FiveHisFieldsVO;
import kd.hr.hlcm.common.entity.SyncPersonInfoVO;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;

import org.apache.commons.collections.CollectionUtils;

public class SyncPersonInfoServiceImpl implements ISyncPersonInfoService {

    private static final Log LOGGER = LogFactory.getLog(SyncPersonInfoServiceImpl.class);
    /**
     * Page size shared by all three passes; a page with fewer rows than this is the last one. For
     * example, 2500 matching bills are read as pages of 1000, 1000 and 500.
     */
    private static final int BATCH = 1000;


    @Override
    public void syncPersonInfo(Long employeeId){
        LOGGER.info("employeeId|{} start sync", employeeId);
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        // Wrapping the id in an employee = filter lets a single employee reuse the same three
        // passes as any other filter.
        syncPersonInfoByFilter(employeeFilter);
        LOGGER.info("employeeId|{} end sync", employeeId);
    }

    @Override
    public void syncPersonInfoByFilter(QFilter qFilter) {
        // The three passes are independent: each starts paging its own entity from id 0 with the
        // same filter, and no data flows from one to the next.
        syncBillField(qFilter);
        syncContractField(qFilter);
        syncHiredperson(qFilter);
    }

    /**
     * 根据人员Ids，使用员工Id 组装人员信息  前提： 一个员工只有一份档案
     *
     * @param employeeIds 员工ids
     * @return
     */
    private Map<Long, SyncPersonInfoVO> mapPersonInfoVO(List<Long> employeeIds, Boolean isSignBill) {
        // 一 获取最高版本的人员档案版本
        Map<Long, Long> empErmanMap = IHSPMFileService.getInstance().getNewestErmanByEmployee(employeeIds, false);
        // Employees with no newest file are missing from empErmanMap, so they contribute no file
        // id and later get no VO; callers treat that as not found and skip the record.
        Collection<Long> values = empErmanMap.values();
        List<Long> ermanIds = Lists.newArrayList(values);
        List<Map<String, Object>> erManFileInfos = IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(ermanIds);
        // With no card data, an empty modifiable map comes back, so every caller logs a warning
        // per record and changes nothing.
        if (CollectionUtils.isEmpty(erManFileInfos)) {
            return Maps.newHashMap();
        }
        // Keyed by employee id; the LinkedHashMap keeps card-row order, which only affects the
        // JSON log below.
        Map<Long, SyncPersonInfoVO> employeeInfoMap = Maps.newLinkedHashMapWithExpectedSize(employeeIds.size());
        DynamicObject[] ermanDys = IHSPMFileService.getInstance().getEmpposrelByErmanId(ermanIds);
        // Indexes the relation rows by file id. If an id repeats, the merge function keeps the
        // later row instead of throwing IllegalStateException.
        Map<Long, DynamicObject> erManFileMap = Arrays.stream(ermanDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k2));
        erManFileInfos.forEach(erManFileInfo -> {
            Long employeeId = (Long) erManFileInfo.get("employee_id");
            Long erManFileId = (Long) erManFileInfo.get("id");
            DynamicObject erManFileDy = erManFileMap.get(erManFileId);
            SyncPersonInfoVO personInfoVO = new SyncPersonInfoVO();
            personInfoVO.setCompanyId(erManFileInfo.get("company_id"));
            personInfoVO.setDeptId(erManFileInfo.get("adminorg_id"));
            personInfoVO.setPositionId(erManFileInfo.get("position_id"));
            personInfoVO.setStdPositionId(erManFileInfo.get("stdposition_id"));
            personInfoVO.setJobId(erManFileInfo.get("job_id"));
            personInfoVO.setEmployeeId(employeeId);
            // Precondition: each card row's file id must have a row in erManFileMap, because the
            // entry and position relation ids are read from it directly.
            personInfoVO.setEmpEntRelId(erManFileDy.getLong("empentrel.id"));
            personInfoVO.setEmpPosRelId(erManFileDy.getLong("empposrel.id"));

            personInfoVO.setAdminOrgId(erManFileInfo.get("org_id"));
            personInfoVO.setAttachmentOrgId(erManFileInfo.get("affiliateadminorg_id"));
            personInfoVO.setGroupOrgId(erManFileInfo.get("empgroup_id"));
            personInfoVO.setErManFileId(erManFileInfo.get("id"));
            // If two card rows carry the same employee id, the later row replaces the earlier VO.
            employeeInfoMap.put(employeeId, personInfoVO);
        });
        // Only sign bills need historical version ids; for contracts and hired persons,
        // hisFieldsVO stays unset.
        if (isSignBill) {
            setHisFieldsForBill(erManFileInfos, employeeInfoMap);
        }
        // Logs the whole map only when exactly one id was passed (a repeated id counts twice), so
        // batch pages of up to 1000 are never serialised into the log.
        if (employeeIds.size() == 1) {
            LOGGER.info("employeeInfoMap|{}",JSON.toJSONString(employeeInfoMap));
        }
        return employeeInfoMap;

    }

    private void setHisFieldsForBill(List<Map<String, Object>> erManFileInfos,
                                     Map<Long, SyncPersonInfoVO> employeeInfoMap) {

        int size = erManFileInfos.size();
        // The sets remove duplicate ids so each history lookup below receives every id once. For
        // example, 1000 employees in one department give a single department id.
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> adminOrgIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> stdPositionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(size);

        for (Map<String, Object> erManFileInfo : erManFileInfos) {
            companyIdSet.add((Long) erManFileInfo.get("company_id"));
            adminOrgIdSet.add((Long) erManFileInfo.get("adminorg_id"));
            positionIdSet.add((Long) erManFileInfo.get("position_id"));
            stdPositionIdSet.add((Long) erManFileInfo.get("stdposition_id"));
            jobIdSet.add((Long) erManFileInfo.get("job_id"));
        }
        IHbpmService instance = IHbpmService.getInstance();
        // Five batch calls replace one lookup per record. Company ids go through getAdminOrgHis,
        // the same lookup used for departments.
        Map<Long, Long> companyIdMap = instance.getAdminOrgHis(Lists.newArrayList(companyIdSet));
        Map<Long, Long> adminOrgIdMap = instance.getAdminOrgHis(Lists.newArrayList(adminOrgIdSet));
        Map<Long, Long> stdPositionIdMap = instance.getStdPosHis(Lists.newArrayList(stdPositionIdSet));
        Map<Long, Long> positionIdMap = instance.getPosHis(Lists.newArrayList(positionIdSet));
        Map<Long, Long> jobIdMap = instance.getJobHis(Lists.newArrayList(jobIdSet));

        for (Map<String, Object> erManFileInfo : erManFileInfos) {

            Long employeeId = (Long) erManFileInfo.get("employee_id");
            SyncPersonInfoVO syncPersonInfoVO = employeeInfoMap.get(employeeId);
            // The VO map was built from these same rows, so this skip only matters for a row whose
            // employee has no entry.
            if (HRObjectUtils.isEmpty(syncPersonInfoVO)) {
                continue;
            }
            FiveHisFieldsVO fiveHisFieldsVO = new FiveHisFieldsVO();
            Long companyId = (Long) erManFileInfo.get("company_id");
            // An id missing from its lookup map gives a null version id; the VO is still attached
            // with the other values.
            fiveHisFieldsVO.setCompanyVid(companyIdMap.get(companyId));

            Long adminOrgId = (Long) erManFileInfo.get("adminorg_id");
            fiveHisFieldsVO.setDeptVid(adminOrgIdMap.get(adminOrgId));

            Long positionId = (Long) erManFileInfo.get("position_id");
            fiveHisFieldsVO.setPositionVid(positionIdMap.get(positionId));
            Long stdPositionId = (Long) erManFileInfo.get("stdposition_id");
            fiveHisFieldsVO.setStdPositionVid(stdPositionIdMap.get(stdPositionId));
            Long jobId = (Long) erManFileInfo.get("job_id");
            fiveHisFieldsVO.setJobVid(jobIdMap.get(jobId));
            syncPersonInfoVO.setHisFieldsVO(fiveHisFieldsVO);
        }

    }

    /**
     * Pages hlcm_contractapplybase by ascending id and refreshes each bill's current org, position
     * and file fields, plus the historical version ids. It then saves the page and copies three
     * org values onto the bill's hlcm_activity rows.
     */
    private void syncBillField(QFilter qFilter){
        boolean isLast = false;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        long start = 0L;
        while (!isLast) {
            // Keyset paging: each page asks for ids above the last id of the previous page, so no
            // row is read twice.
            QFilter idFilter = new QFilter("id", ">", start);
            // The employee-type and business-status limits below are added only together with a
            // non-null filter; with a null filter, every bill is paged.
            if (Objects.nonNull(qFilter)) {
                idFilter.and(qFilter);
                // 只针对业务数据类型为员工的进行处理
                idFilter.and(new QFilter("postype", "=", 1010L));
                // 只处理业务状态为空或开始的
                idFilter.and(new QFilter("businessstatus", "in", new String[]{" ", BusinessStatusEnum.BEGIN.getCombKey()}));
            }

            // The select list names the fields set below, so they are loaded before they are
            // changed and saved. Ordering by id with a limit of BATCH makes the last row carry the
            // highest id.
            DynamicObject[] queryResult = serviceHelper.query(
                    "signedcompanyhis.id,departmenthis.id,postionhis.id,stdpostionhis,job.id,employee.id,"
                            + "person.id," + "postype.id," + "curcompany.id," + "curdept.id,"
                            + "curpostion.id," + "curstdpostion.id," + "curjob.id," + "ermanfile.id,"
                            + "org.id," + "ermanorg.id," + "adminororg.id," + "ermanperorg.id", new QFilter[]{idFilter}, "id",
                    BATCH);
            // An empty page ends the pass. Together with the short-page check, this also covers an
            // exact multiple: 2000 rows end on a third, empty query.
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }

            start = queryResult[queryResult.length - 1].getLong("id");
            // Not deduplicated: an employee with several bills appears several times, which
            // mapPersonInfoVO absorbs by keying on employee id.
            List<Long> employeeIds =
                    Stream.of(queryResult).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
            Map<Long, SyncPersonInfoVO> personInfoMap = mapPersonInfoVO(employeeIds, true);

            Map<Long, SyncPersonInfoVO> signBillIdMap = Maps.newHashMapWithExpectedSize(queryResult.length);

            for (DynamicObject dy : queryResult) {
                Long empId = dy.getLong("employee.id");
                SyncPersonInfoVO personInfoVO = personInfoMap.get(empId);
                // A bill whose employee has no file data keeps its old values and is left out of
                // signBillIdMap, so its activities are not touched either.
                if (null == personInfoVO) {
                    LOGGER.warn("can not find personInfoVO employeeId:{}", empId);
                    continue;
                }
                // org and ermanorg both receive the file's admin org id.
                dy.set("org", personInfoVO.getAdminOrgId());
                dy.set("ermanorg", personInfoVO.getAdminOrgId());
                dy.set("adminororg", personInfoVO.getAttachmentOrgId());
                dy.set("ermanperorg", personInfoVO.getGroupOrgId());
                dy.set("ermanfile", personInfoVO.getErManFileId());
                dy.set("curcompany", personInfoVO.getCompanyId());
                dy.set("curdept", personInfoVO.getDeptId());
                dy.set("curpostion", personInfoVO.getPositionId());
                dy.set("curstdpostion", personInfoVO.getStdPositionId());
                dy.set("curjob", personInfoVO.getJobId());
                FiveHisFieldsVO hisFieldsVO = personInfoVO.getHisFieldsVO();
                // hisFieldsVO is set only through setHisFieldsForBill, and the five history
                // columns keep their old values when it is absent; single version ids inside it
                // may still be null.
                if (!HRObjectUtils.isEmpty(hisFieldsVO)) {
                    dy.set("signedcompanyhis", hisFieldsVO.getCompanyVid());
                    dy.set("departmenthis", hisFieldsVO.getDeptVid());
                    dy.set("postionhis", hisFieldsVO.getPositionVid());
                    dy.set("stdpostionhis", hisFieldsVO.getStdPositionVid());
                    dy.set("job", hisFieldsVO.getJobVid());
                }
                signBillIdMap.put(dy.getLong("id"), personInfoVO);
            }
            // Unlike the other passes, every field here is assigned directly and the whole page is
            // saved, skipped bills included.
            serviceHelper.save(queryResult);

            // 同步到流程活动：组织、综合管理组织、员工相关人力归属组织
            Set<Long> signBillIdSet = signBillIdMap.keySet();
            // Only activities of bills updated in this page are queried.
            DynamicObject[] activityDys = HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "org.id,adminororg.id,ermanperorg.id,signapply.id", new QFilter("signapply", "in", signBillIdSet));
            for (DynamicObject activityDy : activityDys) {
                long signBillId = activityDy.getLong("signapply.id");
                SyncPersonInfoVO syncPersonInfoVO = signBillIdMap.get(signBillId);
                // Never null here, because signBillIdSet holds exactly the keys of signBillIdMap.
                activityDy.set("org", syncPersonInfoVO.getAdminOrgId());
                activityDy.set("adminororg", syncPersonInfoVO.getAttachmentOrgId());
                activityDy.set("ermanperorg", syncPersonInfoVO.getGroupOrgId());
            }
            HLCMCommonRepository.updateDynamicObjects("hlcm_activity", activityDys);
        }
    }


    @Override
    public void syncContractField(QFilter qFilter) {
        boolean isLast = false;
        HRBaseServiceHelper serviceHelper =
                new HRBaseServiceHelper( "hlcm_contractsource" );
        long start = 0L;
        while (!isLast) {

            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(qFilter)) {
                idFilter.and(qFilter);
                // 只针对业务数据类型为员工的进行处理
                idFilter.and(new QFilter("postype", "=", 1010L));
            }
            // Besides the caller's filter, a contract is paged only if iscurrentversion is not "1"
            // and datastatus is "0" or "1". Both conditions apply to the id query and again to the
            // full load.
            QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");
            QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0","1"});

            // Only ids are fetched here to drive paging; the full objects for exactly those ids
            // are loaded next, and those are the ones that get changed.
            DynamicObject[] queryIDResult = serviceHelper.query("id", new QFilter[]{idFilter, versionFilter, dataStatusFilter}, "id", BATCH);
            List<Long> idList = Stream.of(queryIDResult).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter idListFilter = new QFilter("id", "in", idList);
            DynamicObject[] queryResult = serviceHelper.loadDynamicObjectArray( new QFilter[]{ idListFilter, versionFilter, dataStatusFilter });

            // Both the end test and the next start come from the id query, not from the loaded
            // objects.
            if (queryIDResult.length == 0) {
                return ;
            }
            if (queryIDResult.length < BATCH) {
                isLast = true;
            }
            // 按id排序的查询结果决定下一页的起点
            start = queryIDResult[queryIDResult.length - 1].getLong("id");
            // 设置合同字段
            setContractField(queryResult);
            // setLongValue assigns only changed values, so the dirty flag marks contracts that
            // really differ. For example, 3 changed contracts out of 1000 give reviseVersion 3
            // objects.
            DynamicObject[] reviseDirties = Stream.of(queryResult).filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray(DynamicObject[]::new);
            if (reviseDirties.length != 0) {
                // Changed contracts go through ContractHisHelper.reviseVersion rather than a plain
                // save.
                ContractHisHelper.getInstance().reviseVersion("hlcm_contractsource", reviseDirties);
            }
        }
    }


    /**
     * Public, so the field mapping can be applied to contract objects a caller already holds. It
     * only changes them in memory and never saves; persistence is left to the caller, as
     * syncContractField does with reviseVersion.
     */
    @Override
    public void setContractField(DynamicObject[] contractDys) {

        // No historical ids are requested (false); nine _id fields are compared and written.
        List<Long> employeeIds = Stream.of(contractDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        Map<Long, SyncPersonInfoVO> personInfoMap = mapPersonInfoVO(employeeIds, false);
        for (DynamicObject dy : contractDys) {
            Long empId = dy.getLong("employee.id");
            SyncPersonInfoVO personInfoVO = personInfoMap.get(empId);
            // Contracts without file data stay clean, so syncContractField will not revise them.
            if (null == personInfoVO) {
                LOGGER.warn("can not find personInfoVO employee:{}", empId);
                continue;
            }
            setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
            setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
            setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
            setLongValue(personInfoVO.getErManFileId(), "ermanfile", dy);
            setLongValue(personInfoVO.getCompanyId(), "curcompany", dy);
            setLongValue(personInfoVO.getDeptId(), "curdept", dy);
            setLongValue(personInfoVO.getPositionId(), "curpostion", dy);
            setLongValue(personInfoVO.getStdPositionId(), "curstdpostion", dy);
            setLongValue(personInfoVO.getJobId(), "curjob", dy);
        }

    }


    /**
     * 根据档案，同步人员信息到员工中
     *
     */
    private void syncHiredperson( QFilter qFilter ) {

        // Uses the same keyset paging as the other passes, over hlcm_hiredperson, but adds no
        // employee-type or status limit to the caller's filter.
        boolean isLast = false;
        long start = 0L;
        HRBaseServiceHelper serviceHelper =
                new HRBaseServiceHelper( "hlcm_hiredperson" );
        while (!isLast) {

            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(qFilter)) {
                idFilter.and(qFilter);
            }
            DynamicObject[] queryResult = serviceHelper.query(
                    "employee.id, empnumber, empentrel.id, empposrel.id,"
                            + "ermanorg.id, adminororg.id, ermanperorg.id, ermanfile.id, person.id", new QFilter[]{idFilter}, "id",
                    BATCH);
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }

            start = queryResult[queryResult.length - 1].getLong("id");
            List<Long> employeeIds =
                    Stream.of(queryResult).map(dy -> dy.getLong("employee.id")).distinct().collect(Collectors.toList());
            Map<Long, SyncPersonInfoVO> employeeInfoMap = mapPersonInfoVO(employeeIds, false);

            for (DynamicObject dy : queryResult) {
                long employeeId = dy.getLong( "employee.id" );
                SyncPersonInfoVO personInfoVO = employeeInfoMap.get(employeeId);
                if (null == personInfoVO) {
                    LOGGER.warn("can not find person number|{},employeeId|{}", dy.getString("empnumber"),employeeId);
                    continue;
                }
                setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
                setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
                setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
                setLongValue(personInfoVO.getErManFileId(), "ermanfile", dy);
                // Hired persons are the only records that also receive the employee's position and
                // entry relation ids.
                setLongValue(personInfoVO.getEmpPosRelId(),"empposrel",dy);
                setLongValue(personInfoVO.getEmpEntRelId(),"empentrel",dy);
            }
            // 修改了字段 需要保存
            DynamicObject[] reviseDirties =
                    Stream.of(queryResult).filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray( DynamicObject[]::new );
            // Only records whose values changed are saved; paging goes on to the next page however
            // many were dirty.
            serviceHelper.save(reviseDirties);


        }
    }

    /**
     * 将值设置到 基础类型属性的 id 字段，值变化时才设置
     *
     * @param value        实际值
     * @param propertyName
     * @param dy           需要设置的对象
     */
    private void setLongValue(Long value, String propertyName, DynamicObject dy) {
        // Null becomes 0L, so a missing value clears the reference. The field is written only when
        // it differs: current 5 and value null sets 0, while current 0 and null leaves the object
        // clean.
        Long longValue = Optional.ofNullable(value).orElse(0L);
        // The _id suffix addresses the id column of the reference property; for example, curdept
        // becomes curdept_id.
        String key = propertyName + "_id";
        if (!Objects.equals(dy.getLong(key), longValue)) {
            dy.set(key, longValue);
        }
    }

}
