package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for Tencent Mars xlog's com.tencent.mars.xlog.Xlog (a native library that cannot run on
 * the JVM): only the members the app calls. Lines are written as plain text, one a line, to the
 * daily file "yyyyMMdd.log" in the log folder (the file name prefix is not used); lines below the
 * log level are dropped; files older than the max alive time are deleted when the appender opens.
 */
public class Xlog implements Log.LogImp {

    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};

    private static int level = 1;
    private static boolean consoleOpen;
    private static long maxAliveSeconds = 10 * 24 * 60 * 60;
    private static File logDir;

    public static synchronized void setMaxAliveTime(long seconds) {
        maxAliveSeconds = seconds;
    }

    /**
     * mode, cacheDays and pubkey are ignored here, though xlog uses them for async or sync
     * writing, cache retention and encrypting the log; this stub only creates the cache folder and
     * writes plain text at once.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String nameprefix, int cacheDays, String pubkey) {
        Xlog.level = level;
        new File(cacheDir).mkdirs();
        File dir = new File(logDir);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            long oldest = System.currentTimeMillis() - maxAliveSeconds * 1000;
            for (File f : files) {
                if (f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
        Xlog.logDir = dir;
    }

    public static synchronized void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    public static synchronized void setLogLevel(int logLevel) {
        level = logLevel;
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            logDir = null;
        }
    }

    /**
     * Lines are written as they come, so there is nothing left to flush.
     */
    public void appenderFlush(boolean isSync) {
    }

    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(0, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(1, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(2, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(3, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(4, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(5, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    // "[I][2026-01-02 10:11:12.345][pid, tid*][tag][file:line, func][message"; * marks the main thread
    private static synchronized void write(int lvl, String tag, String filename, String funcname, int line,
                                           int pid, long tid, long maintid, String log) {
        if (logDir == null || lvl < level) {
            return;
        }
        Date now = new Date();
        String text = "[" + LEVELS[lvl] + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now)
                + "][" + pid + ", " + tid + (tid == maintid ? "*" : "") + "][" + tag + "][" + filename + ":" + line
                + ", " + funcname + "][" + log + "\n";
        if (consoleOpen) {
            System.out.print(text);
        }
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
