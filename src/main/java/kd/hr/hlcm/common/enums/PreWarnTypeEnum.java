/*
 * Warning types written to hlcm_prewarn.warntype; EXPIRED is the expired-unsigned-contract warning.
 */
package kd.hr.hlcm.common.enums;

public enum PreWarnTypeEnum {
    EXPIRED("1");

    private final String combKey;

    PreWarnTypeEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
