package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides a default value for int array properties
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DefaultIntArrayValue {
    // Annotation arrays cannot be null, so an empty array is the smallest possible default.
    int[] value();
}
