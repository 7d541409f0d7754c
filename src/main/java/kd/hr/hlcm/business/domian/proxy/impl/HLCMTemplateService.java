/*
 * Default template keywords: no custom values.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;

public class HLCMTemplateService implements IHLCMTemplateService {

    /**
     * signBill is not read. A new mutable empty map is built on each call, so a caller that adds
     * entries affects no later call.
     */
    @Override
    public Map<String, String> getCustKeyWordMap(DynamicObject signBill) {
        return new HashMap<>();
    }
}
