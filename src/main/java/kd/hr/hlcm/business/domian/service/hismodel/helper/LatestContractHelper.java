/*
 * Works out which of an employee's contract records is the "latest" one, both for records about to
 * be saved and for the current stored versions. Both paths load the same filtered set of current
 * stored versions. They group records by employee_id and rank them with maxContractId: the later
 * startdate wins, and on a tie the higher id wins. newDy only sets the flag on the records it is
 * given. saveLatestContractDysVersion rereads the stored versions and writes, through the history
 * model, only those whose flag has to change.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class LatestContractHelper {

    private static final Log LOGGER = LogFactory.getLog(LatestContractHelper.class);

    private LatestContractHelper() {
        throw new IllegalStateException();
    }

    /**
     * Gives every incoming record an id, then merges each employee's incoming records, less FS
     * protocols and discard-signed ones, with their stored current versions to find the winner.
     * Only incoming records are changed; stored ones whose flag goes stale are left for
     * saveLatestContractDysVersion to fix later.
     */
    public static void newDy(List<DynamicObject> contractDys) {
        Set<Long> employeeIds = contractDys.stream()
                .peek(contractDy -> {
                    // peek runs because collect is the terminal step, so new records get a real id
                    // before maxContractId compares ids; an id of 0 would never win a tie.
                    if (contractDy.getLong("id") == 0) {
                        contractDy.set("id", ORM.create()
                                .genLongId(contractDy.getDataEntityType()));
                    }
                })
                .map(contractDy -> contractDy.getLong("employee_id"))
                .collect(Collectors.toSet());

        DynamicObject[] dbDys = getDbContractDys(employeeIds);

        Map<Long, List<DynamicObject>> groupNewContractDy = contractDys.stream()
                .collect(Collectors.groupingBy(contractDy -> contractDy.getLong("employee_id")));
        Map<Long, List<DynamicObject>> groupDbContractDy = Stream.of(dbDys)
                .collect(Collectors.groupingBy(contractDy -> contractDy.getLong("employee_id")));

        groupNewContractDy.forEach((employeeId, newContractDys) -> {
            // FS protocols and discard-signed records are left out of the ranking, as getDbContractDys
            // leaves them out of the stored set, so they cannot take the flag from another record.
            List<DynamicObject> mergeDyList = newContractDys.stream()
                    .filter(dy -> !HRStringUtils.equals(dy.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey())
                            && !HRStringUtils.equals(dy.getString("signstatus"),
                            ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey()))
                    .collect(Collectors.toCollection(ArrayList::new));

            // An employee with no stored versions ranks only their incoming records, so the newest
            // of those becomes latest.
            List<DynamicObject> dbContractDys = groupDbContractDy.getOrDefault(employeeId, new ArrayList<>());
            mergeDyList.addAll(dbContractDys);
            long maxContractId = maxContractId(mergeDyList);

            newContractDys.forEach(newContractDy -> {
                // These are the same two kinds getDbContractDys leaves out, so such records are
                // never latest.
                boolean equals = HRStringUtils.equals(newContractDy.getString("protocoltype"),
                        ProtocolTypeEnum.FS.getCombKey())
                        || HRStringUtils.equals(newContractDy.getString("signstatus"),
                        ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
                if (equals) {
                    newContractDy.set("islatest", false);
                } else {
                    newContractDy.set("islatest",
                            Objects.equals(newContractDy.getLong("id"), maxContractId));
                }
            });
        });

    }

    /**
     * Returns fresh copies only for stored versions whose islatest differs from the computed
     * value. Example: stored ids 5 (flag true) and 9 (flag false), with 9 winning the ranking:
     * both are copied, 5 gets false and 9 gets true. An employee whose flags are already right
     * adds nothing, so the list can be empty.
     */
    private static List<DynamicObject> getLatestContractDys(Set<Long> employeeIds) {
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(employeeIds.size());
        DynamicObject[] dbContractDys = getDbContractDys(employeeIds);
        Map<Long, List<DynamicObject>> groupDbContractDy = Stream.of(dbContractDys)
                .collect(Collectors.groupingBy(contractDy -> contractDy.getLong("employee_id")));

        groupDbContractDy.forEach((employeeId, contractDys) -> {
            long maxContractId = maxContractId(contractDys);

            contractDys.forEach(contractDy -> {
                boolean isLatest = Objects.equals(contractDy.getLong("id"), maxContractId);
                if (contractDy.getBoolean("islatest") != isLatest) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(contractDy.getDataEntityType().getName());
                    // The copy goes into a newly generated object so the loaded record stays as it
                    // was; only the copy carries the new flag.
                    DynamicObject copyDy = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(contractDy, copyDy);
                    copyDy.set("islatest", isLatest);
                    result.add(copyDy);
                }
            });
        });


        return result;
    }

    /**
     * Returns without calling the history model when no flag changes. A response code other than
     * "200" becomes a KDBizException, so the caller's transaction sees the failure.
     */
    public static void saveLatestContractDysVersion(Set<Long> employeeIds) {
        List<DynamicObject> latestContractDys = getLatestContractDys(employeeIds);
        if (latestContractDys.isEmpty()) {
            return;
        }

        HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance()
                .callHisModel(latestContractDys.toArray(new DynamicObject[0]));

        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
    }

    /**
     * Loads current versions with postype 1010 for the given employees, leaving out FS protocols
     * and discard-signed records. All filters are combined, so a record must meet every condition.
     */
    private static DynamicObject[] getDbContractDys(Set<Long> employeeIds) {
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter protocolTypeFilter = new QFilter("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
        QFilter signStatusFilter = new QFilter("signstatus",
                "!=", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);

        QFilter posFilter = new QFilter("postype", "=", 1010L);


        return HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource",
                null,
                versionFilter,
                posFilter,
                protocolTypeFilter,
                employeeFilter,
                signStatusFilter
        );
    }

    /**
     * Returns 0 for an empty list. Records are ranked by startdate, then by id. Example: a record
     * with an earlier start and id 9, and one with a later start and id 5, gives 5; with equal
     * starts it gives 9. The comparator does not handle nulls, so every record needs a startdate.
     */
    private static long maxContractId(List<DynamicObject> mergeDyList) {
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparing = comparingStartDate.thenComparingLong(dy -> dy.getLong("id"));
        return mergeDyList.stream()
                .max(comparing)
                .map(dy -> dy.getLong("id"))
                .orElse(0L);
    }
}
