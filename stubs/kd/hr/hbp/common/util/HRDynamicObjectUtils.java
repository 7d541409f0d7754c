// Stand-in for the HR base platform's DynamicObject copy helper: every own property of src into dst,
// entry rows copied as new objects, ignored keys left out.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject src, DynamicObject dst) {
        copy(src, dst, Collections.emptySet());
    }

    public static void copy(DynamicObject src, DynamicObject dst, Collection<String> ignoreKeys) {
        for (String key : src.keySet()) {
            if (ignoreKeys.contains(key)) {
                continue;
            }
            Object value = src.get(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            }
            dst.set(key, value);
        }
    }
}
