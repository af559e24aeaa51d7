package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies an entity property, optionally providing it with a different property key than the default.
 *
 * The name of the method minus the leading "get" must have a corresponding section in the appconfig.
 * Using this annotation, an alternate key can be provided.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EntityProperty {
    // The key name before the interface's simple name is prefixed, replacing the name-derived key.
    String value();
}
