package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides a default value for enum properties.
 *
 * Note that only one dummy enum constant can be provided. Since it is not possible to use arbitrary
 * objects as values for annotations, the proxy can only instantiate an enum constant by providing
 * its name, and has no knowledge of other constants contained in the Annotation.
 *
 * If a method is annotated with both a default value annotation and @Entity, the return type of
 * the method must be EntityPropertyWrapper. When trying to get the entity value out of the wrapper,
 * it will then return null if it is not available.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DefaultEnumValue {

    /**
     * The name of the default enum constant.
     *
     * Must conform to Java syntax and must be a valid element of the enum.
     *
     * @return Name this default value.
     */
     String value();
}
