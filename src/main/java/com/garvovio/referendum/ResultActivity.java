/*
 * Shows the figures of one district, read back from the JSON in the launching Intent's "result"
 * extra, in the labelled text views of activity_result. A missing or unreadable extra shows
 * MainActivity's connection-error dialog and fills no view. Otherwise each line takes its format
 * string and figures from the resources, and each result goes to one TextView.
 */
package com.garvovio.referendum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garvovio.referendum.jes.JesDistrictResult;

import dav.jes.Jes;

/**
 * Shows one district's figures, read back from the JSON that MainActivity puts under the extra
 * "result".
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        String json = getIntent().getStringExtra("result");
        // A missing extra goes straight to null without parsing. The test that passes "not json"
        // expects the same error branch, so an unreadable string must also come out as null here.
        JesDistrictResult result = json == null ? null : Jes.fromJson(json, JesDistrictResult.class);
        if (result == null) {
            MainActivity.connectionErrorDialog(this);
            // Returning here keeps the setText calls below from reading fields of a null result.
            return;
        }
        setText(R.id.name_district, result.name_district);
        setText(R.id.electors, getString(R.string.electors, result.elettori));
        setText(R.id.sections, getString(R.string.sections, result.sezioni_parziali, result.sezioni_totali));
        // Counts and percentages fill one format string: 520 voters at 65.0 read "Voters: 520
        // (65.00%)" in the tests.
        setText(R.id.voters, getString(R.string.voters, result.votanti, result.percentuale_votanti));
        setText(R.id.blank_ballots, getString(R.string.blank_ballots, result.schede_bianche));
        setText(R.id.contested_ballots, getString(R.string.contested_ballots, result.schede_contestate));
        setText(R.id.null_ballots, getString(R.string.null_ballots, result.schede_nulle));
        setText(R.id.yes_votes, getString(R.string.yes_votes, result.voti_si, result.percentuale_si));
        setText(R.id.no_votes, getString(R.string.no_votes, result.voti_no, result.percentuale_no));
        setText(R.id.updated, getString(R.string.updated, result.dataOraAggiornamento));
    }

    /**
     * The cast requires every id passed here to be a TextView in activity_result.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
