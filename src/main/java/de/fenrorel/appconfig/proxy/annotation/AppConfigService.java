/*
 * Runtime-retained type annotation with a required namespace string; having no default, every use
 * must set it.
 */
package de.fenrorel.appconfig.proxy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AppConfigService {
  
  // AppConfig namespace for this service
  String namespace();
}
