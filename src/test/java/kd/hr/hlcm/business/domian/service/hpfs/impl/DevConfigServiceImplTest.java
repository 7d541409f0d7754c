/*
 * Checks how labour relation types are read from developer parameter config. Without config,
 * labour contracts get EMPLOYMENT's id and YG agreements the other four LabRelTypeEnum ids. With
 * config, tokens that don't parse as ids are dropped, as "abc" is. A value with no usable id, such
 * as "x,,y", falls back to the defaults. Names are joined with "/" in the order of the set.
 */
package kd.hr.hlcm.business.domian.service.hpfs.impl;

import static kd.hr.hlcm.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hlcm.TestRows;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;

class DevConfigServiceImplTest {

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    @Test
    void laborTypesComeFromTheConfigElseFromTheEnumDefaults() {
        IDevConfigService service = IDevConfigService.getInstance();
        assertEquals(Set.of(1010L), service.parseConLaborTypes());
        assertEquals(Set.of(1020L, 1030L, 1040L, 1050L), service.parseYgLaborTypes());
        save("hpfs_devparamconfig", "businesskey", "hlcm_con_laborreltypecls", "businessvalue", "1,abc,2");
        save("hpfs_devparamconfig", "businesskey", "hlcm_yg_laborreltypecls", "businessvalue", "x,,y");
        assertEquals(Set.of(1L, 2L), service.parseConLaborTypes());
        assertEquals(Set.of(1020L, 1030L, 1040L, 1050L), service.parseYgLaborTypes());
        assertEquals("雇佣/实习", service.parseConLaborName(new LinkedHashSet<>(List.of(1010L, 1020L))));
    }
}
