/*
 * Reads a whole text file and answers "" instead of throwing.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The whole file fileName in folder dir as UTF-8 text; "" when it cannot be read.
     */
    public static String readFile(String dir, String fileName) {
        try {
            // Malformed UTF-8 becomes U+FFFD. An empty file also answers "", so callers cannot
            // tell it apart from a failed read. Only IOException is caught, so a runtime error
            // from toPath still propagates.
            return new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
