package wn;

/**
 * An HTTP call event that an APMProvider is handed to wrap.
 */
public class HttpEvent {
}
