/*
 * Business status of a renewal inquiry; FINISHED closes it.
 */
package kd.hr.hlcm.common.enums;

public enum RenewInqueryStatusEnum {
    FINISHED("3");

    private final String code;

    RenewInqueryStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
