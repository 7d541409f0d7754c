/*
 * Extension point: the cumulative renewal count of a sign bill's employee.
 */
package kd.sdk.hr.hlcm.business.domain;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHLCMRenewCountService {

    /**
     * @param signBill 签署台账
     * @return 累计续签次数
     */
    int getRenewCount(DynamicObject signBill);
}
