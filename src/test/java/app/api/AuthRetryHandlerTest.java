/*
 * Tests how AuthRetryHandler counts auth failures. The second failure starts a delay, failures
 * during that delay still count, the delay stops growing at a cap, and a failure outside the
 * window restarts the count.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.XlogLogger;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthRetryHandlerTest {

    @Test
    public void secondAuthFailureStartsOneCappedDelayAndAnOldCountRestarts() {
        AuthRetryHandler handler = new AuthRetryHandler();
        Request request = new Request.Builder().url("http://127.0.0.1/chat/say").build();
        IOException error = new IOException("auth");
        handler.handleAuthFailure(request, error);
        assertEquals(1, handler.retryCount);
        assertFalse(handler.isRetrying);
        // on the main thread the delay runs on the io scheduler; a failure during it is skipped
        handler.handleAuthFailure(request, error);
        assertTrue(handler.isRetrying);
        handler.handleAuthFailure(request, error);
        assertEquals(3, handler.retryCount);
        // five more within the window: the delay of the eighth stays at 2^6 * 1000 + 5000 ms
        XlogLogger.setDebugEnabled(true);
        try {
            for (int i = 0; i < 5; i++) {
                handler.handleAuthFailure(request, error);
            }
        } finally {
            XlogLogger.setDebugEnabled(false);
        }
        // The tag repeats the format the handler logs under: its TAG, the current thread's name
        // and a trailing space.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(handler.TAG + " tid:" + Thread.currentThread().getName() + " ");
        assertTrue(logs.get(logs.size() - 1).msg, logs.get(logs.size() - 1).msg.endsWith("delay time = 69000"));
        // failures further apart than the window count from zero again
        handler.lastRetryTime -= AuthRetryHandler.RETRY_WINDOW_MS;
        handler.handleAuthFailure(request, error);
        assertEquals(1, handler.retryCount);
    }
}
