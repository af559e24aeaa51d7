package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides a default value for string properties.
 *
 * If a method is annotated with both a default value annotation and @Entity, the return type of
 * the method must be EntityPropertyWrapper. When trying to get the entity value out of the wrapper,
 * it will then return null if it is not available.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DefaultStringValue {
    // The fallback used when no configured string value is available for the property.
    String value();
}
