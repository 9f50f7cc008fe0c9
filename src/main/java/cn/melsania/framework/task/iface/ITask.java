/*
 * Only declares the three posting calls; each implementer decides how they schedule work.
 */
package cn.melsania.framework.task.iface;

/**
 * A task that can be posted to run: on the thread kind it is posted from, on the UI thread, or on a
 * background thread.
 */
public interface ITask {
    void post();

    void postUI();

    void postAsync();
}
