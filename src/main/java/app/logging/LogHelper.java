/*
 * Formats caller-stamped messages and writes them to Android logcat. It also has helpers that dump
 * logcat to a dated file, render stack traces and test for blank text. Each level method (verbose,
 * debug, info, warn, error and their Flag and Tagged forms) calls logInternal. logInternal stops
 * unless XlogLogger's debug flag is set, gets the tag, argument text and source position from
 * getCallerParts, and passes them to printChunked, which calls printNative. getCallerParts reads a
 * fixed stack index, so the number of calls between a public method and it must not change.
 */
package app.logging;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LogHelper {

    /**
     * These numbers form the level scale shared with XlogLogger: 0 verbose, 1 debug
     * (XlogLogger.LEVEL_DEBUG), 2 info, 3 warn, 4 error, and 5 for XlogLogger.fatal.
     */
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_RESERVED_5 = 5;
    public static final int LEVEL_RESERVED_6 = 6;
    public static final int LEVEL_RESERVED_7 = 7;
    /**
     * Produces the yyyy-MM-dd prefix of the file name in dumpSystemLog.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Flags are rendered as name:true or name:false, e.g. warnFlag("ready", false) logs
     * ready:false at warn level.
     */
    public static void warnFlag(String flagName, boolean flag) {
        logInternal(LEVEL_WARN, null, flagName + ":" + (flag ? "true" : "false"));
    }

    public static void warnTagged(String tag, Object... params) {
        logInternal(LEVEL_WARN, tag, params);
    }

    /**
     * Returns three strings: the tag (tagName, or the caller's file name when null), the argument
     * text, and a position prefix like (Main.java:42)#OnCreate : with the method name's first
     * letter upper-cased. Index 5 holds only while the chain is public method, then logInternal,
     * then this method; any other chain reports a different frame.
     */
    public static String[] getCallerParts(String tagName, Object... params) {
        // frame 5 is the code that called one of the public logging methods
        StackTraceElement[] sElements = Thread.currentThread().getStackTrace();
        String fileName = sElements[5].getFileName();
        String methodName = sElements[5].getMethodName();
        int lineNo = sElements[5].getLineNumber();
        methodName =
            methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        String finalTagName;
        if (tagName == null) {
            finalTagName = fileName;
        } else {
            finalTagName = tagName;
        }
        String paramString;
        // params is null only when a caller passes a null array, e.g. infoTagged("t", (Object[])
        // null); a single null argument arrives as a one-element array and becomes null text.
        if (params == null) {
            paramString = XlogLogger.NULL_OBJECT_TEXT;
        } else {
            paramString = formatParams(params);
        }
        final String logNoStr = "(" + fileName + ":" + lineNo + ")"
            + "#" + methodName + " :";
        return new String[] {finalTagName, paramString, logNoStr};
    }

    /**
     * Output goes to "<yyyy-MM-dd>-system.log" under logPath.
     */
    public static void dumpSystemLog(String logPath) {
        // Runs logcat -d and appends its output, UTF-8 encoded, to the dated file under logPath.
        // Every exception is printed and swallowed, so callers get no failure signal.
        System.out.println("--------func start--------");
        String fileName = "";
        OutputStream fileOutputStream = null;
        try {
            String date = DATE_FORMAT.format(new Date());
            fileName = date + "-system.log";
            //获取系统日志命令
            List<String> cmds = new ArrayList<String>();
            cmds.add("logcat");
            cmds.add("-d");
            //清空日志命令
            List<String> clearLogCmds = new ArrayList<String>();
            clearLogCmds.add("logcat");
            clearLogCmds.add("-c");
            //获取Log
            Process process = Runtime.getRuntime().exec(
                cmds.toArray(new String[cmds.size()]));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
            final File systemLogFile = new File(logPath, fileName);
            String line = null;
            // Append mode lets several dumps on the same day accumulate in one file.
            fileOutputStream = new FileOutputStream(systemLogFile, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream,
                "UTF-8");
            // For every line read, a separate logcat -c process is started before the line is
            // written; each line is flushed at once.
            while ((line = bufferedReader.readLine()) != null) {
                //保存后清空日志
                Runtime.getRuntime().exec(clearLogCmds.toArray(new String[clearLogCmds.size()]));
                outputStreamWriter.append(line);
                outputStreamWriter.append("\n");
                outputStreamWriter.flush();
            }
            outputStreamWriter.close();
            if(line == null){
                System.out.println("--   is null   --");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the case where an exception skipped outputStreamWriter.close().
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("--------func end--------");
    }

    /**
     * The no-argument forms log the fixed text execute, only marking that the calling line ran.
     */
    public static void debug() {
        logInternal(XlogLogger.LEVEL_DEBUG, null, XlogLogger.EXECUTE_TEXT);
    }

    public static void debug(Object obj) {
        logInternal(XlogLogger.LEVEL_DEBUG, null, obj);
    }

    public static void debugFlag(String flagName, boolean flag) {
        logInternal(XlogLogger.LEVEL_DEBUG, null, flagName + ":" + (flag ? "true" : "false"));
    }

    public static void debugTagged(String tag, Object... params) {
        logInternal(XlogLogger.LEVEL_DEBUG, tag, params);
    }

    public static void error() {
        logInternal(LEVEL_ERROR, null, XlogLogger.EXECUTE_TEXT);
    }

    public static void error(Object obj) {
        logInternal(LEVEL_ERROR, null, obj);
    }

    public static void errorFlag(String flagName, boolean flag) {
        logInternal(LEVEL_ERROR, null, flagName + ":" + (flag ? "true" : "false"));
    }

    public static void errorTagged(String tag, Object... params) {
        logInternal(LEVEL_ERROR, tag, params);
    }

    /**
     * Two or more arguments give a leading newline, then one "Param[i] = value" line per argument,
     * e.g. ("a", null) gives Param[0] = a and Param[1] = null. A single argument gives its
     * toString() or null text. An empty array throws ArrayIndexOutOfBoundsException at params[0].
     */
    public static String formatParams(Object... params) {
        if (params.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (int i=0; i<params.length; i++) {
                Object param = params[i];
                if (param == null) {
                    sb.append(XlogLogger.PARAM_LABEL);
                    sb.append("[");
                    sb.append(i);
                    sb.append("]");
                    sb.append(" = ");
                    sb.append(XlogLogger.NULL_TEXT);
                    sb.append("\n");
                } else {
                    sb.append(XlogLogger.PARAM_LABEL);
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
                return XlogLogger.NULL_TEXT;
            } else {
                return param.toString();
            }
        }
    }

    /**
     * Returns an empty string for null, and a fixed notice instead of the trace when any throwable
     * in the cause chain is an UnknownHostException; otherwise returns the full printStackTrace
     * text.
     */
    public static String getStackTraceText(Throwable exception) {
        if (exception == null) {
            return "";
        }

        Throwable throwableTemp = exception;
        while (throwableTemp != null) {
            if (throwableTemp instanceof UnknownHostException) {
                return "Include UnknownHostException, ignored!";
            }
            throwableTemp = throwableTemp.getCause();
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    public static void info() {
        logInternal(LEVEL_INFO, null, XlogLogger.EXECUTE_TEXT);
    }

    public static void info(Object obj) {
        logInternal(LEVEL_INFO, null, obj);
    }

    public static void infoFlag(String flagName, boolean flag) {
        logInternal(LEVEL_INFO, null, flagName + ":" + (flag ? "true" : "false"));
    }

    public static void infoTagged(String tag, Object... params) {
        logInternal(LEVEL_INFO, tag, params);
    }

    /**
     * True for null, empty, or text that trims to nothing; TextUtils.isEmpty catches null before
     * equals or trim can throw.
     */
    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(str) || str.equals("\n") || str.equals("\t") ||
                TextUtils.isEmpty(str.trim());
    }

    /**
     * level here is an Android priority such as Log.DEBUG, not this class's 0 to 4 scale.
     */
    @SuppressLint("LogUsage")
    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }


    /**
     * Example: a 9500-character message loops twice for [0,4000) and [4000,8000), then prints
     * [8000,9500). Anything under 4000 characters goes out in one call. A null msg throws
     * NullPointerException.
     */
    public static void printChunked(int level, String tag, String msg) {
        int CHUNK_SIZE = 4000;
        if (msg.length() / CHUNK_SIZE > 0) {
            int i = 0;
            for (i = 0; i < msg.length() / CHUNK_SIZE; i++) {
                int start = i * CHUNK_SIZE;
                int end = start + CHUNK_SIZE;
                printNative(level, tag, msg.substring(start, end));
            }
            printNative(level, tag, msg.substring(i * CHUNK_SIZE, msg.length()));
        } else {
            printNative(level, tag, msg);
        }
    }

    public static void logInternal(int level, String tag, Object... params) {
        if (!XlogLogger.isDebugEnabled()) {
            return;
        }
        String[] logParts = getCallerParts(tag, params);
        String startTag = logParts[0] + " tid:" + Thread.currentThread().getName() + " ";
        printChunked(level, startTag, logParts[2] + logParts[1]);
    }

    /**
     * Levels 0 to 4 map to Log.v, d, i, w and e; any other value, including the reserved 5 to 7
     * constants, prints nothing.
     */
    @SuppressLint("LogUsage")
    public static void printNative(int level, String finalTagName, String logContent) {
        switch (level) {
            case 0:
                android.util.Log.v(finalTagName, logContent);
                break;
            case 1:
                android.util.Log.d(finalTagName, logContent);
                break;
            case 2:
                android.util.Log.i(finalTagName, logContent);
                break;
            case 3:
                android.util.Log.w(finalTagName, logContent);
                break;
            case 4:
                android.util.Log.e(finalTagName, logContent);
                break;
        }
    }

    /**
     * level goes unchanged to Log.println, which uses Android priorities (2 verbose up to 7
     * assert). Passing LEVEL_INFO (2) here therefore logs at verbose, unlike printNative. Returns
     * what Log.println returns.
     */
    public static int printToLogcat(int level, String tag, String logContent) {
        return android.util.Log.println(level, tag, logContent);
    }

    public static void verbose() {
        logInternal(0, null, XlogLogger.EXECUTE_TEXT);
    }

    public static void verbose(Object obj) {
        logInternal(0, null, obj);
    }

    public static void verboseFlag(String flagName, boolean flag) {
        logInternal(0, null, flagName + ":" + (flag ? "true" : "false"));
    }

    public static void verboseTagged(String tag, Object... params) {
        logInternal(0, tag, params);
    }

    public static void warn() {
        logInternal(LEVEL_WARN, null, XlogLogger.EXECUTE_TEXT);
    }

    public static void warn(Object obj) {
        logInternal(LEVEL_WARN, null, obj);
    }
}
