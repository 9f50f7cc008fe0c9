/*
 * Tracks the device's network type and availability in static fields, re-read from
 * ConnectivityManager. registerMonitor registers one receiver for Wi-Fi state and connectivity
 * broadcasts and takes a first reading. After that, each broadcast re-reads state through
 * refreshNetworkState and passes the new type code to every registered listener. getNetworkType
 * and isWifi also re-read on demand while the stored type is NONE, so they work before
 * registration. The connected flag is separate: only setConnected changes it, and no refresh
 * touches it.
 */
package com.solvevio.network.receiver;

import android.app.ContextProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import app.logging.XlogLogger;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NetworkMonitor extends BroadcastReceiver {

    public static final String tag = "NetworkMonitor";

    // Holds one of the Network codes and starts at 0, which equals NONE, so the first
    // getNetworkType call triggers a refresh.
    public static int networkType = 0;
    // Guards registerMonitor so the receiver is registered at most once while this stays true.
    public static boolean registered = false;
    // A plain list: adding the same listener twice notifies it twice, and removeListener drops
    // only one entry.
    public static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();
    // Starts true before any refresh; refreshNetworkState overwrites it on every call.
    public static boolean available = true;
    public static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    // Null and any type other than Wi-Fi or mobile give NONE; mobile is split by subtype, and
    // unlisted subtypes also fall through to NONE.
    public static int classifyNetwork(NetworkInfo info) {
        if (info == null) {
            return Network.NONE;
        }

        final int type = info.getType();

        if (type == ConnectivityManager.TYPE_WIFI) {
            return Network.WIFI;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return Network.TWO_THREE_GEN;
                // IWLAN counts with LTE, so a mobile info with subtype LTE gives FOUR_GEN (4),
                // which getNetworkTypeName shows as "4G".
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return Network.FOUR_GEN;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return Network.FIVE_GEN;
            }
        }

        return Network.NONE;
    }

    // Because NONE is 0, a device with no network queries the system again on every call.
    public static int getNetworkType() {
        if (networkType == 0) {
            refreshNetworkState();
        }
        return networkType;
    }

    // Every case returns, so no breaks are needed; codes outside the five known ones get "other".
    public static String getNetworkTypeName() {
        final int type = getNetworkType();
        switch (type) {
            default:
                return "other";
            case Network.WIFI:
                return "wifi";
            case Network.TWO_THREE_GEN:
                return "2G/3G";
            case Network.FOUR_GEN:
                return "4G";
            case Network.FIVE_GEN:
                return "5G";
            case Network.NONE:
                return "none";
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean isWifi() {
        if (networkType == Network.NONE) {
            refreshNetworkState();
        }
        return networkType == Network.WIFI;
    }

    /**
     * 打开网络设置界面
     */
    public static void openNetworkSettings(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String action;

        // One manufacturer string, compared ignoring case, gets the top-level settings screen;
        // every other device gets the wireless settings screen.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            action = Settings.ACTION_SETTINGS;
        } else {
            action = Settings.ACTION_WIRELESS_SETTINGS;
        }

        try {
            Intent intent = new Intent(action);
            // NEW_TASK lets a non-activity context start the screen; failures such as no matching
            // activity are caught and printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerMonitor(Context context) {
        if (registered) {
            return;
        }

        NetworkMonitor monitor = new NetworkMonitor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        context.registerReceiver(monitor, intentFilter);
        // Reads state right away so the fields are current before any broadcast arrives; the flag
        // is set only after registerReceiver returns, so if that throws it stays false.
        refreshNetworkState();
        registered = true;
    }

    public static void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshNetworkState();

        // Iterates a copy so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        final ArrayList<NetworkChangeListener> listeners = new ArrayList<>(NetworkMonitor.listeners);
        for (final NetworkChangeListener listener : listeners) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    public static void setConnected(boolean connected) {
        NetworkMonitor.connected = connected;
    }

    // Builds the new type and availability in locals and writes them back at the end, taking its
    // context from ContextProvider rather than a parameter.
    public static void refreshNetworkState() {
        ConnectivityManager connectivityManager = null;
        try {
            // A failure here is logged and leaves the manager null, which ends as type NONE and
            // available false.
            connectivityManager = (ConnectivityManager) ContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable t) {
            t.printStackTrace();
            XlogLogger.error(tag, "connectivityManager get system service exception");
            XlogLogger.error(tag, t);
        }

        int newType = Network.NONE;
        boolean newAvailable = false;

        if (connectivityManager == null) {
            XlogLogger.error(tag, "Context get ConnectivityManager failed");
            NetworkMonitor.networkType = Network.NONE;
        } else {

            //更精准检测网络可用、连接状态
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // The type comes only from a CONNECTED active network, while availability uses
                // isAvailable, so an available but unconnected network leaves the type NONE at
                // this point.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    newType = classifyNetwork(info);
                }
                if (info.isAvailable()) {
                    XlogLogger.debug(tag, info.getTypeName() + " net is connected");
                    newAvailable = true;
                }
            }

            // The full scan runs when the active network is unavailable or the type stored by the
            // previous refresh is NONE; each connected entry overwrites the result, so the last
            // connected one in the array wins.
            if (!newAvailable || networkType <= 0) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

                for (NetworkInfo network : networkInfos) {
                    if (network.isConnected()) {
                        XlogLogger.debug(tag, network.getTypeName() + " net is connected");

                        newType = classifyNetwork(network);
                        newAvailable = true;
                    }
                }
            }

            // Without availability the type is forced to NONE even if a classification succeeded.
            NetworkMonitor.networkType = newType;
            if (!newAvailable) {
                NetworkMonitor.networkType = Network.NONE;
            }
        }

        // Written on every path, including the null-manager one, where it becomes false.
        available = newAvailable;
    }

    // NONE is 0, the default of an int field, which is why an untouched networkType already reads
    // as NONE.
    private static class Network {
        public static final int WIFI = 1;
        public static final int TWO_THREE_GEN = 2;
        public static final int FOUR_GEN = 4;
        public static final int FIVE_GEN = 5;
        public static final int NONE = 0;
    }

    /**
     * 网络类型变更监听
     */
    public interface NetworkChangeListener {
        void onNetworkTypeChanged(int type);
    }
}
