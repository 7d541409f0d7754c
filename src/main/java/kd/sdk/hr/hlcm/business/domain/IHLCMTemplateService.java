/*
 * Extension point: custom keyword values for a contract template, applied over the standard ones.
 */
package kd.sdk.hr.hlcm.business.domain;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHLCMTemplateService {

    /**
     * @param signBill 签约单
     * @return 关键字 -> 替换值
     */
    Map<String, String> getCustKeyWordMap(DynamicObject signBill);
}
