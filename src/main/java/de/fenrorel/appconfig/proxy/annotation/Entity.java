package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate methods of an EntityInterface with this in order to retrieve the values based on a
 * ConfigCtx.
 *
 * The recommended return type is EntityPropertyWrapper<ReturnType>, which can be used to access the entity
 * property value or check its availability.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Entity {
}
