/*
 * A checked exception with no message or cause, so callers must catch or declare it and can tell
 * the case only by its type.
 */
package cn.melsania.framework.exception;

/**
 * Thrown by TrihedronService.load when no provider of the asked service is registered.
 */
public class ServiceNotFoundException extends Exception {
    public ServiceNotFoundException() {
        super();
    }
}
