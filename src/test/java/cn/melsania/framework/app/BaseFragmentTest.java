/*
 * Checks BaseFragment's visibility rule. isRefreshable holds only while the fragment is added, its
 * user-visible hint is set, and its parent is shown. Hiding or showing the parent through a
 * transaction notifies the parent's visibility listeners: true when it is first attached, then
 * each change. The child's result follows the parent's without any transaction of its own.
 */
package cn.melsania.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class PageFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            // The child transaction below adds into this same id, so the parent's view becomes the
            // child's container; both values must match.
            view.setId(0x7f0a0001);
            return view;
        }
    }

    @Test
    public void visibilityChangesReachListenersAndChildFragments() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment parent = new PageFragment();
        List<Boolean> seen = new ArrayList<>();
        // Registered before the add, so the first true transition is the list's first entry.
        parent.addOnVisibilityChangedListener(seen::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        PageFragment child = new PageFragment();
        // This works only because the parent's commitNow has already created its view. commitNow
        // runs synchronously, so the assertions that follow see the child attached.
        parent.getChildFragmentManager().beginTransaction().add(0x7f0a0001, child).commitNow();
        assertTrue(parent.isRefreshable());
        assertTrue(child.isRefreshable());

        // a page not shown to the user is not visible, even in a shown parent
        child.setUserVisibleHint(false);
        assertFalse(child.isRefreshable());
        assertTrue(parent.isRefreshable());
        child.setUserVisibleHint(true);
        assertTrue(child.isRefreshable());

        activity.getSupportFragmentManager().beginTransaction().hide(parent).commitNow();
        // Hiding produces exactly one false after the initial true.
        assertEquals(List.of(true, false), seen);
        assertFalse(child.isRefreshable());

        activity.getSupportFragmentManager().beginTransaction().show(parent).commitNow();
        assertEquals(List.of(true, false, true), seen);
        // Showing the parent restores the child without touching its hint, which was set back to
        // true above.
        assertTrue(child.isRefreshable());
    }
}
