/*
 * Business type of a sign bill; CANCEL and STOP bills end contracts.
 */
package kd.hr.hlcm.common.enums;

public enum BusinessTypeEnum {
    CANCEL("4"), STOP("5");

    private final String combKey;

    BusinessTypeEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
