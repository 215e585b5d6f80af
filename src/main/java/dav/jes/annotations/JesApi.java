/*
 * Declares a runtime-retained type annotation whose baseUrl string has no default, so every use
 * must supply it.
 */
package dav.jes.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JesApi {
    String baseUrl();
}
