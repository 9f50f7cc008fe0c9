/*
 * Wraps a Runnable as a Task whose doTask runs it directly; the optional name and id go to the
 * matching Task constructors.
 */
package cn.melsania.framework.task;

public class RunnableTask extends Task {

    Runnable mRunnable;

    public RunnableTask(Runnable runnable) {
        mRunnable = runnable;
    }

    public RunnableTask(Runnable runnable, String name) {
        super(name);
        mRunnable = runnable;
    }

    public RunnableTask(Runnable runnable, String name, int taskId) {
        super(name, taskId);
        mRunnable = runnable;
    }

    @Override
    public void doTask() {
        mRunnable.run();
    }
}
