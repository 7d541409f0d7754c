/*
 * Sorts a batch of person or employee ids into five buckets according to their records in
 * hlcm_contractapplybase, and offers single-purpose queries on that entity.
 * getPersonsWhereInSigning and getEmployeeWhereInSigning run a cascade. Ids with no record come
 * first. Then ids with a handlestatus "1" record, then, of the rest, ids with a "2" record, then
 * ids with a "3" record, and whatever is left goes last. Each stage queries only the ids the
 * previous stage left over, so an id lands in the first bucket that matches it. The class is
 * reached only through the singleton from getInstance.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class ContractApplyRepository {

    /**
     * Query helper bound to hlcm_contractapplybase; every query here except queryByContractNo goes
     * through it, and because only one instance exists it is effectively shared.
     */
    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractapplybase");

    private static final ContractApplyRepository CONTRACT_APPLY_REPOSITORY = new ContractApplyRepository();

    private ContractApplyRepository() {
    }

    public static ContractApplyRepository getInstance() {
        return CONTRACT_APPLY_REPOSITORY;
    }

    /**
     * Loads only person.id for the apply records whose own ids are given, with one element per
     * matched record.
     */
    public DynamicObject[] getPersonIdsDataByApplyIds(Object[] applyIds) {
        return SERVICE_HELPER.query("person.id", new QFilter[]{new QFilter("id", "in", applyIds)});
    }

    /**
     * Same cascade as getPersonsWhereInSigning, but keyed by employee; the result lists appear in
     * the same order and follow the same duplicate rules.
     */
    public List<List> getEmployeeWhereInSigning(Object[] employeeIds) {
        List<Object> originalEmployeeIdList = Lists.newArrayList(employeeIds);
        List<List> result = new ArrayList<>();
        QFilter employeeIdQFilter = new QFilter("employee.id", "in", originalEmployeeIdList);
        DynamicObject[] existContractApplys = SERVICE_HELPER.query("employee.id", new QFilter[]{employeeIdQFilter});
        List<Object> existContractApplyEmployeeIds = transferDymsToEmployeeIdList(existContractApplys);
        List<Object> notStartEmployeeIds = filterPersonIds(originalEmployeeIdList, existContractApplyEmployeeIds);
        DynamicObject[] toCommitContractApplys = getEmployeeToCommitContractApplys(existContractApplyEmployeeIds);
        List<Object> toCommitContractApplyEmployeeIds = transferDymsToEmployeeIdList(toCommitContractApplys);
        List<Object> remainEmployeeIds = filterPersonIds(existContractApplyEmployeeIds, toCommitContractApplyEmployeeIds);
        DynamicObject[] inProcessContractApplys = getEmployeeInProcessContractApplys(remainEmployeeIds);
        List<Object> inProcessEmployeeIds = transferDymsToEmployeeIdList(inProcessContractApplys);
        remainEmployeeIds = filterPersonIds(remainEmployeeIds, inProcessEmployeeIds);
        DynamicObject[] terminateContractApplys = getEmployeeLatestTerminateContractApplys(remainEmployeeIds);
        List<Object> terminateEmployeeIds = transferDymsToEmployeeIdList(terminateContractApplys);
        List<Object> archivedEmployeeIds = filterPersonIds(remainEmployeeIds, terminateEmployeeIds);
        result.add(notStartEmployeeIds);
        result.add(toCommitContractApplyEmployeeIds);
        result.add(inProcessEmployeeIds);
        result.add(terminateEmployeeIds);
        result.add(archivedEmployeeIds);
        return result;
    }

    /**
     * Example: for ids [A,B,C,D], A has no record, B has "1" and "2" records, C has only a "2"
     * record, and D has records with none of "1", "2" or "3". The result is [[A],[B],[C],[],[D]],
     * because B is removed before the "2" stage runs. The buckets are built from query results
     * with one entry per record, so a person with two "1" records appears twice in bucket 1; the
     * same holds for the first lookup, whose repeats carry into the last bucket.
     */
    public List<List> getPersonsWhereInSigning(Object[] personIds) {
        List<Object> originalPersonIdList = Lists.newArrayList(personIds);
        List<List> result = new ArrayList<>();
        QFilter personIdQFilter = new QFilter("person.id", "in", originalPersonIdList);
        DynamicObject[] existContractApplys = SERVICE_HELPER.query("person.id", new QFilter[]{personIdQFilter});
        List<Object> existContractApplyPersonIds = transferDymsToPersonIdList(existContractApplys);
        List<Object> notStartPersonIds = filterPersonIds(originalPersonIdList, existContractApplyPersonIds);
        DynamicObject[] toCommitContractApplys = getToCommitContractApplys(existContractApplyPersonIds);
        List<Object> toCommitContractApplyPersonIds = transferDymsToPersonIdList(toCommitContractApplys);
        List<Object> remainPersonIds = filterPersonIds(existContractApplyPersonIds, toCommitContractApplyPersonIds);
        DynamicObject[] inProcessContractApplys = getInProcessContractApplys(remainPersonIds);
        List<Object> inProcessPersonIds = transferDymsToPersonIdList(inProcessContractApplys);
        remainPersonIds = filterPersonIds(remainPersonIds, inProcessPersonIds);
        DynamicObject[] terminateContractApplys = getLatestTerminateContractApplys(remainPersonIds);
        List<Object> terminatePersonIds = transferDymsToPersonIdList(terminateContractApplys);
        List<Object> archivedPersonIds = filterPersonIds(remainPersonIds, terminatePersonIds);
        result.add(notStartPersonIds);
        result.add(toCommitContractApplyPersonIds);
        result.add(inProcessPersonIds);
        result.add(terminatePersonIds);
        result.add(archivedPersonIds);
        return result;
    }

    /**
     * Returns the records of the given persons whose handlestatus is "1", with only person.id
     * loaded; a person with several such records yields several elements.
     */
    public DynamicObject[] getToCommitContractApplys (List personIds) {
        QFilter personIdQFilter = new QFilter("person.id", "in", personIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "1");
        return SERVICE_HELPER.query("person.id", new QFilter[]{personIdQFilter, handleStatusQFilter});
    }

    public DynamicObject[] getEmployeeToCommitContractApplys (List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee_id", "in", employeeIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "1");
        return SERVICE_HELPER.query("employee_id", new QFilter[]{employeeIdQFilter, handleStatusQFilter});
    }

    /**
     * Same as getToCommitContractApplys but for handlestatus "2"; the cascade passes only ids not
     * already caught at "1".
     */
    public DynamicObject[] getInProcessContractApplys (List personIds) {
        QFilter personIdQFilter = new QFilter("person.id", "in", personIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "2");
        return SERVICE_HELPER.query("person.id", new QFilter[]{personIdQFilter, handleStatusQFilter});
    }

    public DynamicObject[] getEmployeeInProcessContractApplys (List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee_id", "in", employeeIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "2");
        return SERVICE_HELPER.query("employee_id", new QFilter[]{employeeIdQFilter, handleStatusQFilter});
    }

    /**
     * Matches on the contractno of an entry row, so the condition is tested against the
     * entryentity child rows. A null select-field list is handed to CommonRepository.queryOne as
     * is.
     */
    public DynamicObject queryByContractNo(String contractNo) {
        return CommonRepository.queryOne("hlcm_contractapplybase", null, new QFilter[]{new QFilter("entryentity.contractno", "=", contractNo)});
    }

    /**
     * Returns at most one handlestatus "3" record per person: the one with the highest id.
     */
    public DynamicObject[] getLatestTerminateContractApplys (List personIds) {
        QFilter personIdQFilter = new QFilter("person.id", "in", personIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "3");
        String orderBy = "id desc";
        DynamicObject[] originArray = SERVICE_HELPER.query("person.id", new QFilter[]{personIdQFilter, handleStatusQFilter}, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        Set personIdSet = new HashSet();
        // The query is sorted by id descending, so the first record seen for each person is its
        // newest. HashSet.add returns false on repeats, which drops the later ones. Example:
        // person P with ids 5 and 9 keeps only 9.
        Arrays.stream(originArray).forEach( dynamicObject -> {
            if(personIdSet.add(dynamicObject.get("person.id"))) {
                result.add(dynamicObject);
            }
        });
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * Employee-keyed twin of getLatestTerminateContractApplys; it dedupes on employee_id with the
     * same highest-id-wins rule.
     */
    public DynamicObject[] getEmployeeLatestTerminateContractApplys (List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee_id", "in", employeeIds);
        QFilter handleStatusQFilter = new QFilter("handlestatus", "=", "3");
        String orderBy = "id desc";
        DynamicObject[] originArray = SERVICE_HELPER.query("employee_id", new QFilter[]{employeeIdQFilter, handleStatusQFilter}, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        Set employeeIdSet = new HashSet();
        Arrays.stream(originArray).forEach( dynamicObject -> {
            if(employeeIdSet.add(dynamicObject.get("employee_id"))) {
                result.add(dynamicObject);
            }
        });
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * Keeps the order and any repeats of the first list and drops every element that equals one in
     * the second. Because List.contains scans the list, the cost grows with the product of both
     * sizes.
     */
    private List<Object> filterPersonIds(List<Object> originPersonIds, List<Object> beSubPersonIds) {
        return originPersonIds.stream().filter(obj -> !beSubPersonIds.contains(obj)).collect(Collectors.toList());
    }

    /**
     * Maps each record to its employee_id value, giving one entry per record, so repeats and nulls
     * pass through.
     */
    private List<Object> transferDymsToEmployeeIdList(DynamicObject[] toCommitContractApplys) {
        return Arrays.stream(toCommitContractApplys).map(dynamicObject -> dynamicObject.get("employee_id")).collect(Collectors.toList());
    }

    private List<Object> transferDymsToPersonIdList(DynamicObject[] toCommitContractApplys) {
        return Arrays.stream(toCommitContractApplys).map(dynamicObject -> dynamicObject.get("person.id")).collect(Collectors.toList());
    }

    /**
     * Finds employees that already hold an open bill of protocol type CON or YG, meaning a
     * billstatus other than the deprecated, pass or no-pass codes.
     */
    public List<Long> queryExistBill(List<Long> employeeIds) {

        List<String> typeList = Arrays.asList(ProtocolTypeEnum.CON.getCombKey(), ProtocolTypeEnum.YG.getCombKey());
        List<String> statusList = Arrays.asList(BillStatusEnum.STATUS_DEPRECATED.getCode(), BillStatusEnum.STATUS_PASS.getCode(), BillStatusEnum.STATUS_NO_PASS.getCode());

        QFilter qFilter = new QFilter("employee_id", "in", employeeIds);
        QFilter typeFilter = new QFilter("protocoltype", "in", typeList);
        QFilter billFilter = new QFilter("billstatus", "not in", statusList);

        DynamicObject[] dynamicObjects = SERVICE_HELPER.query("employee", new QFilter[]{qFilter, typeFilter, billFilter});

        // distinct collapses several open bills of one employee into a single id; getLong on each
        // record yields a primitive long, which is boxed into the list.
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee_id")).distinct().collect(Collectors.toList());

    }

}
