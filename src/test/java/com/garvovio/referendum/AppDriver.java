package com.garvovio.referendum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import referendumapi.ReferendumApiServer;

/**
 * The host's part for the app's tests and the launcher: one stand-in web API for the whole run
 * (API.Instance keeps the first base URL it reads), the app started and driven as a user would.
 */
final class AppDriver {

    private static ReferendumApiServer server;
    private static int port;

    static void startStandIn() throws Exception {
        if (server != null) return;
        server = new ReferendumApiServer(port);
        port = server.getPort();
        System.setProperty("com.garvovio.referendum.API.baseUrl", server.getBaseUrl());
    }

    static void stopStandIn() throws Exception {
        startStandIn();
        server.stop();
        server = null;
    }

    static MainActivity launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        await(() -> tabs(activity).size() > 0 || errorDialog() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the background requests finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Also moves the clock, which the background loopers' delayed messages wait for.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps row n as the window laid the list out and waits until a new tab, an Intent or an error
     * answers it; false when the screen shows no row n.
     */
    static boolean tapRow(MainActivity activity, int n) throws InterruptedException {
        int before = tabs(activity).size();
        settle();
        RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(n);
        if (row == null) return false;
        row.itemView.performClick();
        await(() -> tabs(activity).size() > before || errorDialog() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        return true;
    }

    /** Taps tab n as a user taps an earlier tab; false when the screen shows no tab n. */
    static boolean tapTab(MainActivity activity, int n) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        if (n < 0 || n >= tabLayout.getTabCount()) return false;
        settle();
        // The tab views stand in TabLayout's one child, its strip.
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(n).performClick();
        return true;
    }

    /** The rows that the list shows, as the activity's window laid it out. */
    static List<String> rows(Activity activity) {
        settle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return rows;
    }

    static List<String> tabs(Activity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) tabs.add(tabLayout.getTabAt(i).getText().toString());
        return tabs;
    }

    /** The connection-error dialog when it shows, else null. */
    static AlertDialog errorDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run past the next frame, where the window lays out what changed. */
    static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
