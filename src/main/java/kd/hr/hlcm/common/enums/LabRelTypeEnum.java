/*
 * Labour relation types (ids of the preset labour relation type records) with their display names.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.entity.MultiLangEnumBridge;

/**
 * Each constant pairs a labour relation type record id with a multilingual display name; the
 * bridge holds the default Chinese text, a resource key and the resource project.
 */
public enum LabRelTypeEnum {
    EMPLOYMENT(1010L, new MultiLangEnumBridge("雇佣", "LabRelTypeEnum_0", "hr-hlcm-business")),
    INTERNSHIP(1020L, new MultiLangEnumBridge("实习", "LabRelTypeEnum_1", "hr-hlcm-business")),
    LABORSERVICE(1030L, new MultiLangEnumBridge("劳务", "LabRelTypeEnum_2", "hr-hlcm-business")),
    REEMPLOYMENT(1040L, new MultiLangEnumBridge("退休返聘", "LabRelTypeEnum_3", "hr-hlcm-business")),
    OUTERCLASS(1050L, new MultiLangEnumBridge("外部人员", "LabRelTypeEnum_4", "hr-hlcm-business"));

    private final Long combKey;
    private final MultiLangEnumBridge desc;

    LabRelTypeEnum(Long combKey, MultiLangEnumBridge desc) {
        this.combKey = combKey;
        this.desc = desc;
    }

    /**
     * DevConfigServiceImplTest expects these ids as defaults: EMPLOYMENT's 1010 for labour
     * contracts, the other four for YG agreements.
     */
    public Long getCombKey() {
        return combKey;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }
}
