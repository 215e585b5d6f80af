package com.garvovio.referendum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchOfflineTest {

    @Test
    public void launchWithoutServerShowsSubtitleThenConnectionError() throws Exception {
        // A port where nothing listens.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("com.garvovio.referendum.API.baseUrl", "http://127.0.0.1:" + port + "/");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.referendum), activity.getSupportActionBar().getSubtitle());
        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)); i++) {
            Thread.sleep(50);
            idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.connection_error),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
