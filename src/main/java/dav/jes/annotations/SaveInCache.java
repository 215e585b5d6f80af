package dav.jes.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SaveInCache {
    /**
     * An int constant, while time() returns a long.
     */
    int FOREVER = 0x1;
    /**
     * specifies the live time of an object in the cache.
     *
     * @return live time
     */
    long time();
}
