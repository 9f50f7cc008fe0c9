/*
 * Reads and writes whole UTF-8 text files by name. The files sit in the files folder of the
 * context that ContextProvider.get() returns, which is looked up again on every call.
 */
package x6;

import android.app.ContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text kept in a named file of the app's files folder.
 */
public class FileStore {

    /**
     * The file's text, or null when there is no such file.
     */
    public static String read(String name) throws IOException {
        File file = file(name);
        // A missing name and a folder of that name both answer null.
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Replaces the file's text.
     */
    public static void write(String name, String content) throws IOException {
        // FileOutputStream creates the file or truncates an existing one, so shorter text leaves
        // no old tail. try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static File file(String name) {
        return new File(ContextProvider.get().getFilesDir(), name);
    }
}
