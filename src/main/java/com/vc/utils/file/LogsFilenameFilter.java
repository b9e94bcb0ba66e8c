/*
 * Accepts a name only by its ".log" suffix, matched case-sensitively, whatever the folder.
 */
package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The log files: the logcat captures and the engine's log.
 */
public class LogsFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".log");
    }
}
