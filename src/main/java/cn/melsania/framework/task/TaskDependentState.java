package cn.melsania.framework.task;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * desc: 描述被依赖 Task 的状态
 */
class TaskDependentState {

    private int mSize;
    @NonNull
    int[] taskIds;
    private int[] mTaskStates;

    /**
     * taskIds must hold at least size entries, since onTaskFinished reads one per state slot.
     */
    public TaskDependentState(int size, @NonNull int[] taskIds) {
        this.mTaskStates = new int[size];
        this.mSize = size;
        this.taskIds = taskIds;
    }

    public void addDependant(int taskId) {
        int oldSize = this.mSize;
        this.mSize += 1;
        // Finishes recorded before this call are kept; the new slot starts unfinished.
        this.mTaskStates = Arrays.copyOf(this.mTaskStates, this.mSize);
        int[] newTaskIds = new int[this.mSize];
        System.arraycopy(this.taskIds, 0, newTaskIds, 0, oldSize);
        newTaskIds[oldSize] = taskId;
        this.taskIds = newTaskIds;
    }

    /**
     * 对应的 Task 完成了，它依赖的其他 Task 都执行了，返回 true，否则 false
     *
     * @param taskId 对应的 Task id
     * @return 在我依赖的 Task 是否都执行了
     */
    public boolean onTaskFinished(int taskId) {
        synchronized (this) {
            int count = 0;
            // One call marks every matching entry, so a repeated id is met at once; an unknown id
            // changes nothing.
            for (int i = 0; i < this.mSize; i++) {
                // state 1 marks a finished task
                if (this.mTaskStates[i] != 1) {
                    if (taskId == this.taskIds[i]) {
                        this.mTaskStates[i] = 1;
                        count++;
                    }
                } else {
                    count++;
                }
            }
            // With size zero this holds at once, and it keeps holding on later calls.
            return count == this.mSize;
        }
    }
}
