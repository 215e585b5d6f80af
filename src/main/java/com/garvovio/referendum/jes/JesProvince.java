/*
 * One province from the province list call: its id, which the district calls take, a display name
 * and an image location.
 */
package com.garvovio.referendum.jes;

import android.support.annotation.NonNull;

import dav.jes.Jes;
import dav.jes.JesObject;

import org.json.JSONObject;

public class JesProvince implements JesObject {

    public int id_province;
    public String name_province;
    public String ico;

    @Override
    @NonNull
    public JSONObject toJson() {
        return Jes.toJson(this,true);
    }
}
