// Stand-in for Stat of the YovoAds plugin core (com.yovoads.yovoplugin), the maker's separate
// ads plugin, which is not here: only PrintLog, which writes a debug line.
package com.yovoads.yovoplugin.core;

import android.util.Log;

public class Stat {
    public static void PrintLog(String tag, String method, String message) {
        Log.d(tag, method + " " + message);
    }
}
