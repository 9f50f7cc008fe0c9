package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member meant to be called from outside its module.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {
}
