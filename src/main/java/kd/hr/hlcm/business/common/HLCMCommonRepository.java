/*
 * Loads and saves records of any entity by its number. Rows are loaded whole, so they can be
 * changed and saved back.
 */
package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HLCMCommonRepository {

    private static final Log LOGGER = LogFactory.getLog(HLCMCommonRepository.class);

    private HLCMCommonRepository() {
    }

    /**
     * 按条件加载完整数据，selectFields 仅说明调用方要读的字段
     */
    public static DynamicObject[] queryDynamicObjects(String entityNumber, String selectFields, QFilter... filters) {
        LOGGER.info("queryDynamicObjects entity|{},select|{}", entityNumber, selectFields);
        return new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(filters);
    }

    public static void updateDynamicObjects(String entityNumber, DynamicObject[] dynamicObjects) {
        new HRBaseServiceHelper(entityNumber).save(dynamicObjects);
    }

    public static DynamicObject queryDynamicObjectByPk(String entityNumber, String selectFields, Object pk) {
        return new HRBaseServiceHelper(entityNumber).loadSingle(pk);
    }
}
