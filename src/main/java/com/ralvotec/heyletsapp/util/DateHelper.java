package com.ralvotec.heyletsapp.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts for experiences, comments and feed items; "" means no date to show.
 */
public class DateHelper {

    /**
     * With absolute set, gives the default-locale "MMM d, yyyy" form; otherwise a relative span
     * such as "3 minutes ago", counted in whole minutes.
     */
    public static String formatExperienceDate(Date date, boolean absolute) {
        if (date == null)
            return "";
        if (absolute)
            return new SimpleDateFormat("MMM d, yyyy").format(date);
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
