/*
 * Logs the first stack frame that belongs to neither Thread nor this class, which is the code that
 * asked for the trace.
 */
package com.vc.utils.log;

import android.util.Log;

public class TraceHelper {
    private static final String TAG = "TraceHelper";

    public static void printTraceMethodName() {
        // An empty message leaves only a trailing space after the method name.
        printTraceMethodName("");
    }

    /**
     * Logs the name of the method that called this one.
     */
    public static void printTraceMethodName(String message) {
        // Frames from Thread and TraceHelper are skipped, so a call through either overload
        // reports the same caller.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(Thread.class.getName()) && !className.equals(TraceHelper.class.getName())) {
                Log.d(TAG, className + "." + element.getMethodName() + " " + message);
                return;
            }
        }
    }
}
