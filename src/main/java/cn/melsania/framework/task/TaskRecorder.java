/*
 * Process-wide registries in concurrent maps: names by task id, where a null name is skipped and a
 * later name replaces an earlier one, and short ids by group object.
 */
package cn.melsania.framework.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task names by id, and the short group ids given to group objects.
 */
public class TaskRecorder {
    private static final Map<Integer, String> taskNames = new ConcurrentHashMap<>();
    private static final Map<Object, Short> groupIds = new ConcurrentHashMap<>();

    public static void registerTaskName(int taskId, String name) {
        if (name != null) {
            taskNames.put(taskId, name);
        }
    }

    /**
     * The same group object always gets the same id; ids start at 1.
     */
    public static synchronized short generateGroupId(Object group) {
        Short id = groupIds.get(group);
        if (id == null) {
            // The next id is the map's size plus one, so the third new group gets 3; the method
            // lock stops two new groups from reading the same size.
            id = (short) (groupIds.size() + 1);
            groupIds.put(group, id);
        }
        return id;
    }
}
