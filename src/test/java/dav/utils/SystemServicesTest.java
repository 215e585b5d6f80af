/*
 * These tests run NetworkUtils, PhoneUtils and MediaUtils against Robolectric's shadowed system
 * services. Each test first sets a service's state through shadowOf and then checks what the
 * helper reports. The URL check is the one exception: it goes to a real HTTP server on the
 * loopback address.
 */
package dav.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {
    /**
     * JUnit makes this folder before each test and deletes it afterwards, so the p.jpg from the
     * media test never outlives its test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every system service fetched from this application is a Robolectric shadow, which is why
     * shadowOf can set its state below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void location() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(NetworkUtils.locationEnabled(app));
        // With both providers off, the two-flag overload still differs by flags: (true, true)
        // gives false while (true, false) gives true; once GPS is on, both forms below give true.
        assertFalse(NetworkUtils.locationEnabled(app, true, true));
        assertTrue(NetworkUtils.locationEnabled(app, true, false));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(NetworkUtils.locationEnabled(app));
        assertTrue(NetworkUtils.locationEnabled(app, true, true));
    }

    @Test
    public void networkAndWifi() {
        // Robolectric's ConnectivityManager starts with an active network, so this is true until
        // the next line sets the active network info to null.
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(app));

        // The grant comes before the enable and disable calls below, which switch Wi-Fi through
        // this same WifiManager.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        // Starting with Wi-Fi off, enabling yields r[0][0] false and r[1][0] true; disabling from
        // on yields the reverse, and the real WifiManager state follows each call.
        boolean[][] r = NetworkUtils.enableConnection(app, true, false);
        assertFalse(r[0][0]);
        assertTrue(r[1][0]);
        assertTrue(wm.isWifiEnabled());
        r = NetworkUtils.disableConnection(app, true, false);
        assertTrue(r[0][0]);
        assertFalse(r[1][0]);
        assertFalse(wm.isWifiEnabled());
    }

    private boolean check(String url) {
        // The results go in an array because the anonymous listener can only capture effectively
        // final locals; got[1] records that the listener ran at all.
        final boolean[] got = new boolean[2];
        NetworkUtils.checkURL(url, new NetworkUtils.ResultListener() {
            @Override public void onResult(boolean result) { got[0] = result; got[1] = true; }
        });
        // This assertion requires checkURL to call the listener before it returns, so an
        // asynchronous callback would fail here.
        assertTrue(got[1]);
        return got[0];
    }

    @Test
    public void checkURL() throws Exception {
        // Port 0 lets the OS pick a free port, and getAddress().getPort() reads it back; the
        // handler answers 200 only for /ok and 404 otherwise, sending no body because of the -1
        // length.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> { ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1); ex.close(); });
        s.start();
        try {
            String base = "http://127.0.0.1:" + s.getAddress().getPort();
            assertTrue(check(base + "/ok"));
            assertFalse(check(base + "/no"));
            // A malformed URL must still reach the listener with false rather than throw, since
            // check asserts that the callback happened.
            assertFalse(check("not a url"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            s.stop(0);
        }
    }

    @Test
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+39123");
        assertEquals("+39123", PhoneUtils.getUserNumber(app));
        shadowOf(tm).setLine1Number(null);
        // A null line number comes back as an empty string, not null.
        assertEquals("", PhoneUtils.getUserNumber(app));
        shadowOf(tm).setDeviceId("12345");
        // "12345" maps to 12345, "A1000012345678" maps to the hex value 0xA1000012345678, and a
        // null id maps to 0.
        assertEquals(12345L, PhoneUtils.getDeviceID(app));
        shadowOf(tm).setDeviceId("A1000012345678");
        assertEquals(0xA1000012345678L, PhoneUtils.getDeviceID(app));
        shadowOf(tm).setDeviceId(null);
        assertEquals(0L, PhoneUtils.getDeviceID(app));
    }

    @Test
    public void media() throws Exception {
        File f = tmp.newFile("p.jpg");
        // Registering no real provider for the media authority lets the shadow resolver record the
        // insert as an InsertStatement, which the test reads back.
        ShadowContentResolver.registerProviderInternal("media", null);
        MediaUtils.updateMediaScannerDatabase(app, f);
        ShadowContentResolver.InsertStatement ins = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ins.getUri());
        assertEquals(f.getAbsolutePath(), ins.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", ins.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        MediaUtils.forceMediaScan(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Uri root = Uri.parse("file://" + Environment.getExternalStorageDirectory());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, sent.get(1).getAction());
        assertEquals(root, sent.get(0).getData());
        assertEquals(root, sent.get(1).getData());
    }
}
