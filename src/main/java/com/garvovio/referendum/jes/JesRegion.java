/*
 * One region from the region list call: its id, passed to the province call, its display name and
 * an image location.
 */
package com.garvovio.referendum.jes;

import android.support.annotation.NonNull;

import dav.jes.Jes;
import dav.jes.JesObject;

import org.json.JSONObject;

public class JesRegion implements JesObject {

    public int id_regions;
    public String regions;
    public String ico;

    @Override
    @NonNull
    public JSONObject toJson() {
        return Jes.toJson(this,true);
    }
}
