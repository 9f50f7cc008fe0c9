package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthRetryHandlerTest {

    @Test
    public void secondAuthFailureStartsOneDelayAndAnOldCountRestarts() {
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
        // failures further apart than the window count from zero again
        handler.lastRetryTime -= AuthRetryHandler.RETRY_WINDOW_MS;
        handler.handleAuthFailure(request, error);
        assertEquals(1, handler.retryCount);
    }
}
