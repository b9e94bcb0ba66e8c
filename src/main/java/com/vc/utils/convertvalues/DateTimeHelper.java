/*
 * Formats the current moment with the device's own date pattern and time pattern, joined by a
 * space.
 */
package com.vc.utils.convertvalues;

import android.content.Context;
import android.text.format.DateFormat;

import com.vc.app.App;

import java.util.Date;

public class DateTimeHelper {
    /**
     * The current date and time in the device's date and time formats.
     */
    public static String getDateTimeInPreferredFormat() {
        Context context = App.getAppContext();
        // A single Date is used for both parts, so the date and the time describe the same
        // instant.
        Date now = new Date();
        return DateFormat.getDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now);
    }
}
