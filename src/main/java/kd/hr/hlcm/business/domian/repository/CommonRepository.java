/*
 * Queries on any entity by its number: first match, by id, and ordered lists. An empty select list
 * loads whole records.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class CommonRepository {

    private CommonRepository() {
    }

    /**
     * With an empty selectFields the rows are loaded whole. Otherwise query returns only the
     * listed fields. The first row is returned, or null when nothing matches. No order is passed,
     * so with several matches the first is not pinned down.
     */
    public static DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject[] rows = HRStringUtils.isEmpty(selectFields)
                ? helper.loadDynamicObjectArray(filters) : helper.query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Wraps the id in a single filter, so it keeps queryOne's null on a miss and its whole-record
     * load for an empty select list.
     */
    public static DynamicObject queryById(String entityNumber, String selectFields, Object id) {
        return queryOne(entityNumber, selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * Unlike queryOne, selectFields goes straight to query, with no whole-record load when it is
     * empty.
     */
    public static DynamicObject[] queryWithOrder(String entityNumber, String selectFields, QFilter[] filters, String orderBy) {
        return new HRBaseServiceHelper(entityNumber).query(selectFields, filters, orderBy);
    }
}
