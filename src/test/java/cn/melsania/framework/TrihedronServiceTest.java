/*
 * Exercises TrihedronService's provider lookup and ProcessDelegate's foreground listeners under
 * Robolectric. load must return the registered CrashProvider, which the test expects to be a
 * RecordingCrashProvider, and must return the same instance on a later call. The crash recorded
 * through the first instance proves that. An interface with no registration must throw
 * ServiceNotFoundException. The listener test relies on duplicate registration being ignored and
 * on removal stopping delivery.
 */
package cn.melsania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.melsania.framework.api.apm.APMProvider;
import cn.melsania.framework.api.crash.CrashProvider;
import cn.melsania.framework.exception.ServiceNotFoundException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrihedronServiceTest {

    /**
     * Records each throwable in arrival order. The list is its only state, so whether load
     * returned the same instance shows through what a later lookup holds.
     */
    public static class RecordingCrashProvider implements CrashProvider {
        final List<Throwable> crashes = new ArrayList<>();

        @Override
        public void onCrash(Context context, Throwable throwable) {
            crashes.add(throwable);
        }
    }

    @Test
    public void loadsRegisteredProvidersAndGivesTheAppContext() throws Exception {
        // assertSame requires the application object itself, not an equal context or a wrapper.
        assertSame(RuntimeEnvironment.getApplication(), TrihedronService.provideContext());
        CrashProvider provider = TrihedronService.load(CrashProvider.class);
        Throwable crash = new IllegalStateException("boom");
        // The crash goes in through the first loaded instance and is read back through a second
        // load. A new instance would hold an empty list, so the check passes only if load caches.
        provider.onCrash(TrihedronService.provideContext(), crash);
        // the same instance again
        assertEquals(List.of(crash), ((RecordingCrashProvider) TrihedronService.load(CrashProvider.class)).crashes);
    }

    @Test(expected = ServiceNotFoundException.class)
    public void loadWithoutProviderThrows() throws Exception {
        // The expected exception is the whole check: any normal return fails the test.
        TrihedronService.load(APMProvider.class);
    }

    @Test
    public void foregroundListenersAndBackgroundState() {
        ProcessDelegate delegate = ProcessDelegate.getInstance();
        assertTrue(delegate.isMainProcess());
        List<String> events = new ArrayList<>();
        ProcessDelegate.OnAppForegroundChangeListener listener = new ProcessDelegate.OnAppForegroundChangeListener() {
            @Override
            public void onForeground(Activity activity, long id, long reportId, long cid) {
                events.add("fg" + id);
            }

            @Override
            public void onBackground(Activity activity, long id, long reportId, long cid) {
                events.add("bg" + id);
            }
        };
        delegate.registerListener(listener);
        // The second registration of the same listener must not double delivery; the expected list
        // has one entry per dispatch.
        delegate.registerListener(listener);
        // A null activity and zero ids are accepted. The boolean picks onForeground (true) or
        // onBackground (false), and the id appears in the event text, so this call yields "fg1".
        delegate.dispatchAppStatChange(null, true, 1, 0, 0);
        delegate.dispatchAppStatChange(null, false, 2, 0, 0);
        delegate.removeListener(listener);
        // After removal this dispatch must record nothing, so "fg3" is absent from the expected
        // list.
        delegate.dispatchAppStatChange(null, true, 3, 0, 0);
        assertEquals(List.of("fg1", "bg2"), events);
    }
}
