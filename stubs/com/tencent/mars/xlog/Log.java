package com.tencent.mars.xlog;

import android.os.Looper;
import android.os.Process;

/**
 * Stand-in for Tencent Mars xlog's com.tencent.mars.xlog.Log (a native library that cannot run on
 * the JVM): only the members the app calls. Holds the log implementation that Xlog provides.
 */
public class Log {

    /**
     * The part of xlog's log implementation that Log drives.
     */
    public interface LogImp {
        void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void appenderClose();
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    /** A debug line through the log implementation; to logcat until one is set. */
    public static void d(String tag, String msg) {
        LogImp imp = logImp;
        if (imp == null) {
            android.util.Log.d(tag, msg);
        } else {
            imp.logD(tag, "", "", 0, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
        }
    }

    /** An error line through the log implementation; to logcat until one is set. */
    public static void e(String tag, String msg) {
        LogImp imp = logImp;
        if (imp == null) {
            android.util.Log.e(tag, msg);
        } else {
            imp.logE(tag, "", "", 0, Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
        }
    }
}
