package com.tutk.IOTC;

import android.util.Log;

/**
 * Log lines of the camera library.
 */
public class MonLog {
    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
