/*
 * Declares a runtime-retained annotation for methods or types with a required root string,
 * readable through reflection.
 */
package dav.jes.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface JesRoot {
    String root();
}
