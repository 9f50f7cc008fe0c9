/*
 * Runs doTask once a task is both posted and ready. dependOn adds this task to each prerequisite's
 * dependants and records that prerequisite's id in a TaskDependentState, clearing ready. When a
 * prerequisite's run ends, it calls onDependantTaskFinished on every dependant. The call that
 * completes the set marks the dependant ready and, if it was already posted, hands it back to be
 * dispatched. A task posted before it is ready only stores its thread kind and waits; ready and
 * posted are read and written under the task's own lock.
 */
package cn.melsania.framework.task;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A unit of work. A posted task runs on the UI thread or a background thread once every task it
 * depends on has finished; the data those tasks put is then readable through getData.
 */
public abstract class Task extends Job {

    /**
     * One main-looper handler is shared by all tasks, so UI tasks run on the main thread in the
     * order they were posted.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads named "task"; the cached pool reuses idle workers and adds new ones when all
     * are busy.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task");
        thread.setDaemon(true);
        return thread;
    });

    private final List<Task> dependants = new CopyOnWriteArrayList<>();
    private TaskDependentState dependentState;
    private RunningThread runningThread = RunningThread.BACKGROUND_THREAD;
    private boolean posted;
    /**
     * True until dependOn runs, so a task without prerequisites runs as soon as it is posted.
     */
    private boolean ready = true;

    public Task() {
        super();
    }

    public Task(String name) {
        super(name);
    }

    public Task(String name, int taskId) {
        super(name, taskId);
    }

    public abstract void doTask();

    /**
     * This task runs only after each of the given tasks has finished. Set before posting.
     */
    public synchronized Task dependOn(Task... tasks) {
        for (Task task : tasks) {
            if (dependentState == null) {
                dependentState = new TaskDependentState(0, new int[0]);
            }
            dependentState.addDependant(task.getTaskId());
            task.dependants.add(this);
            ready = false;
        }
        return this;
    }

    public RunningThread getRunningThread() {
        return runningThread;
    }

    /**
     * Takes the finished task's data; returns this task when it was the last one waited for.
     */
    @Override
    public Task onDependantTaskFinished(@Nullable Task ownerTask, int taskId) {
        if (ownerTask != null) {
            // The data is copied before the readiness check, so every prerequisite's data is in
            // place before the last one releases this task.
            copyData(ownerTask);
        }
        synchronized (this) {
            if (ready || dependentState == null || !dependentState.onTaskFinished(taskId)) {
                return null;
            }
            ready = true;
            // When every prerequisite finishes before the post, this marks ready and returns null;
            // the later post then finds ready set and dispatches at once.
            return posted ? this : null;
        }
    }

    @Override
    public void postUI() {
        start(RunningThread.UI_THREAD);
    }

    @Override
    public void postAsync() {
        start(RunningThread.BACKGROUND_THREAD);
    }

    private void start(RunningThread thread) {
        synchronized (this) {
            runningThread = thread;
            posted = true;
            if (!ready) {
                return;
            }
        }
        dispatch();
    }

    private void dispatch() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                doTask();
                for (Task dependant : dependants) {
                    Task next = dependant.onDependantTaskFinished(Task.this, getTaskId());
                    if (next != null) {
                        // This calls dispatch rather than start, so the dependant keeps the thread
                        // kind it was posted with instead of taking the finishing task's.
                        next.dispatch();
                    }
                }
            }
        };
        if (runningThread.isRunningInUIThread()) {
            uiHandler.post(run);
        } else {
            background.execute(run);
        }
    }
}
