package app.common.util.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import ads.sdk.core.api.AdManager;

/**
 * Stand-in for the maker's utility library (not available here): hands ad calls on to the ad SDK
 * and writes events to the Android log.
 */
public class AppUtils {
    /**
     * When set, MainActivity connects to its default host instead of a random one.
     */
    public static boolean useDefaultHost = false;

    public static void initialize(Activity activity) {
        Log.i("AppUtils", "initialize " + activity.getLocalClassName());
    }

    public static void logEvent(Context context, String name) {
        Log.i("AppUtils", name);
    }

    public static void showAdBanner(String place, Activity activity, FrameLayout frame) {
        AdManager.showBanner(place, activity, frame);
    }

    public static void pauseApp(Activity activity) {
        AdManager.onPause(activity);
    }

    public static void resumeApp(Activity activity) {
        AdManager.onResume(activity);
    }
}
