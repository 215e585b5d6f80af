/*
 * One district from the district list call: its id, display name and image location, turned into
 * JSON through Jes.
 */
package com.garvovio.referendum.jes;

import android.support.annotation.NonNull;

import dav.jes.Jes;
import dav.jes.JesObject;

import org.json.JSONObject;

public class JesDistrict implements JesObject {

    public int id_districts;
    public String name_district;
    public String ico;

    @Override
    @NonNull
    public JSONObject toJson() {
        return Jes.toJson(this,true);
    }
}
