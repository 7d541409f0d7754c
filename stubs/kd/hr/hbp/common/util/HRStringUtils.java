// Stand-in for the HR base platform's string helper; the work is done by commons-lang3 StringUtils.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Strings.CS.equals(a, b);
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static String[] split(String value, String separators) {
        return StringUtils.split(value, separators);
    }

    public static boolean isNumeric(String value) {
        return StringUtils.isNumeric(value);
    }

    public static String replace(String text, String search, String replacement) {
        return Strings.CS.replace(text, search, replacement);
    }
}
