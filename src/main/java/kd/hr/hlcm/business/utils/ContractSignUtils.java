/*
 * Checks on sign and cancel bills shared by the validators.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class ContractSignUtils {

    private ContractSignUtils() {
    }

    /**
     * True when the bill signs no protocol (issignprotocol off), so its entry rows need no check.
     */
    public static boolean notCheckEntryData(DynamicObject bill) {
        return !bill.getBoolean("issignprotocol");
    }
}
