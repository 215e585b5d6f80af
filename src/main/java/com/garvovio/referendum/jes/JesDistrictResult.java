/*
 * One district's result as the result call returns it, with counts as ints and percentages as
 * floats. name_district is filled in by MainActivity before the object travels to ResultActivity
 * as JSON.
 */
package com.garvovio.referendum.jes;

import android.support.annotation.NonNull;

import dav.jes.Jes;
import dav.jes.JesObject;

import org.json.JSONObject;

public class JesDistrictResult implements JesObject {

    public int elettori;
    public int sezioni_totali;
    public int sezioni_parziali;
    public int votanti;
    public float percentuale_votanti;
    public int schede_bianche;
    public int schede_contestate;
    public int schede_nulle;
    public int voti_si;
    public float percentuale_si;
    public int voti_no;
    public float percentuale_no;
    public String dataOraAggiornamento;
    public String name_district;

    @Override
    @NonNull
    public JSONObject toJson() {
        return Jes.toJson(this,true);
    }
}
