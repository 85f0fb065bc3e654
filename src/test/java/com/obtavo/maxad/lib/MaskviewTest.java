/*
 * Times the interstitial cover that AdManager.showInterstitial starts. Back is ignored until
 * maskDelay has passed, and the cover closes itself shortly after.
 */
package com.obtavo.maxad.lib;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.evredex.vpn.ui.ServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ads.sdk.core.api.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaskviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Showing the screen moves the clock a few milliseconds, so each check keeps a margin of 50. */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An interstitial from a screen: the ad SDK starts the cover, which the host then creates. */
    private maskview cover() {
        // A resumed ServerActivity serves as the screen the ad is shown from.
        ServerActivity screen = Robolectric.buildActivity(ServerActivity.class).setup().get();
        AdManager.showInterstitial(screen, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(maskview.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(maskview.class, intent).setup().get();
    }

    private static void back(maskview cover) {
        // Sends a back key-down straight to the cover's onKeyDown, the way a key press reaches it.
        cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backIgnoredUntilMaskDelay() {
        maskview cover = cover();
        // At 50 ms short of maskDelay, back does nothing; 50 ms later, back closes the cover.
        idleFor(AdManager.maskDelay - 50);
        back(cover);
        assertFalse(cover.isFinishing());
        idleFor(50);
        back(cover);
        assertTrue(cover.isFinishing());
    }

    @Test
    public void closesItselfAfterMaskDelay() {
        maskview cover = cover();
        // The cover is still open 50 ms past maskDelay and closed within 100 ms more, so the
        // self-close comes a little after the delay rather than exactly at it.
        idleFor(AdManager.maskDelay + 50);
        assertFalse(cover.isFinishing());
        idleFor(100);
        assertTrue(cover.isFinishing());
    }
}
