// Stand-in for the HR base platform's date helper (truncate to the day, next day, yyyy-MM-dd).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }

    public static Date getNextDay(Date date) {
        return DateUtils.addDays(date, 1);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
