package com.caldario.epaper.modules.msg.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Message dates as text. */
public class DateFormatUtil {

    /** For example 1500000000000 gives "2017-07-14 10:40" (in the device's time zone). */
    public static String formatDate(long millis) {
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
