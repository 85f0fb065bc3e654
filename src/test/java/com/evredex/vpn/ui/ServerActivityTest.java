/*
 * Checks the server list screen: six fixed countries, with the selected one drawn with the
 * highlighted row and button images. It also checks how a tap or back leads to the main screen
 * through an interstitial cover.
 */
package com.evredex.vpn.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evredex.vpn.R;
import com.obtavo.maxad.lib.maskview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.server.SelectedServer;

import static com.evredex.vpn.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Taps change the shared country, so it is put back to the first row for the next test.
        SelectedServer.getInstance().country = "United States";
    }

    private static int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The rows' country names, the selected one in brackets. */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // All six countries are expected as children, so every row must be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.country)).getText().toString();
            // A row counts as selected by its node_bg1 background. The assert ties the select
            // button image to the same state, so a half-updated row fails.
            boolean selected = background(row, R.id.layout) == R.drawable.node_bg1;
            assertEquals(selected ? R.drawable.node_btn1 : R.drawable.node_btn0, background(row, R.id.select));
            rows.append(selected ? "[" + name + "]" : name).append(',');
        }
        return rows.toString();
    }

    @Test
    public void listShowsSixCountriesAndTapSelects() {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        RecyclerView list = servers.findViewById(R.id.recyclerView);
        // At first the default country, the list's first row, is the selected one.
        assertEquals("[United States],United Kingdom,Spain,Norway,France,Australia,", rows(list));
        int[] flags = {R.drawable.us, R.drawable.uk, R.drawable.es, R.drawable.no, R.drawable.fr, R.drawable.au};
        for (int i = 0; i < flags.length; i++) {
            assertEquals(flags[i], background(list.getChildAt(i), R.id.icon));
        }
        // Tapping the fourth row selects Norway and moves the highlight at once, before any posted
        // work runs.
        list.getChildAt(3).findViewById(R.id.layout).performClick();
        assertEquals("Norway", SelectedServer.getInstance().country);
        assertEquals("United States,United Kingdom,Spain,[Norway],France,Australia,", rows(list));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("United States,United Kingdom,Spain,[Norway],France,Australia,", rows(list));
        // The interstitial cover is started first and MainActivity right after it, then the list
        // finishes.
        assertEquals(maskview.class.getName(), nextStarted(app));
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(servers.isFinishing());
    }

    @Test
    public void tapWithoutNetworkStaysOnList() {
        // With no active network, the tap still records the choice, but neither the cover nor the
        // main screen is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        RecyclerView list = servers.findViewById(R.id.recyclerView);
        list.getChildAt(2).findViewById(R.id.layout).performClick();
        assertEquals("Spain", SelectedServer.getInstance().country);
        assertNull(nextStarted(app));
        assertFalse(servers.isFinishing());
    }

    @Test
    public void backButtonAndKeyGoToMainWithInterstitial() {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // The back button and the back key take the same path. A fresh screen is built for the
        // second check, because the first is already finishing.
        servers.findViewById(R.id.back).performClick();
        assertEquals(maskview.class.getName(), nextStarted(app));
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(servers.isFinishing());
        servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        servers.onBackPressed();
        assertEquals(maskview.class.getName(), nextStarted(app));
        assertEquals(MainActivity.class.getName(), nextStarted(app));
        assertTrue(servers.isFinishing());
    }
}
