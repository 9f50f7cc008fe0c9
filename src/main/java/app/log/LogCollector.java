/*
 * Uploads the newest finished daily log file from one directory through LogUploader, then deletes
 * older files. Files are named yyyyMMdd.log, so a lexical sort orders them by day. start runs
 * collectLogs once on a new thread. collectLogs is synchronized, so overlapping runs on one
 * collector take turns.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import upload.LogUploader;
import util.FileUtils;

public class LogCollector {
    public File logDir = null;
    public LogUploader uploader = null;

    public LogCollector(String dir, LogUploader uploader) {
        logDir = new File(dir);
        this.uploader = uploader;
    }

    /**
     * Puts type "id" and the given text under "error" into a JSON object. It returns an empty
     * string if building the object throws.
     */
    public static String errorJson(String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "id");
            json.put("error", error);
        } catch (Exception e) {
            return "";
        }
        return json.toString();
    }

    public static void flush(LogCollector logCollector) throws JSONException {
        logCollector.collectLogs();
    }

    @SuppressLint("SimpleDateFormat")
    public static String todayLogName() {
        return new SimpleDateFormat("yyyyMMdd")
                .format(Calendar.getInstance().getTime()) + ".log";
    }

    // Uploads the newest finished log file and deletes the older ones;
    // today's file is left alone, and the uploaded file is kept if the upload fails.
    public final synchronized void collectLogs() throws JSONException {
        String logContent;
        if (this.logDir == null) {
            return;
        }
        if (this.logDir.exists() && this.logDir.isDirectory() &&
                this.logDir.list().length != 0) {
            ArrayList<String> fileNames = new ArrayList<>();
            String[] names = this.logDir.list();
            int i = 0;
            for (String name : names) {
                fileNames.add(name);
            }
            // Lexical order, which for yyyyMMdd.log names means oldest first, so the last entry is
            // the newest.
            Collections.sort(fileNames);
            String latest = fileNames.get(fileNames.size() - 1);
            int size = fileNames.size();
            if (latest.equals(todayLogName())) {

                // When today's file is the only entry, there is nothing finished to upload.
                if (fileNames.size() < 2) {
                    return;
                }
                // size now excludes today's file, so the delete loop below leaves it alone.
                size--;
                logContent = FileUtils.readFile(this.logDir.getAbsolutePath(), fileNames.get(size - 1));
            } else {
                logContent = FileUtils.readFile(this.logDir.getAbsolutePath(), latest);
            }
            if (!this.uploader.logCollect(errorJson(logContent))) {
                size--;
            }

            // Example: with [a.log, b.log, today's] the pass uploads b.log. On success it deletes
            // a and b, and on failure it deletes only a. The results of delete are ignored.
            while (i < size) {
                File file = new File(logDir, fileNames.get(i));
                file.delete();
                i++;
            }
        }
    }

    public void start(Context context) {
        // Each call starts a new thread and returns immediately.
        new Thread(new LogCollectTask(this)).start();
    }
}
