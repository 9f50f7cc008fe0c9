/*
 * Checks that NetworkMonitor reads the active network when it is registered, and tells listeners
 * when a connectivity broadcast reports another type. An LTE mobile network is set first and named
 * "4G". The shadow ConnectivityManager is then switched to Wi-Fi and CONNECTIVITY_ACTION is sent,
 * and the listener must get the new type exactly once.
 */
package com.solvevio.network.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test
    public void typeChangeReachesListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is set before registerMonitor, so the first read already sees LTE on mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.registerMonitor(app);
        assertEquals("4G", NetworkMonitor.getNetworkTypeName());

        List<Integer> seen = new ArrayList<>();
        // The listener only collects each type it is given, so seen also shows how often it was
        // called.
        NetworkMonitor.NetworkChangeListener listener = seen::add;
        NetworkMonitor.addListener(listener);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so receivers and the listener run
        // only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is removed so it does not stay registered with the static NetworkMonitor
        // after this test.
        NetworkMonitor.removeListener(listener);

        // 1 is ConnectivityManager.TYPE_WIFI, so listeners get the connectivity type, and they got
        // it once.
        assertEquals(List.of(1), seen);
        assertEquals(1, NetworkMonitor.getNetworkType());
    }
}
