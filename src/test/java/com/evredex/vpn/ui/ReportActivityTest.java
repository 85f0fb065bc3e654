/*
 * Covers the report screen: it shows the selected country, takes live speeds from TrafficStatus
 * only while resumed, and navigates to the server list or back to main.
 */
package com.evredex.vpn.ui;

import android.app.Application;
import android.os.Looper;

import com.evredex.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.server.SelectedServer;
import vpn.core.status.traffic.TrafficStatus;

import static com.evredex.vpn.ui.MainActivityTest.background;
import static com.evredex.vpn.ui.MainActivityTest.nextStarted;
import static com.evredex.vpn.ui.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String speeds(ReportActivity report) {
        return text(report, R.id.downloadText) + " " + text(report, R.id.downloadText2) + " "
                + text(report, R.id.uploadText) + " " + text(report, R.id.uploadText2);
    }

    private static void traffic(long down, long up) {
        // Pushes counts into TrafficStatus, which passes them to the report screen; the idle runs
        // the posted text update.
        TrafficStatus.update(down, up, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportShowsCountryAndLiveSpeedsAndNavigates() {
        // The shared selection decides the code and flag shown, so it is set before the screen is
        // created.
        SelectedServer.getInstance().country = "France";
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        ReportActivity report = controller.get();
        assertEquals("FR", text(report, R.id.country));
        assertEquals(R.drawable.fr, background(report, R.id.icon));
        traffic(16_000, 0);
        assertEquals("16 Kbps 0 Kbps", speeds(report));
        // While paused, new counts leave the texts as they were; resume brings updates back.
        controller.pause();
        traffic(2_000_000, 0);
        assertEquals("16 Kbps 0 Kbps", speeds(report));
        controller.resume();
        report.findViewById(R.id.mServerButton).performClick();
        assertEquals(ServerActivity.class.getName(), nextStarted(app));
        // Back goes to the main screen and finishes the report.
        report.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(report.isFinishing());
    }

    @Test
    public void speedThresholds() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        traffic(999, 1000);
        // Same rules as the main screen: the value is divided by 1000 and truncated, and 1,000,000
        // still shows in Kbps.
        assertEquals("0 Kbps 1 Kbps", speeds(report));
        traffic(1_000_000, 2_500_000);
        assertEquals("1000 Kbps 2 Mbps", speeds(report));
    }
}
