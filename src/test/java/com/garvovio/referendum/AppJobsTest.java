package com.garvovio.referendum;

import static com.garvovio.referendum.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void standIn() throws Exception {
        startStandIn();
    }

    @Test
    public void launchListsRegionsUnderFirstTab() throws Exception {
        MainActivity activity = launch();
        assertEquals("Referendum results", activity.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Italy  >"), tabs(activity));
        assertEquals(Arrays.asList("Lazio", "Lombardia", "Sicilia"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.list);
        View first = list.getChildAt(0);
        // Row backgrounds alternate: row 0 takes bg_r and row 1 takes bg_r_dark.
        assertEquals(R.drawable.bg_r, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_r_dark, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
        ImageView icon = first.findViewById(R.id.image);
        // The icon arrives after a background load, so the test waits for it before checking its
        // type.
        await(() -> icon.getDrawable() != null);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void regionThenProvinceTapsListTheirChildren() throws Exception {
        MainActivity activity = launch();
        // Row 0 is Lazio, which adds the tab "Lazio  >" and lists its provinces.
        tapRow(activity, 0);
        assertEquals(Arrays.asList("Italy  >", "Lazio  >"), tabs(activity));
        assertEquals(Arrays.asList("Roma", "Viterbo"), rows(activity));
        tapRow(activity, 0);
        assertEquals(Arrays.asList("Italy  >", "Lazio  >", "Roma  >"), tabs(activity));
        assertEquals(Arrays.asList("Roma", "Fiumicino", "Tivoli"), rows(activity));
    }

    @Test
    public void districtTapOpensItsResult() throws Exception {
        MainActivity activity = launch();
        tapRow(activity, 0);
        tapRow(activity, 0);
        // In Roma's list, row 1 is Fiumicino, a district, so the tap starts an activity instead of
        // adding a tab.
        tapRow(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject result = new JSONObject(intent.getStringExtra("result"));
        assertEquals("Fiumicino", result.getString("name_district"));
        // 520 voters out of 800 electors give 65.0.
        assertEquals(65.0, result.getDouble("percentuale_votanti"), 0.001);

        // The captured Intent is replayed into ResultActivity to check the text it renders.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("Fiumicino", text(screen, R.id.name_district));
        assertEquals("Electors: 800", text(screen, R.id.electors));
        assertEquals("Voters: 520 (65.00%)", text(screen, R.id.voters));
        // 200 yes and 300 no split the 500 votes into 40% and 60%.
        assertEquals("Yes: 200 (40.00%)", text(screen, R.id.yes_votes));
        assertEquals("No: 300 (60.00%)", text(screen, R.id.no_votes));
    }

    @Test
    public void backAndEarlierTabGoUpOneLevel() throws Exception {
        MainActivity activity = launch();
        tapRow(activity, 0);
        // Row 1 under Lazio is Viterbo. Back then drops its tab and returns to Lazio's list.
        tapRow(activity, 1);
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Italy  >", "Lazio  >"), tabs(activity));
        assertEquals(Arrays.asList("Roma", "Viterbo"), rows(activity));
        // Tapping an earlier tab removes every tab after it.
        tapTab(activity, 0);
        assertEquals(Arrays.asList("Italy  >"), tabs(activity));
        assertEquals(Arrays.asList("Lazio", "Lombardia", "Sicilia"), rows(activity));
        assertFalse(activity.isFinishing());
        // At the top level, with only one tab, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRequestShowsConnectionErrorWhoseOkKeepsMainAndExitFinishes() throws Exception {
        MainActivity activity = launch();
        stopStandIn();
        try {
            tapRow(activity, 2);
        } finally {
            // Restarting in finally brings the server back even if the tap throws. It reuses the
            // recorded port, so the base URL the app already holds stays valid.
            startStandIn();
        }
        AlertDialog dialog = errorDialog();
        assertEquals("Connection error", title(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        stopStandIn();
        try {
            // With the server down, launch returns once the error dialog shows instead of tabs.
            activity = launch();
        } finally {
            startStandIn();
        }
        assertEquals("Referendum results", activity.getSupportActionBar().getSubtitle());
        // The negative button on MainActivity's dialog closes the app, unlike OK above.
        press(errorDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultWithoutReadableExtraShowsConnectionErrorWhoseOkFinishesIt() throws Exception {
        // Two cases are checked: no extra at all, and an extra that is not JSON.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("result", "not json")}) {
            ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
            idle();
            AlertDialog dialog = errorDialog();
            assertEquals("Connection error", title(dialog));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            // On ResultActivity, OK finishes the screen, whereas OK on MainActivity left it
            // running.
            assertTrue(screen.isFinishing());
        }
    }

    private static void idle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static String text(ResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
