package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent Mars xlog's com.tencent.mars.xlog.Log (a native library that cannot run on
 * the JVM): only the members the app calls. Holds the log implementation that Xlog provides.
 */
public class Log {

    /**
     * The part of xlog's log implementation that Log drives.
     */
    public interface LogImp {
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
}
