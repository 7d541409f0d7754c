/*
 * Business status of a sign bill; BEGIN is a bill whose signing has started.
 */
package kd.hr.hlcm.common.enums;

public enum BusinessStatusEnum {
    BEGIN("1");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
