/*
 * Marks whether a task must run on the main thread (the two UI values) or off it (the two
 * background values); the checks compare that choice with the caller's looper.
 */
package cn.melsania.framework.task;

import android.os.Looper;

public enum RunningThread {
    UI_THREAD,
    UI_THREAD_SYNC,
    BACKGROUND_THREAD,
    BACKGROUND_THREAD_SYNC;

    /**
     * 获取当前任务，指定执行的线程是否正确
     */
    public boolean isRunningThreadCorrect() {
        boolean isRunningInUIThread = isRunningInUIThread();
        boolean isCurrentRunningInUIThread = Looper.myLooper() == Looper.getMainLooper();
        // 简单的异强行运算，即 结果相同就为true，结果不同就是false
        return isRunningInUIThread == isCurrentRunningInUIThread;
    }

    /**
     * 获取当前任务，是否在UI线程进行
     */
    public boolean isRunningInUIThread() {
        return this == UI_THREAD || UI_THREAD_SYNC == this;
    }
}
