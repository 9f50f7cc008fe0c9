/*
 * Null-safe file name helper: null in, null out.
 */
package app.util;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file's name without its folder, or null for no file. */
    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }
}
