package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field holding the default that a setting falls back to.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface DefaultValue {
}
