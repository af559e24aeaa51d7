package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AppConfigMethod {

  // Both defaults share the same marker string, so an explicit value equal to it reads as if it
  // were unset.
  public static final String INHERIT_FROM_SERVICE = "$default$";
  public static final String FROM_METHOD_NAME = "$default$";

  // @AppConfigService namespace used for this method
  String namespace() default INHERIT_FROM_SERVICE;

  // keyName used for this property, default is naming convention
  String keyName() default FROM_METHOD_NAME;
}
