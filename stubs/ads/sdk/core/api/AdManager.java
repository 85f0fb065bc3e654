package ads.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obtavo.maxad.lib.maskview;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK (not available here; ad services are not rebuilt). No ad ever fills:
 * banners stay empty, an app-open ad answers at once that it is done, and an interstitial shows
 * only the ad cover, which closes itself.
 */
public class AdManager {
    /**
     * Unit ids by "position:type", as MainApp adds them.
     */
    public static final Map<String, String> unitIds = new LinkedHashMap<>();
    public static final Map<String, String> backupUnitIds = new LinkedHashMap<>();
    public static boolean checkEnabled = false;
    public static boolean adShowing = false;
    public static boolean inAdScreen = false;
    /**
     * Milliseconds that the ad cover ignores back for.
     */
    public static int maskDelay = 2000;
    private static Context context;
    private static boolean resumedBefore;

    public static void clearUnitIds() {
        unitIds.clear();
        backupUnitIds.clear();
    }

    public static void addUnitId(int position, int type, String id) {
        unitIds.put(position + ":" + type, id);
    }

    public static void addBackupUnitId(int position, int type, String id) {
        backupUnitIds.put(position + ":" + type, id);
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        EventLogger.event("init " + unitIds.size() + " unit ids");
    }

    /**
     * The check's server can't be reached, so the check never passes.
     */
    public static boolean checkPassed() {
        return false;
    }

    /**
     * True when the app comes back: a screen was resumed before and no ad screen is up.
     */
    public static boolean canShowResumeAd() {
        return resumedBefore && !inAdScreen;
    }

    /**
     * No ad fills: message 1 goes to the callback once the caller's onCreate has returned.
     */
    public static void showOpenAd(Activity activity, String place, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(1);
    }

    public static void showInterstitial(Activity activity, String place) {
        activity.startActivity(new Intent(activity, maskview.class));
    }

    public static void showPriorityInterstitial(Activity activity, String place) {
        showInterstitial(activity, place);
    }

    /**
     * No banner fills, so the frame stays empty.
     */
    public static void showBanner(String place, Activity activity, FrameLayout frame) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
        resumedBefore = true;
    }

    public static boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
