package com.garvovio.referendum;

import static com.garvovio.referendum.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in web API and the app in Robolectric, its host, performs the taps given in the
 * system property "taps" (row numbers, and "back" for the back key) and prints each screen. Not a
 * test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        startStandIn();
        MainActivity main = launch();
        Activity top = main;
        print(top);
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty() || top.isFinishing()) continue;
            System.out.println("> " + tap);
            if (tap.equals("back")) {
                top.onBackPressed();
                await(() -> true);
                if (top != main && top.isFinishing()) top = main;
            } else if (top == main) {
                tapRow(main, Integer.parseInt(tap));
                Intent intent = shadowOf(main).getNextStartedActivity();
                if (intent != null) top = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
                await(() -> true);
            }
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
