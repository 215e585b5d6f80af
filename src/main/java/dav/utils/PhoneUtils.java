package dav.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    @SuppressLint("HardwareIds")
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    @NonNull
    public static String getUserNumber(Context c) {
        TelephonyManager tMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // A device or SIM that does not store the line number gives an empty string.
        String number = tMgr.getLine1Number();
        return number == null ? "" : number;
    }

    @SuppressLint("HardwareIds")
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static long getDeviceID(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // An IMEI is decimal and an MEID or ESN hexadecimal; a device without telephony has no id
        // and gives 0.
        String id = tm.getDeviceId();
        return id == null ? 0 : id.matches("\\d+") ? Long.parseLong(id) : Long.parseLong(id, 16);
    }

}
