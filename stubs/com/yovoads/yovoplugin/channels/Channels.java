// Stand-in for Channels of the YovoAds plugin core (com.yovoads.yovoplugin), the maker's separate
// ads plugin, which is not here: only the one Channels and CrashError, which writes an error line.
package com.yovoads.yovoplugin.channels;

import android.util.Log;

public class Channels {
    private static final Channels mc_this = new Channels();

    public static Channels _get() {
        return mc_this;
    }

    public void CrashError(String className, String method, String code, String message) {
        Log.e(className, method + " code=" + code + " " + message);
    }
}
