// Stand-in for the HR base platform's developer-parameter service: the businessvalue of the
// "hpfs_devparamconfig" row (fields businesskey, businessvalue) with that businesskey, lowest id first, or null.
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return IDevParamConfigService::findBusinessValue;
    }

    String queryBusinessValueByBusinessKey(String key);

    private static String findBusinessValue(String key) {
        DynamicObject[] rows = new HRBaseServiceHelper("hpfs_devparamconfig").query("businessvalue",
                new QFilter[]{new QFilter("businesskey", "=", key)}, "id", 1);
        return rows.length == 0 ? null : rows[0].getString("businessvalue");
    }
}
