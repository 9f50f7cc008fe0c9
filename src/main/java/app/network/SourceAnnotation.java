package app.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ol.f_2;

/**
 * An annotation retained only in the {@code .java} source code,
 * and discarded on compilation into the {@code .class} file.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.SOURCE)
@ol.e_2(ol.a_2.SOURCE)
@f_2(allowedTargets = {ol.b_2.VALUE_PARAMETER, ol.b_2.FIELD, ol.b_2.LOCAL_VARIABLE, ol.b_2.TYPE})
public @interface SourceAnnotation {
}
