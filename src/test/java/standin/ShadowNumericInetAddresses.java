/*
 * Replaces Robolectric's InetAddresses.isNumericAddress with a check on the text alone, so a host
 * name never counts as numeric.
 */
package standin;

import android.net.InetAddresses;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers InetAddresses.isNumericAddress by resolving the name, so "localhost" counts
 * as a numeric address there; on a phone only an IPv4 or IPv6 literal does. The OSS SDK refuses
 * https to a numeric address, which makes the https OSS stand-in on "localhost" unreachable
 * without this.
 */
@Implements(InetAddresses.class)
public class ShadowNumericInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (address.contains(":") && address.matches("[0-9a-fA-F:.]+"));
    }
}
