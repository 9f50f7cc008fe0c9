/*
 * Checks that PushPacketFactory.sync always builds a SYN packet with a non-empty install id, and
 * adds the account's token and member id only once AppInfo holds a non-empty token. Both syncs
 * read the same global AppInfo, so the token is changed between them.
 */
package com.dranoro.xingjing.imbase.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.AppInfo;
import com.dranoro.xingjing.imbase.socket.proto.Push;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPacketFactoryTest {
    @Test
    public void syncCarriesTheAccountOnlyWithAToken() {
        AppInfo.INSTANCE.setUserId(7L);
        // A user id of 7 with an empty token must still give auth "" and member id 0, so the id is
        // not sent without a token.
        AppInfo.INSTANCE.setToken("");
        Push.Packet anonymous = PushPacketFactory.INSTANCE.sync();
        assertEquals(Push.Packet.PacketType.SYN, anonymous.getType());
        assertFalse(anonymous.getInstallId().isEmpty());
        assertEquals("", anonymous.getAuth());
        assertEquals(0L, anonymous.getMemId());

        AppInfo.INSTANCE.setToken("t7");
        Push.Packet signedIn = PushPacketFactory.INSTANCE.sync();
        assertEquals("t7", signedIn.getAuth());
        assertEquals(7L, signedIn.getMemId());
        // The install id is the same before and after sign-in.
        assertTrue(signedIn.getInstallId().equals(anonymous.getInstallId()));
    }
}
