/*
 * Handles files in app storage. It finds the private log folder, zips filtered files from a folder
 * into the cache folder, and copies named cache files to the external files folder. Both transfers
 * use the shared copy loop and report failure as false after logging it.
 */
package com.vc.utils.file;

import android.content.Context;
import android.util.Log;

import com.vc.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppFilesHelper {
    private static final String TAG = AppFilesHelper.class.getSimpleName();

    public static File getLogsDir() {
        return new File(App.getAppContext().getFilesDir(), "logs");
    }

    /**
     * Zips the files of dir (the log folder when null) that the filter accepts into the cache
     * folder.
     */
    public static boolean collectFiles(String zipName, FilenameFilter filter, File dir) {
        // listFiles returns null when the folder is missing or is not a folder, and that case is
        // reported as false.
        File[] files = (null == dir ? getLogsDir() : dir).listFiles(filter);
        if (null == files) return false;
        // The zip is written into the cache folder and replaces any file with the same name. An
        // empty file list still produces a valid empty zip and returns true.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(App.getAppContext().getCacheDir(), zipName)))) {
            for (File file : files) {
                // Entries are named by the bare file name, so the zip is flat.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "collectFiles", e);
            return false;
        }
    }

    /**
     * Copies the named files from the cache folder to the app's external files folder.
     */
    public static boolean copyToExternalStorageFromCache(String[] names) {
        Context context = App.getAppContext();
        File target = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (null == target) return false;
        for (String name : names) {
            try (InputStream in = new FileInputStream(new File(context.getCacheDir(), name));
                 OutputStream out = new FileOutputStream(new File(target, name))) {
                copy(in, out);
            } catch (IOException e) {
                Log.e(TAG, "copyToExternalStorageFromCache", e);
                // Copying stops at the first failure, and files already copied stay in place.
                return false;
            }
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, and it cannot return 0 here because the buffer is
        // never empty.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
