// Stand-in for the face SDK's com.dtf.face.log.RecordService: records events (level, name, key/value pairs) to the log.
package com.dtf.face.log;

import android.util.Log;

import java.util.Arrays;

public class RecordService {
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(int level, String name, String... keyValues) {
        Log.println(level, "RecordService", name + " " + Arrays.toString(keyValues));
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
