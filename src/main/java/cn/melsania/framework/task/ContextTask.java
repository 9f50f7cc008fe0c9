/*
 * Extends Task and keeps the Context given at construction in mContext for subclasses. The three
 * constructors differ only in whether they also pass a name and set a priority.
 */
package cn.melsania.framework.task;

import android.content.Context;

/**
 * A task that holds a {@link Context}, available through {@link #getContext()}.
 */
abstract public class ContextTask extends Task {

    protected final Context mContext;

    public ContextTask(Context context) {
        super();
        mContext = context;
    }

    public ContextTask(Context context, String name) {
        super(name);
        mContext = context;
    }

    public ContextTask(Context context, String name, int priority) {
        super(name);
        setTaskPriority(priority);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
