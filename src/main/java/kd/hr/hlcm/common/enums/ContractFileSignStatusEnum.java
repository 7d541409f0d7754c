/*
 * Sign status of a contract file; "1" to "5" are the ordinary sign states the code writes as
 * literals, DISCARD_SIGNED marks a signed contract that was discarded.
 */
package kd.hr.hlcm.common.enums;

public enum ContractFileSignStatusEnum {
    DISCARD_SIGNED("6");

    private final String combKey;

    ContractFileSignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
