/*
 * Checks how Route turns a Remote's string fields into numbers. Heart is read as seconds and
 * multiplied by 1000. An empty heart falls back to 180 seconds, and an empty port gives 0.
 */
package com.dranoro.xingjing.imbase.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    private static Remote remote(String heart, String port) {
        Remote remote = new Remote();
        remote.heart = heart;
        remote.ip = "127.0.0.1";
        remote.port = port;
        return remote;
    }

    @Test
    public void heartIsSecondsWithA180sDefaultAndAnEmptyPortStaysZero() {
        Route route = new Route(remote("30", "4567"));
        assertEquals(30_000L, route.getHeartbeat());
        assertEquals(4567, route.getPort());
        Route fallback = new Route(remote("", ""));
        assertEquals(180_000L, fallback.getHeartbeat());
        assertEquals(0, fallback.getPort());
        // "3m" is not read as minutes and does not fall back to the default; the constructor
        // throws.
        assertThrows(NumberFormatException.class, () -> new Route(remote("3m", "1")));
    }
}
