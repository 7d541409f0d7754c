// Stand-in for the platform's permission helper: a grant is a row of entity "perm_userperm"
// (user, app, entity, permitem) in the in-memory store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String app, String entity, String permItem) {
        QFilter filter = new QFilter("user", "=", userId)
                .and("app", "=", app)
                .and("entity", "=", entity)
                .and("permitem", "=", permItem);
        return new HRBaseServiceHelper("perm_userperm").loadDynamicObject(filter) != null;
    }
}
