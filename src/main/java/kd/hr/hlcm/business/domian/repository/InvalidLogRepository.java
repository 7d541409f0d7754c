/*
 * Singleton data-access wrapper over hlcm_invalidlog. It creates blank records, saves one record
 * or a collection, and reads records either by change-record id or by caller-supplied filters, all
 * through one shared static helper.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InvalidLogRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_invalidlog");

    private static final InvalidLogRepository REPOSITORY = new InvalidLogRepository();

    private InvalidLogRepository() {
    }

    public static InvalidLogRepository getInstance() {
        return REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject(){
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject dy){
        SERVICE_HELPER.saveOne(dy);
    }

    public void save(DynamicObjectCollection dyCol){
        SERVICE_HELPER.save(dyCol);
    }

    /**
     * Loads only selectFields for logs whose chgrecord equals the given id, with the newest
     * createtime first.
     */
    public DynamicObject[] query(String selectFields, Long chgrecordId) {
        return SERVICE_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("chgrecord", "=", chgrecordId)}, "createtime desc");
    }

    /**
     * Filters are passed unchanged, so the caller decides both the fields and the conditions, and
     * no ordering is applied.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.queryOriginalArray(selectFields, filters);
    }
}
