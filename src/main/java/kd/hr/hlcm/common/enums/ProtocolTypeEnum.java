/*
 * Protocol types of a contract record: labour contract, YG employment agreement, FS other agreement.
 */
package kd.hr.hlcm.common.enums;

public enum ProtocolTypeEnum {
    CON("1"), YG("2"), FS("3");

    private final String combKey;

    ProtocolTypeEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
