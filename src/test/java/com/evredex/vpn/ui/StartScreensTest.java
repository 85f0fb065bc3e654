/*
 * Covers the first-run path: the launcher chooses the protocol or welcome-back screen by a saved
 * flag, and either screen leads to the main screen through an interstitial cover.
 */
package com.evredex.vpn.ui;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evredex.vpn.R;
import com.obtavo.maxad.lib.maskview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.evredex.vpn.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void launch() {
        // Launches with the manifest's launcher intent, as the home screen would.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    @Test
    public void launcherOpensProtocolUntilAcceptedThenWelcomeBack() {
        launch();
        assertEquals(ProtocolActivity.class.getName(), nextStarted(app));
        // VPN is the preferences file that SplashActivity opens under the app_name string.
        app.getSharedPreferences("VPN", 0).edit().putBoolean("protocol", true).apply();
        launch();
        assertEquals(ResumeActivity.class.getName(), nextStarted(app));
    }

    @Test
    public void protocolAcceptSavesFlagAndOpensMainWithInterstitial() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView text = protocol.findViewById(R.id.protocolText);
        // The protocol text carries link spans, and the LinkMovementMethod makes them tappable.
        assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // Back is ignored, so the terms can only be accepted or closed.
        protocol.onBackPressed();
        assertFalse(protocol.isFinishing());
        protocol.findViewById(R.id.accept).performClick();
        assertTrue(app.getSharedPreferences("VPN", 0).getBoolean("protocol", false));
        assertEquals(maskview.class.getName(), nextStarted(app));
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void protocolCloseSavesNothing() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // The close button leaves without writing any key, so the next launch shows the protocol
        // screen again.
        protocol.findViewById(R.id.xbtn).performClick();
        assertTrue(protocol.isFinishing());
        assertNull(nextStarted(app));
        // Uses contains rather than getBoolean, so even a stored false would fail the test.
        assertFalse(app.getSharedPreferences("VPN", 0).contains("protocol"));
    }

    @Test
    public void welcomeBackShowsAfterTwoSecondsAndEnters() {
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class).setup().get();
        View panel = resume.findViewById(R.id.wlbk_bg);
        // The panel stays invisible until the 2000 ms mark: at 1950 ms it is still hidden, and 50
        // ms more shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1950));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back is ignored here too; only the enter button moves on.
        resume.onBackPressed();
        assertFalse(resume.isFinishing());
        resume.findViewById(R.id.enterapp).performClick();
        assertEquals(maskview.class.getName(), nextStarted(app));
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(resume.isFinishing());
    }
}
