/*
 * Receives each new visibility value from AbstractFragment.pageObserver.
 */
package cn.melsania.framework.app;

public interface OnFragmentVisibilityChangedListener {

    void onFragmentVisibilityChanged(boolean visible);
}
