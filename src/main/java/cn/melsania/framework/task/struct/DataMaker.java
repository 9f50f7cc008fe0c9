/*
 * Keeps the caller's map itself, not a copy, so later changes to that map show through get().
 */
package cn.melsania.framework.task.struct;

import java.util.HashMap;

/**
 * Keyed data handed to a task through Job.passData; its entries become the task's parent data.
 */
public class DataMaker {
    private final HashMap<String, Object> data;

    public DataMaker(HashMap<String, Object> data) {
        this.data = data;
    }

    public HashMap<String, Object> get() {
        return data;
    }
}
