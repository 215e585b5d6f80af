package com.garvovio.referendum;

import static com.garvovio.referendum.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in web API and the app in Robolectric, its host, performs the user's inputs
 * given in the system property "taps" and prints each screen: a row number, "tab N", "back" for
 * the back key, "stop" to stop the stand-in web API, "ok" and "exit" for the connection-error
 * dialog's buttons. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        startStandIn();
        MainActivity main = launch();
        Activity top = main;
        print(top);
        String[] taps = System.getProperty("taps", "").trim().split("\\s+");
        for (int t = 0; t < taps.length; t++) {
            String tap = taps[t];
            if (tap.isEmpty() || top.isFinishing()) continue;
            if (tap.equals("tab") && t + 1 < taps.length) tap += " " + taps[++t];
            System.out.println("> " + tap);
            if (tap.equals("back")) {
                top.onBackPressed();
                await(() -> true);
            } else if (tap.equals("stop")) {
                stopStandIn();
                continue;
            } else if (tap.equals("ok") || tap.equals("exit")) {
                AlertDialog dialog = errorDialog();
                if (dialog == null) {
                    System.out.println("[no dialog shows]");
                    continue;
                }
                press(dialog, tap.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            } else if (tap.startsWith("tab ") && top == main) {
                if (!tapTab(main, Integer.parseInt(tap.substring(4)))) {
                    System.out.println("[no " + tap + " on the screen]");
                    continue;
                }
            } else if (top == main) {
                if (!tapRow(main, Integer.parseInt(tap))) {
                    System.out.println("[no row " + tap + " on the screen]");
                    continue;
                }
                Intent intent = shadowOf(main).getNextStartedActivity();
                if (intent != null) top = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
                await(() -> true);
            }
            // A closed ResultActivity gives the screen back to MainActivity.
            if (top != main && top.isFinishing()) top = main;
            print(top);
        }
    }

    private static void print(Activity activity) {
        AlertDialog dialog = errorDialog();
        if (activity.isFinishing()) {
            System.out.println("[the app has closed]");
        } else if (dialog != null) {
            System.out.println("[dialog] " + title(dialog) + ": "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        } else if (activity instanceof MainActivity) {
            System.out.println(((MainActivity) activity).getSupportActionBar().getSubtitle());
            System.out.println("tabs: " + String.join("", tabs(activity)));
            int i = 0;
            for (String row : rows(activity)) System.out.println("  " + i++ + ". " + row);
        } else {
            ViewGroup figures = (ViewGroup) activity.findViewById(R.id.name_district).getParent();
            for (int i = 0; i < figures.getChildCount(); i++) {
                System.out.println("  " + ((TextView) figures.getChildAt(i)).getText());
            }
        }
    }
}
