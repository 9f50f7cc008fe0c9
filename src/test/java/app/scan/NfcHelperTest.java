/*
 * Exercises NfcHelper on a Robolectric activity with NFC hardware and the NFC feature switched on.
 * Reader mode must hand each discovered tag to the given callback until it is disabled. Foreground
 * dispatch must return null while NFC is off, and otherwise register the activity for NfcB tags
 * only.
 */
package app.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcHelperTest {

    /**
     * Sets both the shadow hardware flag and the FEATURE_NFC system feature before anything asks
     * for the adapter, then builds an activity through setup.
     */
    private static Activity nfcActivity() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return activity;
    }

    @Test
    public void readerModeDeliversTagsUntilDisabled() {
        Activity activity = nfcActivity();
        List<Tag> tags = new ArrayList<>();
        NfcAdapter adapter = NfcHelper.enableReaderModeWithCallback(activity, tags::add);
        ShadowNfcAdapter nfc = shadowOf(adapter);
        assertTrue(nfc.isInReaderMode());
        // "presence" is the key behind NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, so NfcHelper
        // asks for a 300 ms presence check.
        assertEquals(300, nfc.getReaderModeExtras().getInt("presence"));
        Tag tag = ShadowNfcAdapter.createMockTag();
        // The callback sees the tag right after dispatch, so the list can be checked on the next
        // line.
        nfc.dispatchTagDiscovered(tag);
        assertEquals(List.of(tag), tags);
        NfcHelper.disableReaderMode(activity, adapter);
        assertFalse(nfc.isInReaderMode());
    }

    @Test
    public void foregroundDispatchNeedsNfcSwitchedOn() {
        Activity activity = nfcActivity();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        nfc.setEnabled(false);
        // With NFC disabled no dispatch is registered and the caller gets null.
        assertNull(NfcHelper.enableForegroundDispatch(activity));
        nfc.setEnabled(true);
        assertSame(NfcAdapter.getDefaultAdapter(activity), NfcHelper.enableForegroundDispatch(activity));
        assertSame(activity, nfc.getEnabledActivity());
        // A single tech list holding only NfcB, so tags of other technologies are not routed to
        // this activity.
        assertArrayEquals(new String[][]{{NfcB.class.getName()}}, nfc.getTechLists());
    }
}
