/*
 * Marker annotation without elements, kept at runtime and usable on methods and method parameters.
 */
package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface CustomContext {
}
