/*
 * Default switches: every switch is on.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService;

/**
 * Each method ignores any input and returns a constant true, so the answer never changes from call
 * to call.
 */
public class DefaultHLCMSwitchService implements IHLCMSwitchService {

    /**
     * signBill is never read, so the result is true for any bill, null included.
     */
    @Override
    public boolean isRefreshPersonInfo(DynamicObject signBill) {
        return true;
    }

    @Override
    public boolean isInitNeedCheckUseDate() {
        return true;
    }

    @Override
    public boolean isNewNeedCheckUseDate() {
        return true;
    }

    @Override
    public boolean isEntryEntitySingleSelect() {
        return true;
    }
}
