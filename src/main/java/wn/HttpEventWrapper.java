package wn;

/**
 * What an APMProvider returns for an HttpEvent it wraps.
 */
public class HttpEventWrapper {
}
