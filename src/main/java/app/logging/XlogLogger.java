/*
 * A static front end that writes caller-stamped entries to the xlog appender, or to logcat until
 * that appender exists. initXlog loads the native libraries, opens the appender and stores the
 * Xlog instance in xlogger. Each level method calls writeLog, which finds the caller frame at
 * STACK_DEPTH and dispatches by level to xlogger, or to LogHelper.printChunked while xlogger is
 * null. debugEnabled, set through setDebugEnabled, gates LogHelper's output, but writeLog does not
 * read it.
 */
package app.logging;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.melsania.framework.TrihedronService;
import cn.melsania.framework.api.support.NativeLoader;
import cn.melsania.framework.exception.ServiceNotFoundException;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class XlogLogger {

    public static final int LEVEL_DEBUG = 1;
    /**
     * Points at the caller of info, error and the other level methods only while the chain is that
     * method, then writeLog, then getCallerInfo.
     */
    public static final int STACK_DEPTH = 5;

    public static final String EXCEPTION_TAG = "Exception";
    public static Xlog xlogger;
    public static boolean debugEnabled;

    public static final String XLOG_LIB = "marsxlog";
    public static final String CPP_SHARED_LIB = "c++_shared";
    public static final String PUBLIC_KEY = "8d4122688ef94379b5d9db854596d611d538d71577a3a398388293d84c000b794dfd93aa610226713eb438f4085b0ab15b71268b1ba538430e15d6c645f58074";

    public static final String NULL_TEXT = "null";
    public static final String PARAM_LABEL = "Param";
    public static final String NULL_OBJECT_TEXT = "Log with null object";
    public static final String EXECUTE_TEXT = "execute";

    /**
     * Going through error adds one frame, so STACK_DEPTH lands one level nearer the logging code
     * than in a direct error call.
     */
    public static void logException(Throwable t) {
        error(EXCEPTION_TAG, t);
    }

    public static void debug(String tag, Object obj) {
        writeLog(LEVEL_DEBUG, tag, obj, STACK_DEPTH);
    }

    public static void closeAppender() {
        Log.appenderClose();
    }

    public static void error(String tag, Object obj) {
        writeLog(LogHelper.LEVEL_ERROR, tag, obj, STACK_DEPTH);
    }

    public static void fatal(String tag, Object obj) {
        writeLog(5, tag, obj, STACK_DEPTH);
    }

    public static void flush() {
        flushAppender(false);
    }

    /**
     * Returns quietly before initXlog has set xlogger. flush() always passes false. Failures are
     * printed and also sent to logException.
     */
    public static void flushAppender(boolean isSync) {
        try {
            if (xlogger == null) {
                return;
            }
            xlogger.appenderFlush(isSync);
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.logException(e);
        }
    }

    /**
     * Renders exactly like LogHelper.formatParams. writeLog passes one Object, which Java wraps in
     * a one-element array, so from there the result is obj.toString() or null text.
     */
    public static String paramsToString(Object... params) {
        if (params.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param == null) {
                    sb.append(PARAM_LABEL);
                    sb.append("[");
                    sb.append(i);
                    sb.append("]");
                    sb.append(" = ");
                    sb.append(NULL_TEXT);
                    sb.append("\n");
                } else {
                    sb.append(PARAM_LABEL);
                    sb.append("[");
                    sb.append(i);
                    sb.append("]");
                    sb.append(" = ");
                    sb.append(param.toString());
                    sb.append("\n");
                }
            }
            return sb.toString();
        } else {
            Object param = params[0];
            if (param == null) {
                return NULL_TEXT;
            } else {
                return param.toString();
            }
        }
    }

    public static void info(String tag, Object obj) {
        writeLog(LogHelper.LEVEL_INFO, tag, obj, STACK_DEPTH);
    }

    /**
     * Loads c++_shared before marsxlog and sets the maximum alive time to one day (86400 seconds).
     * It then opens the appender at LEVEL_DEBUG with mode 0, both folder paths, fileName, 1 and
     * PUBLIC_KEY, turns console output off, and installs a new Xlog in Log. Any Throwable,
     * UnsatisfiedLinkError included, is printed and swallowed. xlogger is set near the end, so an
     * earlier failure leaves writeLog on the logcat path.
     */
    public static void initXlog(Context context, File packageLogFolder, File packageExternalLogFolder, String fileName) {
        try {
            long st = SystemClock.elapsedRealtime();
            loadNativeLibrary(context, CPP_SHARED_LIB);
            loadNativeLibrary(context, XLOG_LIB);

            Xlog.setMaxAliveTime(TimeUnit.DAYS.toSeconds(1));
            Xlog.appenderOpen(LEVEL_DEBUG, 0, packageLogFolder.getAbsolutePath(),
                    packageExternalLogFolder.getAbsolutePath(), fileName, 1, PUBLIC_KEY);
            Xlog.setConsoleLogOpen(false);
            xlogger = new Xlog();
            Log.setLogImp(xlogger);

            long ed = SystemClock.elapsedRealtime();
            // Logged at verbose level under tag Exception, now through the new xlogger.
            verbose(EXCEPTION_TAG, "xlog init cost:" + (ed - st) + " ms");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Only ServiceNotFoundException falls back to System.loadLibrary; any other failure propagates
     * to initXlog, which swallows it.
     */
    public static void loadNativeLibrary(Context context, String lib) {
        try {
            TrihedronService.load(NativeLoader.class).load(lib);
        } catch (ServiceNotFoundException e) {
            System.loadLibrary(lib);
        }
    }

    /**
     * If getCallerInfo throws, the defaults DefaultClass, DefaultMethod and -1 stay in place. An
     * empty or null tag becomes the file name.
     */
    public static void writeLog(int level, String tag, Object obj, int stackDepth) {
        String fileName = "DefaultClass";
        String methodName = "DefaultMethod";
        String lineNumber = "-1";
        try {
            String[] callerInfo = getCallerInfo(stackDepth);
            fileName = callerInfo[0];
            methodName = callerInfo[1];
            lineNumber = callerInfo[2];
        } catch (Exception e) {
            // keep the default caller info
        }

        try {
            if (TextUtils.isEmpty(tag)) {
                tag = fileName;
            }
            // Before initXlog, the entry goes to logcat as line, raw method name, thread name and
            // text, e.g. "42 onCreate main hello".
            if (xlogger == null) {
                String line = lineNumber + " " + methodName + " " + Thread.currentThread().getName() + " " + paramsToString(obj);
                LogHelper.printChunked(level, tag, line);
                return;
            }
            // Levels 0 to 5 map to logV through logF with the pid, current thread id and main
            // thread id; other levels are dropped. lineNumber always parses, since it comes from
            // an int or the -1 default.
            switch (level) {
                case 0:
                    xlogger.logV(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
                case 1:
                    xlogger.logD(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
                case 2:
                    xlogger.logI(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
                case 3:
                    xlogger.logW(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
                case 4:
                    xlogger.logE(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
                case 5:
                    xlogger.logF(tag, fileName, methodName,
                            Integer.parseInt(lineNumber), android.os.Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(),
                            paramsToString(obj));
                    break;
            }
        } catch (Exception e) {
            XlogLogger.logException(e);
        }
    }

    /**
     * Returns none for a null throwable or an empty stack trace, otherwise the printStackTrace
     * text. If printing fails, the result stays an empty string.
     */
    public static String getStackTraceString(Throwable tr) {
        String result = "";
        if (tr == null || tr.getStackTrace() == null || tr.getStackTrace().length == 0) {
            result = "none";
            return result;
        }

        PrintWriter pw = null;
        StringWriter sw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            result = sw.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            try {
                if (pw != null) {
                    pw.close();
                }
                if (sw != null) {
                    sw.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Enabling sets the xlog level to 0 and turns console output on; disabling sets LEVEL_DEBUG
     * and turns console output off.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Xlog.setLogLevel(enabled ? 0 : LEVEL_DEBUG);
        Xlog.setConsoleLogOpen(enabled);
    }

    public static void verbose(String tag, Object obj) {
        writeLog(0, tag, obj, STACK_DEPTH);
    }

    public static void warn(String tag, Object obj) {
        writeLog(LogHelper.LEVEL_WARN, tag, obj, STACK_DEPTH);
    }

    /**
     * Returns the file name, raw method name, line number and capitalised method name (null text
     * when absent), each through String.valueOf; writeLog reads the first three. A depth past the
     * stack end throws ArrayIndexOutOfBoundsException, which writeLog catches.
     */
    public static String[] getCallerInfo(int depth) {
        // depth selects the calling frame in the current thread's stack trace
        StackTraceElement[] sElements = Thread.currentThread().getStackTrace();
        String file = sElements[depth].getFileName();
        String mName = sElements[depth].getMethodName();
        int line = sElements[depth].getLineNumber();
        String methodName = mName;
        if (mName != null) {
            methodName = mName.substring(0, 1).toUpperCase() + mName.substring(1);
        } else {
            methodName = NULL_TEXT;
        }
        return new String[]{String.valueOf(file), String.valueOf(mName), String.valueOf(line), String.valueOf(methodName)};
    }

    /**
     * Collects the locale and Build fields into Device and OS JSON sections and logs them at debug
     * level under tag Device. A JSONException from put reaches the caller.
     */
    public static void logDeviceInfo(Context context) throws JSONException {
        Configuration cfg = context.getResources().getConfiguration();

        JSONObject root = new JSONObject();
        JSONObject device = new JSONObject();
        device.put("Locale", cfg.locale.toString());
        device.put("Board", Build.BOARD);
        device.put("Brand", Build.BRAND);
        device.put("Device", Build.DEVICE);
        device.put("Model", Build.MODEL);
        device.put("Product", Build.PRODUCT);
        device.put("TAGS", Build.TAGS);

        root.put("Device", device);
        JSONObject jOs = new JSONObject();
        jOs.put("Build release", Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'");
        jOs.put("Display build", Build.DISPLAY);
        jOs.put("Finger print", Build.FINGERPRINT);
        jOs.put("Build ID", Build.ID);
        jOs.put("Time", Build.TIME);
        jOs.put("Type", Build.TYPE);
        jOs.put("User", Build.USER);
        root.put("OS", jOs);
        debug("Device", root.toString());
    }

    /**
     * LogcatDumper writes back through this class's info and error.
     */
    public static void dumpLogcat() {
        LogcatDumper.dumpLogcat();
    }
}
