package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate methods of an EntityInterface with this in order to retrieve all values associated with the given key.
 *
 * The recommended return type is Set<EntityPropertyWrapper<ReturnType>>>, which can be used to access the entity property values
 * and/or check their availability. Other possible collection types are List<EntityPropertyWrapper<ReturnType>>, Map<String,
 * EntityPropertyWrapper<ReturnType>>. In the case of a map, the keys from the ConfigCtx (in string format) will be used, with null
 * keys being mapped to "". Also other types of collections can be used.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EntityCollection {
}
