/*
 * Declares a runtime-retained method annotation with a url string that defaults to empty when not
 * set.
 */
package dav.jes.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {
    String url() default "";
}
