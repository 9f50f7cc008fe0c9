/*
 * Base class for schedulable tasks that carries a name, a numeric id, a group id, a priority and
 * two key-value stores: data the task publishes itself and data received from the tasks it depends
 * on. Dependencies hand data down through copyData, which takes a finished task's whole map once
 * per source id, or through passData, which takes one value keyed by id or a DataMaker's map.
 * getData reads the received data first and then the task's own data. Ids come from a shared
 * atomic counter unless a constructor or setter supplies one.
 */
package cn.melsania.framework.task;

import android.os.Looper;

import cn.melsania.framework.task.iface.ITask;
import cn.melsania.framework.task.other.TMLog;
import cn.melsania.framework.task.struct.DataMaker;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Job implements ITask {

    public static final int TASK_PRIORITY_MAX = 100;
    public static final int TASK_PRIORITY_MIN = -100;
    protected String name;
    protected int taskId;
    protected int bindActivityHash;
    short groupId;
    int taskPriority;
    /**
     * Data received from dependencies through copyData and passData; it also holds null-valued
     * source-id keys that mark which tasks were already copied.
     */
    private HashMap<String, Object> parentDataMap;
    private HashMap<String, Object> dataMap;

    /**
     * Shared by every Job, so auto-assigned ids are distinct from each other; incrementAndGet
     * makes the first one 1.
     */
    static final AtomicInteger genTaskId = new AtomicInteger();
    private static final String TAG = "TM_Job";

    public Job(String name) {
        this.name = name;
        taskId = genTaskId.incrementAndGet();
        TaskRecorder.registerTaskName(taskId, name);
    }

    public Job(String name, int taskId) {
        this.name = name;
        this.taskId = taskId;
        TaskRecorder.registerTaskName(taskId, name);
    }

    public Job() {
        name = "";
        taskId = genTaskId.incrementAndGet();

    }

    public Job(int taskId) {
        name = "";
        this.taskId = taskId;
    }

    /**
     * 当前任务，和依赖此任务的任务可以传递数据，不能越级传递
     * 依赖的任务可以获取被依赖者内部传递的数据
     */
    public void putData(Object data) {
        // The key is this task's own id, so a dependant that copies this data reads it back with
        // getData(taskId); task 7, for example, stores under "7".
        putData(String.valueOf(taskId), data);
    }

    /**
     * @param key 使用Key来作为数据依据
     */
    public void putData(String key, Object data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put(key, data);
    }

    public synchronized void copyData(Job taskSrc) {
        if (taskSrc != null && taskSrc.dataMap != null) {
            // The collision check runs only in debug builds; release builds merge silently, and
            // later keys overwrite earlier ones.
            if (TMLog.isDebug()) {
                // 检查 key 冲突
                Set<String> childKeySet = taskSrc.dataMap.keySet();
                for (String key : childKeySet) {
                    String tips = "Task " + taskSrc.getName() + " id: " + taskSrc.getTaskId() + " data key  " + key;
                    if (parentDataMap != null && parentDataMap.containsKey(key)) {
                        tips += " conflict with other tasks";
                    } else if (dataMap != null && dataMap.containsKey(key)) {
                        tips += " conflict with " + getName();
                    } else {
                        // no conflict
                        continue;
                    }
                    if (TaskManager.isDebugCrashEnabled()) {
                        throw new IllegalArgumentException(tips);
                    } else {
                        TMLog.e(TAG, tips);
                    }
                }
            }


            if (parentDataMap == null) {
                parentDataMap = new HashMap<>();
            }
            String snapshotSrcKey = String.valueOf(taskSrc.getTaskId());
            // The source id is stored with a null value before the merge, so a second copy from
            // the same task is skipped; copying task 7 twice finds "7" present and does nothing.
            if (!parentDataMap.containsKey(snapshotSrcKey)) {
                parentDataMap.put(snapshotSrcKey, null);
                parentDataMap.putAll(taskSrc.dataMap);
            }
        }
    }

    public synchronized void passData(int taskId, Object dataOrMaker) {
        if (dataOrMaker != null) {
            // This is an exact class match, so a DataMaker subclass falls to the else branch and
            // is stored as one plain value.
            if (dataOrMaker.getClass() == DataMaker.class) {
                DataMaker dataMaker = (DataMaker) dataOrMaker;
                if (parentDataMap == null) {
                    // The maker's map becomes the received store when none exists yet; otherwise
                    // it is merged in, overwriting equal keys.
                    parentDataMap = dataMaker.get();
                } else {
                    parentDataMap.putAll(dataMaker.get());
                }
            } else {
                if (parentDataMap == null) {
                    parentDataMap = new HashMap<>();
                }
                String taskIdKey = String.valueOf(taskId);
                parentDataMap.put(taskIdKey, dataOrMaker);
            }
        }
    }

    public Object getData(int taskId) {
        return getData(String.valueOf(taskId));
    }

    public Object getData(String key) {
        Object result = null;

        // Received data wins over the task's own data for the same key; a null result, such as a
        // copyData marker, falls back to dataMap.
        if (parentDataMap != null) {
            result = parentDataMap.get(key);
        }

        if (result == null && dataMap != null) {
            result = dataMap.get(key);
        }

        return result;
    }


    public <T> T getData(String key, Class<T> clazz) {
        Object value = getData(key);
        T result = null;
        if (clazz != null && value != null) {
            // A value of the wrong type yields null instead of a ClassCastException; an Integer
            // asked for as Number is returned, while the same Integer asked for as String gives
            // null.
            if (clazz.isAssignableFrom(value.getClass())) {
                result = (T) value;
            }

        }
        return result;
    }

    public <T> T getData(int taskId, Class<T> clazz) {
        return getData(String.valueOf(taskId), clazz);
    }

    /**
     * 当依赖的其他任务执行结束后，调用此函数，通知自己依赖的其他任务已经执行完毕等信息
     */
    public abstract Task onDependantTaskFinished(@Nullable Task ownerTask, int taskId);

    @Override
    public void post() {
        // Calls postUI when the caller runs on the main looper and postAsync from any other
        // thread.
        boolean isUIThread = Looper.getMainLooper() == Looper.myLooper();
        if (isUIThread) {
            postUI();
        } else {
            postAsync();
        }
    }

    public boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public Job setName(String name) {
        this.name = name;
        TaskRecorder.registerTaskName(taskId, name);
        return this;
    }

    public Job setGroupObject(Object group) {
        TM.crashIf(group instanceof Integer || group instanceof Long || group instanceof Short,
                "Please don't use Long , Integer, Short as Group Object identifier ");
        groupId = TaskRecorder.generateGroupId(group);
        return this;
    }

    public Job setGroupId(short groupId) {
        TM.crashIf(groupId >= 0xfff, "group id should be < 0xfff");
        this.groupId = groupId;
        return this;
    }

    public Job setTaskPriority(int priority) {
        // Both bounds are inclusive, so -100 and 100 are accepted and 101 throws.
        if (priority > TASK_PRIORITY_MAX || priority < TASK_PRIORITY_MIN) {
            throw new IllegalArgumentException("task : " + getName() + " task priority should be within " + TASK_PRIORITY_MIN + " ~" + TASK_PRIORITY_MAX);
        }
        taskPriority = priority;
        return this;
    }

    public Job setTaskID(int taskID) {
        this.taskId = taskID;
        return this;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public String getName() {
        return name;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void clear() {
        // Both maps are emptied but kept, so later putData or passData calls reuse them.
        if (dataMap != null) {
            dataMap.clear();
        }
        if (parentDataMap != null) {
            parentDataMap.clear();
        }
    }
}
