/*
 * Tells whether this app's process is in the foreground by scanning the running processes.
 */
package com.vc.model;

import android.app.ActivityManager;
import android.content.Context;

import com.vc.app.App;

import java.util.List;

public class AppUtils {
    public static boolean isAppOnForeground() {
        Context context = App.getAppContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The system may return null, which counts as not in the foreground.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package counts, so a separate process such as
            // pkg:remote does not.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
