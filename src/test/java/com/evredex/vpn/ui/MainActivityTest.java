/*
 * Drives the main screen through its real connect path under Robolectric. A tap starts LaunchVPN,
 * which starts OpenVPNService, whose engine thread dials a loopback ServerSocket the test opens,
 * and status and byte counts come back to the screen through the main looper. Other tests call
 * onStatusChanged and onSpeedUpdate directly to check texts, images, the timer, the rating panel
 * and navigation. The helpers text, background and nextStarted are shared with the other screen
 * tests in this package.
 */
package com.evredex.vpn.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.netlib.opsrc.core.ConnectionStatus;
import org.netlib.opsrc.core.LaunchVPN;
import org.netlib.opsrc.core.OpenVPNService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.util.core.AppUtils;
import app.server.SelectedServer;
import vpn.client.core.api.VpnManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Points every connect at loopback, where the tests listen on port 36888, instead of the
        // app's own hosts.
        MainActivity.setServerHosts(new String[]{"127.0.0.1"});
    }

    /** Ends any connection, so that no late status reaches the next test. */
    @After
    public void tearDown() {
        VpnManager.stopAll(app);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the view's background was created from, so images are
     * compared by resource rather than by pixels.
     */
    static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Pops the next started activity off the app's queue, so each call sees a later one. It gives
     * the class name, or the data string for an intent without a component such as a store link,
     * or null when nothing was started.
     */
    static String nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Idles the main looper until the engine's worker thread has made done true. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, about five seconds. The looper is idled each round so
        // that posts from the worker thread reach the views.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears services started during setup, so connect picks up only the one the tap starts.
        shadowOf(app).clearStartedServices();
        return main;
    }

    /** A tap on connect, then the host's part: runs LaunchVPN and the service that it starts. */
    private void connect(MainActivity main) {
        main.findViewById(R.id.mConnectButton).performClick();
        assertEquals("Connecting", text(main, R.id.mConnectStatus));
        // Robolectric does not run started activities or services by itself. The test therefore
        // builds LaunchVPN from the queued intent, then builds the service it queues and calls
        // startCommand with flags 0 and start id 1.
        Robolectric.buildActivity(LaunchVPN.class, shadowOf(app).getNextStartedActivity()).setup();
        Robolectric.buildService(OpenVPNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void status(MainActivity main, ConnectionStatus level) {
        // Calls the engine's status callback directly, with the level's name as the state, then
        // idles so that the posted UI update runs before the assertions.
        main.onStatusChanged(level.name(), "", 0, level, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectReachesConnectedAndOpensReport() throws Exception {
        // A listening socket with backlog 1 on loopback lets the engine's TCP connect succeed;
        // try-with-resources closes it when the test ends.
        try (ServerSocket server = new ServerSocket(36888, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = main();
            connect(main);
            assertEquals("36888", main.vpnProfile.mServerPort);
            assertEquals(Build.MODEL, main.vpnProfile.mName);
            // The allowed-apps list is turned into a disallowed list that contains the app's own
            // package, keeping the app itself out of the tunnel.
            assertTrue(main.vpnProfile.mAllowedAppsVpnAreDisallowed);
            assertTrue(main.vpnProfile.mAllowedAppsVpn.contains(app.getPackageName()));
            // The profile is written to the files dir under its UUID plus .vp.
            assertTrue(new File(app.getFilesDir(), main.vpnProfile.getUUID() + ".vp").exists());

            idleUntil(() -> "Connected".equals(text(main, R.id.mConnectStatus)));
            assertEquals(R.drawable.z_on_kg, background(main, R.id.mConnectButton));
            // The report is not opened the moment Connected shows; it comes after a delay that the
            // 300 ms idle below covers.
            assertNull(nextStarted(app));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(ReportActivity.class.getName(), nextStarted(app));
            // A connect the user started also stores rategid 1, the value
            // ratingPanelShowsOnceAndSubmitsHighRatings sets to make the panel show.
            assertEquals(1, app.getSharedPreferences("VPN", 0).getInt("rategid", 0));
            assertTrue(main.getConnectStartTime() > 0);
        }
    }

    @Test
    public void tapWhileConnectedDisconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(36888, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = main();
            connect(main);
            idleUntil(() -> "Connected".equals(text(main, R.id.mConnectStatus)));
            // A second tap while connected disconnects rather than connecting again.
            main.findViewById(R.id.mConnectButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Not Connected", text(main, R.id.mConnectStatus));
            assertEquals(R.drawable.z_off_kg, background(main, R.id.mConnectButton));
        }
    }

    @Test
    public void connectToClosedPortEndsNotConnected() throws Exception {
        // No socket is opened here, so the engine's connect to port 36888 fails and the screen
        // must fall back from Connecting.
        MainActivity main = main();
        connect(main);
        idleUntil(() -> "Not Connected".equals(text(main, R.id.mConnectStatus)));
        assertEquals(View.GONE, main.findViewById(R.id.mConloading).getVisibility());
    }

    @Test
    public void configWithoutRemoteLaunchesNothing() {
        MainActivity main = main();
        // The remote line is commented out, so the config carries no host and port and no activity
        // is started.
        main.startVpn("client\ndev tun\nproto tcp\n# remote %s %s\n");
        assertNull(nextStarted(app));
    }

    @Test
    public void engineStatusSetsTextsAndImages() {
        MainActivity main = main();
        // Every in-between engine level shows as Connecting, with the wait image and the spinner.
        for (ConnectionStatus level : new ConnectionStatus[]{ConnectionStatus.LEVEL_START, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT,
                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET}) {
            // Each level starts from NOTCONNECTED, because a repeated level changes nothing and
            // would leave the previous texts in place.
            status(main, ConnectionStatus.LEVEL_NOTCONNECTED);
            status(main, level);
            assertEquals("Connecting", text(main, R.id.mConnectStatus));
            assertEquals(R.drawable.z_wait_kg, background(main, R.id.mConnectButton));
            assertEquals(View.VISIBLE, main.findViewById(R.id.mConloading).getVisibility());
        }
        status(main, ConnectionStatus.LEVEL_CONNECTED);
        assertEquals("Connected", text(main, R.id.mConnectStatus));
        assertEquals(R.drawable.z_on_img, background(main, R.id.main_titleimg));
        status(main, ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("Not Connected", text(main, R.id.mConnectStatus));
        assertEquals(R.drawable.z_off_kg, background(main, R.id.mConnectButton));
        assertEquals(R.drawable.z_dis_img, background(main, R.id.main_titleimg));
        // A connect that the user did not start opens no report page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted(app));
    }

    @Test
    public void repeatedLevelsChangeNothingAndTrackOnce() {
        MainActivity main = main();
        status(main, ConnectionStatus.LEVEL_NOTCONNECTED);
        status(main, ConnectionStatus.LEVEL_CONNECTED);
        // Moving connectTime back 5000 ms makes it visible whether the second CONNECTED writes it
        // again.
        long connectTime = SelectedServer.getInstance().connectTime;
        SelectedServer.getInstance().connectTime = connectTime - 5000;
        status(main, ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(connectTime - 5000, SelectedServer.getInstance().connectTime);
        status(main, ConnectionStatus.LEVEL_NOTCONNECTED);
        status(main, ConnectionStatus.LEVEL_NOTCONNECTED);
        // Two NOTCONNECTED in a row log the main_failvp event under the Tracker tag only once.
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.equals("main_failvp")).count());
    }

    @Test
    public void engineBytesShowAsSpeed() throws Exception {
        try (ServerSocket server = new ServerSocket(36888, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity main = main();
            // Built before connecting, so the report screen is already running when byte counts
            // arrive.
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            connect(main);
            // Accepts the engine's connection and sends it 5000 zero bytes, which both screens
            // then show as download speed.
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write(new byte[5000]);
                idleUntil(() -> !"0".equals(text(main, R.id.mDownloadSpeed)) && !"0".equals(text(report, R.id.downloadText)));
                assertEquals("Kbps", text(main, R.id.mDownloadSpeed2));
                assertEquals("Kbps", text(report, R.id.downloadText2));
            }
        }
    }

    @Test
    public void speedThresholds() {
        MainActivity main = main();
        // 999 for download shows 0 Kbps and 1000 for upload shows 1 Kbps: the value is divided by
        // 1000 and the fraction dropped.
        main.onSpeedUpdate(999, 1000, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 Kbps 1 Kbps", text(main, R.id.mDownloadSpeed) + " " + text(main, R.id.mDownloadSpeed2) + " "
                + text(main, R.id.mUploadSpeed) + " " + text(main, R.id.mUploadSpeed2));
        // 1,000,000 still shows in Kbps as 1000, while 2,500,000 switches to Mbps and shows 2,
        // again truncated.
        main.onSpeedUpdate(1_000_000, 2_500_000, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1000 Kbps 2 Mbps", text(main, R.id.mDownloadSpeed) + " " + text(main, R.id.mDownloadSpeed2) + " "
                + text(main, R.id.mUploadSpeed) + " " + text(main, R.id.mUploadSpeed2));
    }

    @Test
    public void timerCountsWhileConnected() throws Exception {
        MainActivity main = main();
        // 3,725,000 ms is 1 h 2 min 5 s before now. While not connected, the timer still reads
        // 00:00:00.
        main.saveConnectStartTime(System.currentTimeMillis() - 3_725_000L);
        idleUntil(() -> text(main, R.id.mConnectTime).equals("00:00:00"));
        status(main, ConnectionStatus.LEVEL_CONNECTED);
        // Once connected, it counts from the saved start: 01:02:05, or 01:02:06 if a second passed
        // while polling.
        idleUntil(() -> text(main, R.id.mConnectTime).matches("01:02:0[56]"));
    }

    @Test
    public void ratingPanelShowsOnceAndSubmitsHighRatings() {
        // rategid 1 is the value a user-started connect stores; with it the panel shows on create.
        app.getSharedPreferences("VPN", 0).edit().putInt("rategid", 1).apply();
        MainActivity main = main();
        View panel = main.findViewById(R.id.main_rabg);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Tapping the third star fills the stars up to it and leaves the fourth empty.
        main.findViewById(R.id.mrate_star_3).performClick();
        assertEquals(R.drawable.rate_s1, shadowOf(((ImageView) main.findViewById(R.id.mrate_star_3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rate_s0, shadowOf(((ImageView) main.findViewById(R.id.mrate_star_4)).getDrawable()).getCreatedFromResId());
        // Three stars close the panel and start nothing.
        main.findViewById(R.id.main_submit).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(nextStarted(app));

        panel.setVisibility(View.VISIBLE);
        // Five stars open the app's page in the Play Store app.
        main.findViewById(R.id.mrate_star_5).performClick();
        main.findViewById(R.id.main_submit).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.evredex.vpn", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        panel.setVisibility(View.VISIBLE);
        main.findViewById(R.id.main_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // A new main screen keeps the panel hidden, so closing it once is final.
        assertEquals(View.GONE, main().findViewById(R.id.main_rabg).getVisibility());
    }

    @Test
    public void mainScreenShowsCountryAndOpensScreens() {
        SelectedServer.getInstance().country = "Norway";
        // Set before create so that onCreate clearing it can be seen.
        MainActivity.firstLaunch = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertFalse(MainActivity.firstLaunch);
        // The country is shown as a two-letter code together with its flag drawable.
        assertEquals("NO", text(main, R.id.country));
        assertEquals(R.drawable.no, background(main, R.id.icon));
        main.findViewById(R.id.setting).performClick();
        assertEquals(SysActivity.class.getName(), nextStarted(app));
        main.findViewById(R.id.mServerButton).performClick();
        assertEquals(ServerActivity.class.getName(), nextStarted(app));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Puts the default country back so that the shared instance does not carry Norway into
        // later tests.
        SelectedServer.getInstance().country = "United States";
    }

    @Test
    public void hostChoice() {
        MainActivity main = main();
        String[] hosts = {"127.0.0.2", "127.0.0.3"};
        // setServerHosts keeps its own copy: the later change to hosts[0] does not reach it, and
        // an empty array leaves the previous hosts in place.
        MainActivity.setServerHosts(hosts);
        MainActivity.setServerHosts(new String[0]);
        hosts[0] = "changed";
        assertArrayEquals(new String[]{"127.0.0.2", "127.0.0.3"}, MainActivity.serverHosts);
        assertTrue(main.pickServerHost().startsWith("127.0.0."));
        // useDefaultHost overrides the list and forces defaultServerHost. It is reset so that
        // later tests pick from the list again.
        AppUtils.useDefaultHost = true;
        assertEquals(MainActivity.defaultServerHost, main.pickServerHost());
        AppUtils.useDefaultHost = false;
    }

    @Test
    public void settingsScreenCloses() {
        SysActivity sys = Robolectric.buildActivity(SysActivity.class).setup().get();
        sys.findViewById(R.id.back).performClick();
        assertTrue(sys.isFinishing());
    }
}
