// Stand-in for the HR base platform's object helper: empty is null, "", an empty array, collection or map
// (a DynamicObject is never empty).
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
