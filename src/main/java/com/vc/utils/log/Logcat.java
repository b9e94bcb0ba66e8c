/*
 * Manages one logcat child process and its target file. prepareNewLogFile picks a new timestamped
 * name. start replaces any running process, and stop destroys it and waits for it to end. All
 * three methods are synchronized, so calls from different threads cannot interleave, and start
 * cannot leave two processes writing.
 */
package com.vc.utils.log;

import android.util.Log;

import com.vc.utils.file.AppFilesHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs the device's logcat command, writing to a log file in the app's log folder.
 */
public class Logcat {
    private static final String TAG = Logcat.class.getSimpleName();
    private File logFile;
    private Process process;

    public synchronized void prepareNewLogFile() {
        File dir = AppFilesHelper.getLogsDir();
        dir.mkdirs();
        // The millisecond stamp keeps names distinct between sessions, and Locale.US keeps the
        // digits ASCII whatever the device locale.
        logFile = new File(dir, "logcat_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".log");
    }

    /**
     * filter: a logcat filter spec such as "Tag:D *:S", or null for every message.
     */
    public synchronized void start(String filter) {
        // Stopping first keeps only one logcat process running.
        stop();
        // A restart keeps writing to the same file unless prepareNewLogFile was called before it.
        if (null == logFile) prepareNewLogFile();
        List<String> command = new ArrayList<>();
        command.add("logcat");
        command.add("-v");
        // "-v time" prefixes each logged line with its timestamp.
        command.add("time");
        command.add("-f");
        command.add(logFile.getPath());
        if (null != filter) command.add(filter);
        try {
            // On an IOException, process stays null, so a later stop does nothing.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "start", e);
        }
    }

    public synchronized void stop() {
        if (null != process) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and process is still cleared below.
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
