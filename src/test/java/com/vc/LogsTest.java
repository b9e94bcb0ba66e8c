/*
 * Checks that logs saved by the SDK are packed into logs.zip under the app's external files
 * directory, that saving carries on after a stop and a new start, and that once saving is stopped
 * a later restart leaves engine.log unchanged.
 */
package com.vc;

import com.vc.utils.file.AppFilesHelper;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;

public class LogsTest extends SdkTestBase {

    /**
     * Polls up to 500 times at 10 ms each, about five seconds in all, until the logs directory
     * holds at least n entries; on timeout it just returns, and the assertions that follow report
     * the failure.
     */
    private void awaitLogFiles(int n) throws InterruptedException {
        for (int i = 0; i < 500 && AppFilesHelper.getLogsDir().list().length < n; i++) Thread.sleep(10);
    }

    @Test
    public void savedLogsAreZippedToExternalStorageAndSavingResumesOnStart() throws Exception {
        sdk.start(context, server.address(), true);
        idle();
        sdk.startSavingLogs();
        // The zip checked below expects engine.log plus two logcat_ entries, so two files are
        // awaited after the first start and a third after the restart.
        awaitLogFiles(2);
        sdk.stop();
        sdk.start(context, server.address(), true);
        idle();
        awaitLogFiles(3);
        sdk.loginAs("alice", "secret", false, false);
        idle();
        sdk.stopSavingLogs();
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(context.getExternalFilesDir(null), "logs.zip"))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole entry as one string.
                String text = new Scanner(zip.getInputStream(e)).useDelimiter("\\A").next();
                boolean logcat = e.getName().startsWith("logcat_");
                assertTrue(text.contains(logcat ? "capture stopped" : "] Login"));
                // Logcat file names vary from run to run, so they are folded to "logcat" before
                // the sorted comparison.
                names.add(logcat ? "logcat" : e.getName());
            }
        }
        Collections.sort(names);
        assertEquals("[engine.log, logcat, logcat]", names.toString());
        File log = new File(AppFilesHelper.getLogsDir(), "engine.log");
        long size = log.length();
        sdk.stop();
        sdk.start(context, server.address(), true);
        // After stopSavingLogs, a fresh start must not write to engine.log again, so its length
        // stays the same.
        assertEquals(size, log.length());
    }
}
