/*
 * Static helpers that turn NFC reader mode or foreground dispatch on and off for an activity
 * through the default adapter. Every exception is recorded to RecordService with code 4 and tag
 * "DTFNfcManagerError" instead of being thrown. The enable methods return the adapter they used,
 * or null when there is no adapter, when dispatch finds it disabled, or when a call threw. Callers
 * hand that result to the matching disable method, which ignores null. The PendingIntent, filter
 * and tech list used for dispatch are built once and cached in static fields.
 */
package app.scan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;

import com.dtf.face.log.RecordService;

public class NfcHelper {
    public static PendingIntent pendingIntent;
    public static IntentFilter techFilter;
    public static String[][] techLists;

    public static void disableReaderMode(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableReaderMode(activity);
            } catch (Exception e) {
                RecordService.getInstance().recordEvent(4, "DTFNfcManagerError", RecordService.getStackTraceString(e));
            }
        }
    }

    public static void disableForegroundDispatch(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(activity);
            } catch (Exception e) {
                RecordService.getInstance().recordEvent(4, "DTFNfcManagerError", RecordService.getStackTraceString(e));
            }
        }
    }

    public static NfcAdapter enableReaderMode(Activity activity) {
        // Turns reader mode on with no callback.
        return enableReaderModeWithCallback(activity, null);
    }

    public static NfcAdapter enableReaderModeWithCallback(Activity activity, NfcAdapter.ReaderCallback callback) {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter == null) {
                return null;
            }

            Bundle options = new Bundle();
            // "presence" is the key of NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, here set to
            // 300 ms.
            options.putInt("presence", 300);

            int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;
            // Unlike enableForegroundDispatch, this path does not check isEnabled before the call.
            nfcAdapter.enableReaderMode(activity, callback, flags, options);
            return nfcAdapter;
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(4, "DTFNfcManagerError", RecordService.getStackTraceString(e));
            return null;
        }
    }

    public static NfcAdapter enableForegroundDispatch(Activity activity) {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter == null) {
                return null;
            }
            // A present but switched-off adapter also gives null, so callers cannot tell it apart
            // from a device without NFC.
            if (!nfcAdapter.isEnabled()) {
                return null;
            }
            if (pendingIntent == null) {
                // The cached intent targets the class of the first activity that reaches this
                // line, and later calls from any activity reuse it.
                pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }
            if (techFilter == null) {
                techFilter = new IntentFilter("android.nfc.action.TECH_DISCOVERED");
                techFilter.addCategory("android.intent.category.DEFAULT");
            }
            if (techLists == null) {
                // Only tags that expose NfcB match the TECH_DISCOVERED filter.
                techLists = new String[][]{new String[]{NfcB.class.getName()}};
            }
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[]{techFilter}, techLists);
            return nfcAdapter;
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(4, "DTFNfcManagerError", RecordService.getStackTraceString(e));
            return null;
        }
    }
}
