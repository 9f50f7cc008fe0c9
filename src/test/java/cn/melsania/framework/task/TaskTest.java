/*
 * Tests the task graph. A Task names its parents with dependOn, is posted to the UI thread with
 * postUI or to a worker with postAsync, and runs only after every parent has finished, seeing the
 * data those parents stored. runUntil drives Robolectric's paused main looper while workers run on
 * real threads, so UI tasks advance only when it idles the looper. Data put without a key is read
 * back by the producing task's id. passData spreads a DataMaker's entries into named keys, and
 * such passed data overrides the task's own.
 */
package cn.melsania.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Polls at most 500 rounds of 5 ms, about 2.5 s, idling the main looper each round so posted
     * UI tasks run. On timeout it returns without failing, and the caller's assertion reports the
     * shortfall.
     */
    private static void runUntil(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void childRunsOnTheUiThreadAfterItsParentsWithTheirData() throws Exception {
        // Copy-on-write because tasks append from worker threads while the test thread reads the
        // list.
        final List<String> ran = new CopyOnWriteArrayList<>();
        final Task first = new RunnableTask(null, "first") {
            @Override
            public void doTask() {
                ran.add("first:" + isUIThread());
                // Stored without a key; the child reads it with first's task id.
                putData("token");
            }
        };
        final Task second = new RunnableTask(null, "second") {
            @Override
            public void doTask() {
                ran.add("second:" + isUIThread());
                putData("user", 7);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // The third constructor argument, 5, is checked at the end to be the priority.
        ContextTask child = new ContextTask(context, "child", 5) {
            @Override
            public void doTask() {
                ran.add("child:" + isUIThread() + ":" + getData(first.getTaskId()) + ":" + getData("user"));
            }
        };
        child.dependOn(first, second);
        // Posting the child before either parent has run is allowed; it stays pending until both
        // have finished.
        child.postUI();
        first.postAsync();
        runUntil(ran, 1);
        // one parent finished: the child still waits for the other
        assertEquals(List.of("first:false"), ran);
        second.postAsync();
        runUntil(ran, 3);
        // The child ran on the UI thread after both parents. It found "token" under first's id and
        // 7 under "user".
        assertEquals(List.of("first:false", "second:false", "child:true:token:7"), ran);
        // the third argument is the priority, not the task id
        assertEquals(5, child.getTaskPriority());
        assertTrue(child.getTaskId() != 5);
    }

    @Test
    public void dependencyAddedAfterAnEarlierOneFinishedStillLetsTheChildRun() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        Task first = new RunnableTask(() -> ran.add("first"), "first");
        Task second = new RunnableTask(() -> ran.add("second"), "second");
        Task child = new RunnableTask(() -> ran.add("child"), "child");
        child.dependOn(first);
        first.postAsync();
        runUntil(ran, 1);
        // first has already finished when second is added. The child must still run once second
        // finishes, so a finished parent counts as met rather than being waited on again.
        child.dependOn(second);
        child.postUI();
        second.postAsync();
        runUntil(ran, 3);
        assertEquals(List.of("first", "second", "child"), ran);
    }

    @Test
    public void dataMakerEntriesBecomeParentDataAndParentDataWins() {
        Task task = new RunnableTask(() -> { }, "t", 1000);
        task.putData("k", "own");
        java.util.HashMap<String, Object> made = new java.util.HashMap<>();
        made.put("k", "passed");
        // The first argument is the key. A DataMaker's map entries land under their own names, so
        // "k" becomes readable directly.
        task.passData(1, new cn.melsania.framework.task.struct.DataMaker(made));
        task.passData(2, "plain");
        // The passed "passed" replaces the task's own "own" for the same key.
        assertEquals("passed", task.getData("k"));
        assertEquals("plain", task.getData(2));
        // A typed lookup with a mismatched type yields null: "k" holds a String, not an Integer.
        assertFalse(task.getData("k", Integer.class) != null);
    }
}
