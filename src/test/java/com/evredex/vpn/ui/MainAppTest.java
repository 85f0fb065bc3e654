/*
 * Checks app-level startup and the app-open ad shown when the process returns to the foreground.
 * The ad state is held in AdManager's static flags.
 */
package com.evredex.vpn.ui;

import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ads.sdk.core.api.AdManager;
import app.server.SelectedServer;

import static com.evredex.vpn.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Named in the order they run: the first needs a process in which no screen has resumed yet. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainAppTest {
    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();

    @Test
    public void a_appOpenAdOnReturnNotAtColdStart() {
        // Runs the androidx.startup initializers as a device launch would, before the first
        // screen.
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStarted(app));
        // Sending the only screen to the background and bringing it back counts as a return,
        // unlike the cold start above, which showed no ad.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.start().resume();
        assertEquals(OpResumeActivity.class.getName(), nextStarted(app));
        OpResumeActivity ad = Robolectric.buildActivity(OpResumeActivity.class).setup().get();
        // The ad screen finishes itself at once here and leaves inAdScreen false, so the tests
        // that follow start without a pending ad.
        assertTrue(ad.isFinishing());
        assertFalse(AdManager.inAdScreen);
    }

    @Test
    public void b_appStart() {
        assertEquals("", SelectedServer.config);
        assertTrue(AdManager.unitIds.isEmpty());
        // The process lifecycle already has observers before onCreate is called again here.
        assertTrue(((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount() > 0);
        // With the Play installer set, a second onCreate loads ten unit ids and ten backups.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        assertEquals(10, AdManager.unitIds.size());
        assertEquals(10, AdManager.backupUnitIds.size());
        assertEquals("ca-app-pub-0000000000000000/0000000001", AdManager.unitIds.get("0:3"));
    }

    @Test
    public void c_eachGuardStopsAppOpenAd() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // Each of the four flags alone keeps onStart from starting the ad screen, and each is
        // cleared before the next one is tried.
        AdManager.checkEnabled = true;
        app.onStart();
        AdManager.checkEnabled = false;
        MainApp.resumeShown = true;
        app.onStart();
        MainApp.resumeShown = false;
        AdManager.inAdScreen = true;
        app.onStart();
        AdManager.inAdScreen = false;
        AdManager.adShowing = true;
        app.onStart();
        AdManager.adShowing = false;
        assertNull(nextStarted(app));
        // With all flags clear, the same call starts OpResumeActivity, which shows that the
        // earlier nulls came from the flags.
        app.onStart();
        assertEquals(OpResumeActivity.class.getName(), nextStarted(app));
    }

    @Test
    public void d_isFromPlayStoreOnlyForPlayInstaller() {
        // Only the Play installer counts: no installer and another store's installer both give
        // false.
        PackageManager pm = app.getPackageManager();
        assertFalse(MainApp.isFromPlayStore(app));
        pm.setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertFalse(MainApp.isFromPlayStore(app));
        pm.setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(MainApp.isFromPlayStore(app));
    }
}
