/*
 * Contract type categories (ids of the preset category records); OTHER is "other agreements".
 */
package kd.hr.hlcm.common.enums;

public enum ContractTypeCatEnum {
    OTHER(1366793317483942912L);

    private final long pkId;

    ContractTypeCatEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
