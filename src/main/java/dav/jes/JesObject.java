/*
 * Lets model objects supply their JSON form for POST bodies and caching.
 */
package dav.jes;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface JesObject {

    @NonNull
    JSONObject toJson();

}
