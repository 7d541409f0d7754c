/*
 * Extension point: switches of the contract pages.
 */
package kd.sdk.hr.hlcm.business.domain.switchs;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHLCMSwitchService {

    /**
     * 是否刷新个人信息
     */
    boolean isRefreshPersonInfo(DynamicObject signBill);

    /**
     * 初始化时是否需要校验使用日期
     */
    boolean isInitNeedCheckUseDate();

    /**
     * 新增是否需要校验使用日期
     */
    boolean isNewNeedCheckUseDate();

    /**
     * 签署台账签订条目是否单选
     */
    boolean isEntryEntitySingleSelect();
}
