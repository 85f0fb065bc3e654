package ads.sdk.core.api;

import android.util.Log;

/**
 * Stand-in for the ad SDK's event logger (not available here): writes to the Android log.
 */
public class EventLogger {
    public static void event(String name) {
        Log.i("EventLogger", name);
    }

    public static void error(String name, String message) {
        Log.e("EventLogger", name + ": " + message);
    }
}
