// Stand-in for the HR platform's object helper: empty like kd.bos ObjectUtils, and a zero number is empty too.
package kd.hr.hpfs.common.utils;


public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0d;
        }
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(value);
    }
}
