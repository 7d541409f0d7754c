/*
 * Checks how LatestContractHelper gives ids and the islatest flag to contract records. newDy works
 * on unsaved records, flagging for each employee only the newest record that qualifies.
 * saveLatestContractDysVersion recomputes the flags of stored records for the given employees. It
 * writes a non-current version row only for records whose flag changed, and throws when a record
 * has no bsed.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import static kd.hr.hlcm.TestRows.all;
import static kd.hr.hlcm.TestRows.day;
import static kd.hr.hlcm.TestRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.TestRows;

class LatestContractHelperTest {

    private static final String C = "hlcm_contractsource";

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    /**
     * A current, valid, signed ("3") contract of type 1010 that starts, with bsed, start days from
     * today; id doubles as boid, and id 0 stands for a record with no id yet.
     */
    static DynamicObject contract(long id, long emp, int start, String protocol, boolean latest) {
        return row(C, "id", id, "boid", id, "iscurrentversion", "1", "datastatus", "1", "postype", 1010L,
                "protocoltype", protocol, "employee", emp, "startdate", day(start), "bsed", day(start),
                "islatest", latest, "signstatus", "3");
    }

    /**
     * Sorted boids of the non-current version rows, that is of the records that got a history
     * version.
     */
    static List<Long> versionBoids() {
        return Arrays.stream(all(C)).filter(r -> "0".equals(r.getString("iscurrentversion")))
                .map(r -> r.getLong("boid")).sorted().collect(Collectors.toList());
    }

    @Test
    void newDyGivesIdsAndFlagsOnlyEachEmployeesNewestRecord() {
        new HRBaseServiceHelper(C).saveOne(contract(1L, 1L, 0, "1", true));
        DynamicObject older = contract(0L, 1L, -5, "1", true);
        DynamicObject newer = contract(0L, 1L, 10, "1", false);
        DynamicObject fs = contract(0L, 2L, 30, "3", true);
        DynamicObject discarded = contract(0L, 2L, 30, "1", true);
        discarded.set("signstatus", "6");
        DynamicObject regular = contract(0L, 2L, 0, "1", false);
        DynamicObject high = contract(9L, 3L, 0, "1", false);
        DynamicObject low = contract(5L, 3L, 0, "1", true);
        LatestContractHelper.newDy(List.of(older, newer, fs, discarded, regular, high, low));

        // Records passed with id 0 get distinct fresh ids; a preset id such as 9 is kept.
        assertTrue(older.getLong("id") > 0 && newer.getLong("id") > 0 && older.getLong("id") != newer.getLong("id"));
        assertEquals(9L, high.getLong("id"));
        // Employee 1: newer (day 10) wins over older. Employee 2: the FS agreement and the
        // discarded ("6") record are passed over though they start on day 30, leaving regular.
        // Employee 3: both start on day 0 and id 9 wins over 5.
        assertEquals(List.of(false, true, false, false, true, true, false), List.of(older, newer, fs, discarded, regular, high, low)
                .stream().map(r -> r.getBoolean("islatest")).collect(Collectors.toList()));
        // The stored record keeps the flag it was saved with.
        assertTrue(new HRBaseServiceHelper(C).loadSingle(1L).getBoolean("islatest"));
    }

    @Test
    void saveLatestVersionsOnlyChangedFlagsAndRefusalThrows() {
        // Employee 1 starts on days -100, -10, -50, plus an FS record on day 0; record 2 (day -10)
        // is the newest non-FS one, so 1 loses the flag and 2 gains it.
        new HRBaseServiceHelper(C).save(new DynamicObject[]{contract(1L, 1L, -100, "1", true),
                contract(2L, 1L, -10, "1", false), contract(3L, 1L, -50, "1", false),
                contract(4L, 1L, 0, "3", false)});
        LatestContractHelper.saveLatestContractDysVersion(Set.of(1L));
        // Only records 1 and 2 changed flag, so only they get version rows; 3 and 4 were already
        // false.
        assertEquals(List.of(1L, 2L), versionBoids());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(C);
        assertEquals(List.of(false, true, false, false), Arrays.stream(helper.loadDynamicObjectArray(
                new Object[]{1L, 2L, 3L, 4L})).map(r -> r.getBoolean("islatest")).collect(Collectors.toList()));
        // A second run changes no flag, so no further version rows appear.
        LatestContractHelper.saveLatestContractDysVersion(Set.of(1L));
        assertEquals(2, versionBoids().size());

        // An employee-2 record without bsed makes the recomputation throw KDBizException.
        DynamicObject noBsed = contract(6L, 2L, 0, "1", false);
        noBsed.set("bsed", null);
        helper.saveOne(noBsed);
        assertThrows(KDBizException.class, () -> LatestContractHelper.saveLatestContractDysVersion(Set.of(2L)));
    }
}
