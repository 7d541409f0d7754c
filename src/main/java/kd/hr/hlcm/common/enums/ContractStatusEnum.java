/*
 * Status of a contract version: pending (not started), in effect, no effect (ended or discarded).
 */
package kd.hr.hlcm.common.enums;

public enum ContractStatusEnum {
    STATUS_PENDING("1"), STATUS_IN_EFFECT("2"), STATUS_NO_EFFECT("3");

    private final String code;

    ContractStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
