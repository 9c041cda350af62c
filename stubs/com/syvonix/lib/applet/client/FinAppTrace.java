/*
 * Stand-in for the applet runtime's trace log: writes to Android's log.
 */
package com.syvonix.lib.applet.client;

import android.util.Log;

public class FinAppTrace {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
