/*
 * Tracks process identity and app foreground state. Process names are read from
 * /proc/<pid>/cmdline and compared with the package name. The static isMainProcess(Context) does
 * this on every call, while the instance isMainProcess does it once, caches the result and also
 * fills currentProcessName. The singleton keeps a listener list that dispatchAppStatChange
 * notifies of foreground and background changes. It also holds a caller-set background flag that
 * isAppInBackgroundInternal combines with the importance of the running processes.
 */
package cn.melsania.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessDelegate {
    public interface OnAppForegroundChangeListener {
        void onForeground(@Nullable Activity activity, long id, long reportId, long cid);
        void onBackground(@Nullable Activity activity, long id, long reportId, long cid);
    }

    private final static String TAG = "ProcessDelegate";

    /**
     * Created lazily in getInstance with double-checked locking. Volatile makes the constructed
     * object visible to threads that skip the lock.
     */
    private static volatile ProcessDelegate INSTANCE = null;
    private static int mainProcessState = -1;
    private static String currentProcessName;
    /**
     * Returns the first line of the process's cmdline file, or null if it cannot be read. cmdline
     * separates arguments with NUL characters, and trim() strips these from both ends along with
     * whitespace, because it removes every char up to U+0020.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();

            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return processName;
    }

    /**
     * Computes the answer on each call and leaves the cached state alone. Unlike the instance
     * method, an empty or unreadable process name and any exception all count as the main process.
     * Names are compared ignoring case.
     */
    public synchronized static boolean isMainProcess(Context context) {
        try {
            String mainProcName = context.getPackageName();
            String curProcName = getProcessName(android.os.Process.myPid());
            if (TextUtils.isEmpty(curProcName)) {
                return true;
            }
            return String.valueOf(mainProcName).equalsIgnoreCase(curProcName);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return true;
    }

    /**
     * Starts true, so isAppInBackgroundInternal reports background until a caller sets this to
     * false.
     */
    private boolean isAppInBackground = true;
    private ArrayList<OnAppForegroundChangeListener> listeners = new ArrayList<>();

    private ProcessDelegate() {

    }

    public static ProcessDelegate getInstance() {
        if (INSTANCE == null) {
            synchronized (ProcessDelegate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProcessDelegate();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * The result is cached in the static mainProcessState field: -1 means not yet computed, 1 means main, 0
     * means other. Here only a null name counts as main, and an empty name counts as other.
     */
    public synchronized boolean isMainProcess() {
        if (mainProcessState == -1) {
            Context context = TrihedronService.provideContext();
            String mainProcess = context.getPackageName();
            // currentProcessName stays null until this method first runs, so getProcessName() returns null
            // before then.
            currentProcessName = getProcessName(android.os.Process.myPid());
            // String.valueOf turns a null package name into "null" instead of throwing, so such a
            // process is classed as other unless its name is also unreadable.
            if (currentProcessName != null && !String.valueOf(mainProcess).equalsIgnoreCase(currentProcessName)) {
                mainProcessState = 0;
            } else{
                mainProcessState = 1;
            }
        }

        return mainProcessState == 1;
    }

    @Nullable
    public static String getProcessName() {
        return currentProcessName;
    }

    /**
     * Duplicates are detected by identity, so registering the same object twice keeps one entry. A
     * null listener is stored once and skipped at dispatch.
     */
    public void registerListener(OnAppForegroundChangeListener listener) {
        synchronized (listeners) {
            for (OnAppForegroundChangeListener item : listeners) {
                if (item == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppForegroundChangeListener listener) {
        synchronized (listeners) {
            // remove() matches by equals() and drops only the first match.
            listeners.remove(listener);
        }
    }

    /**
     * Callbacks run while the list lock is held, over a copy of the list, so a callback may register
     * or remove a listener (the badge counter registers itself when first used).
     */
    public void dispatchAppStatChange(Activity activity, boolean isForeground, long id, long reportId, long cid) {
        synchronized (listeners) {
            for (OnAppForegroundChangeListener listener : new ArrayList<>(listeners)) {
                if (listener == null) {
                    continue;
                }

                if (isForeground) {
                    listener.onForeground(activity, id, reportId, cid);
                } else {
                    listener.onBackground(activity, id, reportId, cid);
                }
            }
        }
    }

    /**
     * Reports foreground (false) when no ActivityManager is available, and background when the
     * running-process list is null or empty. Otherwise it reports foreground as soon as any listed
     * process has IMPORTANCE_FOREGROUND.
     */
    private static boolean isAppInBackgroundInternalImpl() {
        Context context = TrihedronService.provideContext();
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return true;
        }

        for (ActivityManager.RunningAppProcessInfo item : processes) {
            if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }

        return true;
    }

    /**
     * Background if either the system check or the caller-set flag says so; foreground needs both
     * to agree. For example, a false flag with no foreground process still gives true.
     */
    public boolean isAppInBackgroundInternal() {
        return  isAppInBackgroundInternalImpl() || isAppInBackground;
    }

    public void setAppInBackground(boolean val) {
        isAppInBackground = val;
    }
}
