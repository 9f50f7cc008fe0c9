/*
 * Tracks whether a fragment is really showing to the user and tells listeners when that changes.
 * Attach, resume, pause, hidden changes, the user-visible hint, view window attach and detach, and
 * detach all call checkVisibility. That method combines the host's resumed state (or the parent
 * fragment's state) with isVisible() and the user-visible hint to compute isRefreshable. When
 * isRefreshable flips, pageObserver passes the new value to each registered listener. A child
 * AbstractFragment registers itself on its parent in onAttach, so changes cascade down a fragment
 * tree.
 */
package cn.melsania.framework.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import androidx.annotation.CallSuper;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class AbstractFragment extends Fragment implements View.OnAttachStateChangeListener,
        OnFragmentVisibilityChangedListener {

    /**
     * Set in onAttach only when the parent is an AbstractFragment; its isRefreshable then replaces
     * the host's resumed flag in the check.
     */
    @Nullable
    private AbstractFragment mParentFragment;

    /**
     * True when recreated from saved state, in which case isVisible() is left out of the
     * visibility check.
     */
    private boolean fromRecover;

    private boolean isVisibleToUser = true;

    /**
     * The computed visibility; it changes only inside checkVisibility, and each flip is reported
     * through pageObserver.
     */
    private boolean isRefreshable;

    @NotNull
    private final ArrayList<OnFragmentVisibilityChangedListener> mListeners = new ArrayList<>();

    /**
     * Called from onResume and onPause; the stored flag is read only when there is no parent
     * AbstractFragment.
     */
    private final void onActivityVisibilityChanged(boolean activityVisible) {
        mParentActivityVisible = activityVisible;
        checkVisibility(activityVisible);
    }

    /**
     * Returns early when the requested value already equals isRefreshable; otherwise it recomputes
     * from the combined state, so the result can differ from the request. Example: no parent
     * fragment, resumed host, isVisible() true, hint true, not restored gives true, so a false
     * isRefreshable becomes true and listeners receive true.
     */
    private final void checkVisibility(boolean requestedVisibility) {
        if (requestedVisibility == isRefreshable) {
            return;
        }
        final boolean parentVisibility = (mParentFragment == null ? mParentActivityVisible : mParentFragment.isRefreshable);
        final boolean isVisible = super.isVisible();
        final boolean userVisibleHint = this.isVisibleToUser;
        final boolean curVisibility = (fromRecover ? (parentVisibility && userVisibleHint) : (isVisible && parentVisibility && userVisibleHint));
        final View focusView = getView();
        // When showing is requested but the view has no window yet, it asks for focus. If focus
        // isn't taken, a one-shot listener repeats the check once the window gains focus.
        if (focusView != null && focusView.getWindowToken() == null && requestedVisibility) {
            focusView.requestFocus();
            if (!focusView.hasFocus()) {
                // Re-check once the window gains focus
                focusView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) {
                            checkVisibility(true);
                            focusView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                        }
                    }
                });
            }
        }
        // Listeners are notified only on an actual change.
        if (curVisibility != isRefreshable) {
            isRefreshable = curVisibility;
            pageObserver(isRefreshable);
        }
    }

    public final void addOnVisibilityChangedListener(@NotNull OnFragmentVisibilityChangedListener listener) {
        mListeners.add(listener);
    }

    public final boolean isRefreshable() {
        return isRefreshable;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Registering on the parent lets the parent's pageObserver drive this fragment's
        // onFragmentVisibilityChanged.
        Fragment parent = getParentFragment();
        if (parent instanceof AbstractFragment) {
            mParentFragment = (AbstractFragment) parent;
            mParentFragment.addOnVisibilityChangedListener(this);
        }
        // Before the first onResume, mParentActivityVisible is false, so a fragment without a
        // parent fragment computes as not visible here.
        checkVisibility(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromRecover = savedInstanceState != null;
    }

    @Override
    public void onDetach() {
        // The final check still runs while mParentFragment is set, so it reads the parent's state
        // before the reference is cleared.
        if (mParentFragment != null) {
            mParentFragment.removeOnVisibilityChangedListener(this);
        }
        View view = getView();
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachStateChangeListener);
        }
        super.onDetach();
        checkVisibility(false);

        mParentFragment = null;
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visibility) {
        checkVisibility(visibility);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unless restored from saved state, isVisible() is false while hidden, so hiding yields
        // false.
        checkVisibility(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the host as not showing; children follow through pageObserver if this fragment's
        // state flips.
        onActivityVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        onActivityVisibilityChanged(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewAttachedToWindow(@NotNull View v) {
        checkVisibility(true);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists from here on (it does not yet in onAttach).
        view.addOnAttachStateChangeListener(attachStateChangeListener);
    }

    @Override
    public void onViewDetachedFromWindow(@NotNull View v) {
        v.removeOnAttachStateChangeListener(this);
        checkVisibility(false);
    }

    /**
     * Overrides must call super, or no listener, child fragments included, hears of the change.
     * Listeners run in registration order.
     */
    @CallSuper
    public void pageObserver(boolean visible) {
        Iterator<OnFragmentVisibilityChangedListener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            OnFragmentVisibilityChangedListener listener = iterator.next();
            listener.onFragmentVisibilityChanged(visible);
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public final void removeOnVisibilityChangedListener(@NotNull OnFragmentVisibilityChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the check because checkVisibility reads this field.
        this.isVisibleToUser = isVisibleToUser;
        checkVisibility(isVisibleToUser);
    }

    /**
     * Added to the view in onViewCreated and removed in onDetach; it feeds window attach and
     * detach into checkVisibility.
     */
    @NotNull
    private final View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            checkVisibility(true);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            checkVisibility(false);
        }
    };

    /**
     * Stays false until the first onResume.
     */
    private boolean mParentActivityVisible;
}
