/*
 * Copies the current logcat buffer, in threadtime format, into the xlog as a single info entry
 * tagged LogCat, then releases the reader and process in finally.
 */
package app.logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Dumps the current logcat buffer (up to about MAX_LINES lines) into the xlog.
 */
public class LogcatDumper {
    public static final int MAX_LINES = 1000;
    public static final String TAG = "LogCat";


    public static void dumpLogcat() {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            //"-d"读取当前的log
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            int num = 0;
            // The limit is checked before appending, so lines are kept while num runs 0 to 1000,
            // at most 1001 lines.
            while ((line = reader.readLine()) != null) {
                if (num > MAX_LINES) {
                    break;
                }
                sb.append(line).append("\n");
                num++;
            }
            XlogLogger.info(TAG, sb.toString());
        } catch (Throwable e) {
            XlogLogger.info(TAG, "[error:" + sb.toString() + "]");
            XlogLogger.error(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
