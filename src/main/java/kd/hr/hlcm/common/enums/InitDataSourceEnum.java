/*
 * Source of an invalidation record: a cancel apply or a terminal (stop) apply.
 */
package kd.hr.hlcm.common.enums;

public enum InitDataSourceEnum {
    CANCEL_APPLY("1"), TERMINAL_APPLY("2");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
