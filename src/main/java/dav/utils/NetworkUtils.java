package dav.utils;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.webkit.URLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Checks the location providers, only considering the required ones
     *
     * @param context Context
     * @return true if a provider is not required or one of gps or network is enabled
     */
    public static boolean locationEnabled(Context context, boolean requireNetwork, boolean requireGPS) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // False only when both providers are required and both are disabled. If either requirement
        // is off, the result is true.
        return !requireNetwork || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !requireGPS || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean locationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Enable gps
     *
     * @param c             Context
     * @param adminReceiver A valid AdminReceiver class
     * @return True if gps or network is enabled
     */
    public static boolean enableGPS(Context c, Class<?> adminReceiver, boolean requireNetwork, boolean requireGPS) {
        // Stays true when location is already enabled, so no change is attempted.
        boolean done = true;
        if (!NetworkUtils.locationEnabled(c, requireNetwork, requireGPS)) {
            try {
                // Try to enable with device owner
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // The device policy call succeeds only if adminReceiver belongs to the device
                // owner. Otherwise the exception is swallowed and the settings route is tried.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    devicePolicyManager.setSecureSetting(new ComponentName(c, adminReceiver), Settings.Secure.LOCATION_MODE, String.valueOf(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY));
                }
            } catch (Exception ignored) {
            }

            if (!NetworkUtils.locationEnabled(c, requireNetwork, requireGPS)) {
                // Try to enable without device owner
                try {
                    ContentResolver ctsResolver = c.getContentResolver();
                    Settings.Secure.setLocationProviderEnabled(ctsResolver, LocationManager.GPS_PROVIDER, true);
                    Settings.Secure.setLocationProviderEnabled(ctsResolver, LocationManager.NETWORK_PROVIDER, true);
                } catch (Exception ignored) {
                }
                // Success is judged by re-reading provider state, not by whether the calls above
                // threw.
                done = NetworkUtils.locationEnabled(c, requireNetwork, requireGPS);
            }
        }

        return done;
    }

    /**
     * Return true only if the connection is enabled and is connected
     *
     * @param c Context
     * @return true only if the connection is enabled and is connected
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // There is no active network info when there is no default network, which is reported as
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Enable connections (requires permissions)
     *
     * @param c      Context
     * @param wifi   True if want to enable it
     * @param mobile True if want to enable it
     * @return A 2x2 boolean array, where
     *  [0][0] indicates if the wifi is enabled
     *  [0][1] indicates if the mobile connection is enabled
     *  [1][0] indicates if the wifi has been turned on
     *  [1][1] indicates if the mobile connection has been turned on
     * @throws SecurityException if there aren't the required permission
     */
    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    public static boolean[][] enableConnection(Context c, boolean wifi, boolean mobile) {
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        // Row 0 holds the states read at the start. Row 1 holds what this call changed.
        boolean[][] result = {
                { wm.isWifiEnabled(), false },
                { false, false}
        };

        try {
            Method getMobileDataEnabledMethod;
            // getMobileDataEnabled is a non-public method reached by reflection. If reflection
            // fails, mobile data is treated as off, so mobile=true still tries to enable it.
            getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            result[0][1] = mobileDataEnabled;
        } catch (Exception ignored) {
        }

        if (wifi && !result[0][0])
            result[1][0] = wm.setWifiEnabled(true);

        // Reaches the internal service held in the "mService" field. result[1][1] becomes true
        // only if the invoke returns without an exception.
        if (mobile && !result[0][1]) {
            try {
                final Field iConnectivityManagerField = ConnectivityManager.class.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
                final Class iConnectivityManagerClass = iConnectivityManager.getClass();
                final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                        Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                result[1][1] = true;
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Disable connections (requires permissions)
     *
     * @param c      Context
     * @param wifi   True if want to disable it
     * @param mobile True if want to disable it
     * @return A 2x2 boolean array, where (see {@link #enableConnection(Context, boolean, boolean)} for more details)
     *  [0][0] indicates if the wifi is enabled
     *  [0][1] indicates if the mobile connection is enabled
     *  [1][0] indicates if the wifi could not be turned off
     *  [1][1] is always false
     * @throws SecurityException if there aren't the required permission
     */
    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    public static boolean[][] disableConnection(Context c, boolean wifi, boolean mobile) {
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        boolean[][] result = {
                { wm.isWifiEnabled(), false },
                { false, false}
        };

        try {
            Method getMobileDataEnabledMethod;
            getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            result[0][1] = mobileDataEnabled;
        } catch (Exception ignored) {
        }

        if (wifi && result[0][0])
            result[1][0] = !wm.setWifiEnabled(false);

        // Uses the value read by reflection. If that read failed, no disable is attempted.
        if (mobile && mobileDataEnabled) {
            try {
                final Field iConnectivityManagerField = ConnectivityManager.class.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
                final Class iConnectivityManagerClass = iConnectivityManager.getClass();
                final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                        Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                // Already false, so [1][1] is false on every path.
                result[1][1] = false;
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    /**
     * Runs on the caller's thread. On Android's main thread the network call throws, and that is
     * reported as false. Only a 200 response counts, so other 2xx codes such as 204 give false.
     * Invalid URLs and any exception also give false.
     */
    public static void checkURL(String url, ResultListener result) {
        try {
            if (!URLUtil.isValidUrl(url)) {
                result.onResult(false);
            } else {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("HEAD");
                result.onResult (con.getResponseCode() == HttpURLConnection.HTTP_OK);
                con.disconnect();
            }
        } catch (Exception e) {
            result.onResult (false);
        }
    }

}
