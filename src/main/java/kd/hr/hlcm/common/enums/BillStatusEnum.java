/*
 * Bill status codes of a sign bill, as the platform's bill status letters.
 */
package kd.hr.hlcm.common.enums;

public enum BillStatusEnum {
    STATUS_PASS("C"), STATUS_NO_PASS("E"), STATUS_DEPRECATED("F");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
