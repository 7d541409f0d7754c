/*
 * Declares the lookups of labor relation type ids that contracts and YG class agreements apply to,
 * plus naming a set of such ids; callers get the implementation through getInstance.
 */
package kd.hr.hlcm.business.domian.service.hpfs;

import java.util.Set;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 参数配置
 *
 */
public interface IDevConfigService {

    static IDevConfigService getInstance() {
        return ServiceFactory.getService(IDevConfigService.class);
    }

    /**
     * 解析合同适用的劳动关系类型
     *
     * @return 合同适用的劳动关系类型 id
     */
    Set<Long> parseConLaborTypes();

    /**
     * 解析 YG 类协议适用的劳动关系类型
     *
     * @return YG 类协议适用的劳动关系类型 id
     */
    Set<Long> parseYgLaborTypes();

    /**
     * 解析合同适用的劳动关系类型名称
     *
     * @param conLaborTypes 合同适用的劳动关系类型 id
     * @return 合同适用的劳动关系类型名
     */
    String parseConLaborName(Set<Long> conLaborTypes);
}
