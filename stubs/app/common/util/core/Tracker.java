package app.common.util.core;

import android.util.Log;

/**
 * Stand-in for the maker's utility library's tracker (not available here): logs the event.
 */
public class Tracker {
    public static void track(String event) {
        Log.i("Tracker", event);
    }
}
