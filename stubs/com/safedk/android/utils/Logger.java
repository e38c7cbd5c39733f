/*
 * STAND-IN for SafeDK's com.safedk.android.utils.Logger (a library no registry serves): it only
 * writes the message to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
