/*
 * Main screen of a VPN client: it turns the connect button into starting or stopping an
 * OpenVPN-style profile and mirrors the service's status broadcasts in a three-state UI. A tap
 * builds a profile from the selected server's config template, saves it under the device model
 * name and hands its UUID to a launcher activity; status callbacks then move the screen between
 * waiting, on and off. While the activity is resumed it listens for broadcasts, binds the VPN
 * service and runs a one-second timer that redraws the elapsed connection time. A shared
 * preference counter makes the rating panel appear only on the resume after the first connection
 * that the user started.
 */
package com.evredex.vpn.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.server.SelectedServer;

import app.common.util.core.AppUtils;
import app.common.util.core.Tracker;

import com.evredex.vpn.R;

import vpn.client.core.api.Broadcasts;
import vpn.client.core.api.VpnManager;
import vpn.client.core.api.VpnServiceApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.netlib.opsrc.core.ConfigParser;
import org.netlib.opsrc.core.ConnectionStatus;
import org.netlib.opsrc.core.LaunchVPN;
import org.netlib.opsrc.core.OpenVPNService;
import org.netlib.opsrc.core.VpnProfile;

/**
 * The activity is itself the speed and status listener: onResume registers it and onPause
 * unregisters it, so callbacks only arrive while the screen is in the foreground.
 */
public class MainActivity extends AppCompatActivity implements Broadcasts.SpeedListener, Broadcasts.StatusListener {
    /**
     * Screen state, changed only by onConnectButtonClick and updateConnectionState; the timer
     * shows elapsed time only while it is CONNECT_ON.
     */
    public ConnectState connectState = ConnectState.CONNECT_OFF;

    public enum ConnectState {
        CONNECT_WAIT,
        CONNECT_OFF,
        CONNECT_ON
    }

    /**
     * Set only when the user taps connect, and cleared on the first LEVEL_CONNECTED after that, so
     * the report screen opens once per connect the user started and not for connections the
     * service reports on its own.
     */
    public boolean reportPending = false;
    /**
     * Static, so it outlives this activity instance and the ad banner is shown only on the first
     * resume in each process.
     */
    public static boolean firstLaunch = true;

    public VpnManager profileManager;
	/**
	 * Replaced on every startVpn and stopVpn by the profile stored under the device model name.
	 */
	public VpnProfile vpnProfile;
	public ConfigParser configParser;
    /**
     * Tracks whether bindService was called, so that onResume binds once and onPause unbinds only
     * what was bound.
     */
    public boolean serviceBound = false;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; stopVpn skips its
     * service calls while it is null.
     */
    public VpnServiceApi vpnService;

    /**
     * Created in onResume and cancelled in onPause, so at most one timer ticks at a time.
     */
    public Timer uptimeTimer = null;
    /**
     * Star count from 0 to 5, where 0 means nothing has been picked yet; the submit button
     * compares it with 3.
     */
    public int rating = 0;

    /**
     * Static pool shared by all instances; pickServerHost draws a random entry from it, and
     * setServerHosts never makes it empty.
     */
    public static String[] serverHosts = {"203.0.113.10"};
    public static String   defaultServerHost = "203.0.113.10";
    /**
     * Holds the service interface received from the binding that onResume starts.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Turns the raw binder into the typed interface that stopVpn uses to stop the
            // connection.
            vpnService = VpnServiceApi.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpnService = null;
        }
    };
    
    private void openSettings(View v) {
        startActivity(new Intent(this, SysActivity.class));
    }

    private void openServers(View v) {
        startActivity(new Intent(this, ServerActivity.class));
    }

    /**
     * Starts when the screen is off and stops in both other states, so a tap while still
     * connecting cancels the attempt.
     */
    private void onConnectButtonClick(View v) {
        // The stop branch leaves connectState as it is; the screen only goes back to off when the
        // service reports LEVEL_NOTCONNECTED to updateConnectionState.
        switch (connectState) {
            case CONNECT_OFF:
                // Set before startVpn so that the LEVEL_CONNECTED this attempt produces opens the
                // report screen.
                reportPending = true;
                startVpn(SelectedServer.configTemplate);
                Tracker.track("main_starvp");
                findViewById(R.id.mConloading).setVisibility(View.VISIBLE);
                // Goes to waiting at once, before any status arrives, so a second tap at this
                // point takes the stop branch.
                connectState = ConnectState.CONNECT_WAIT;
                ((TextView)findViewById(R.id.mConnectStatus)).setText("Connecting");
                findViewById(R.id.mConnectButton).setBackgroundResource(R.drawable.z_wait_kg);
                findViewById(R.id.main_titleimg).setBackgroundResource(R.drawable.z_dis_img);
                break;

            case CONNECT_ON:
            case CONNECT_WAIT:
                stopVpn();
                Tracker.track("main_stopvp");
                break;
        }
    }

    /**
     * Maps a service status level onto the three screen states and redraws the button, label and
     * images only when the state really changes, so repeated identical statuses cost nothing. Any
     * other level, such as an auth failure, leaves the screen as it is. Every exception is
     * swallowed, which includes view lookups after the layout is gone.
     */
    private void updateConnectionState(ConnectionStatus level) {
        try {
            // Only the first LEVEL_CONNECTED after some other state records the connect time and
            // can open the report, because the guard skips repeats while already on.
            if (level == ConnectionStatus.LEVEL_CONNECTED && connectState != ConnectState.CONNECT_ON) {
                findViewById(R.id.mConloading).setVisibility(View.GONE);
                connectState = ConnectState.CONNECT_ON;
                SelectedServer.getInstance().connectTime = System.currentTimeMillis();
                ((TextView)findViewById(R.id.mConnectStatus)).setText("Connected");
                findViewById(R.id.mConnectButton).setBackgroundResource(R.drawable.z_on_kg);
                findViewById(R.id.main_titleimg).setBackgroundResource(R.drawable.z_on_img);
                if(reportPending) {
                    // Cleared before the delayed post so that a second connected status coming in
                    // within the 300 ms cannot queue another report.
                    reportPending = false;

                    //show report page 0.3S later
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The rating counter moves 0 to 1 here, on the first reported
                            // connection; onResume then moves it 1 to 2 and shows the rating
                            // panel, so the panel appears once per install.
                            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                            if(prefs.getInt("rategid", 0) == 0) {
                                prefs.edit().putInt("rategid", 1).apply();
                            }
                            // This is the only place VConTime is written, so the elapsed-time
                            // display counts from the connection the user started and the report
                            // was shown for.
                            saveConnectStartTime(new Date().getTime());
                            Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                            startActivity(intent);
                            AppUtils.logEvent(MainActivity.this, "reportsuc");
                            Tracker.track("main_sucvp");
                        }
                    }, 300);
                }
            }
            else if (level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT 
                || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
                // The four connecting-type levels share one waiting state; the guard keeps the
                // button from being redrawn on every intermediate status.
                if(connectState != ConnectState.CONNECT_WAIT) {
                    findViewById(R.id.mConloading).setVisibility(View.VISIBLE);
                    connectState = ConnectState.CONNECT_WAIT;
                    ((TextView)findViewById(R.id.mConnectStatus)).setText("Connecting");
                    findViewById(R.id.mConnectButton).setBackgroundResource(R.drawable.z_wait_kg);
                    findViewById(R.id.main_titleimg).setBackgroundResource(R.drawable.z_dis_img);
                }
            }
            else if (level == ConnectionStatus.LEVEL_NOTCONNECTED && connectState != ConnectState.CONNECT_OFF) {
                findViewById(R.id.mConloading).setVisibility(View.GONE);
                connectState = ConnectState.CONNECT_OFF;
                ((TextView)findViewById(R.id.mConnectStatus)).setText("Not Connected");
                findViewById(R.id.mConnectButton).setBackgroundResource(R.drawable.z_off_kg);
                findViewById(R.id.main_titleimg).setBackgroundResource(R.drawable.z_dis_img);
                Tracker.track("main_failvp");
            }
        } catch(Throwable e) { }
    }

    /**
     * An empty array is ignored, so serverHosts always keeps at least one entry and pickServerHost
     * can always index it. The array is cloned, so later changes to the caller's array do not
     * reach the pool.
     */
    public static void setServerHosts(String[] hosts) {
        if(hosts.length > 0) {
            serverHosts = hosts.clone();
        }
    }

    /**
     * Wires every click handler, then initialises the shared utilities; binding, receivers and the
     * timer wait for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        findViewById(R.id.setting).setOnClickListener(v -> {
            MainActivity.this.openSettings(v);
        });

        findViewById(R.id.mServerButton).setOnClickListener(v -> {
            MainActivity.this.openServers(v);
        });

        findViewById(R.id.mConnectButton).setOnClickListener(v -> {
            MainActivity.this.onConnectButtonClick(v);
        });

        // An empty handler still makes the panel background clickable, so taps on it are used up
        // and do not reach the views underneath.
        findViewById(R.id.main_rabg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.main_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_rabg).setVisibility(View.GONE);
            }
        });

        // The five star handlers differ only in the count they pass; each is wrapped so that a
        // failure in drawing the stars cannot crash the tap.
        findViewById(R.id.mrate_star_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setRatingFor(MainActivity.this, 1);
                } catch(Throwable e) {}
            }
        });

        findViewById(R.id.mrate_star_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setRatingFor(MainActivity.this, 2);
                } catch(Throwable e) {}
            }
        });

        findViewById(R.id.mrate_star_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setRatingFor(MainActivity.this, 3);
                } catch(Throwable e) {}
            }
        });

        findViewById(R.id.mrate_star_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setRatingFor(MainActivity.this, 4);
                } catch(Throwable e) {}
            }
        });

        findViewById(R.id.mrate_star_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setRatingFor(MainActivity.this, 5);
                } catch(Throwable e) {}
            }
        });

        // A rating above 3, so 4 or 5, opens the store page for this package; 0 to 3 just closes
        // the panel.
        findViewById(R.id.main_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getRating(MainActivity.this) > 3) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Pins the intent to the Play Store app; if that app is missing,
                        // startActivity throws, the exception is printed and the panel still
                        // closes below.
                        goToMarket.setPackage("com.android.vending");
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                findViewById(R.id.main_rabg).setVisibility(View.GONE);
            }
        });

        AppUtils.initialize(this);
        Tracker.track("v_ma");
    }

    /**
     * Redraws the star row with the first nr stars filled. A repeat of the current count returns
     * early. A value outside 1 to 5 is stored in rating but changes no images.
     */
    public final void showRating(int nr) {
        if(nr == rating) {
            return;
        }

        rating = nr;
        if(nr == 1) {
            ((ImageView) findViewById(R.id.mrate_star_1)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_2)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_3)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_4)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_5)).setImageDrawable(getDrawable(R.drawable.rate_s0));
        }
        else if(nr == 2) {
            ((ImageView) findViewById(R.id.mrate_star_1)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_2)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_3)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_4)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_5)).setImageDrawable(getDrawable(R.drawable.rate_s0));
        }
        else if(nr == 3) {
            ((ImageView) findViewById(R.id.mrate_star_1)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_2)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_3)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_4)).setImageDrawable(getDrawable(R.drawable.rate_s0));
            ((ImageView) findViewById(R.id.mrate_star_5)).setImageDrawable(getDrawable(R.drawable.rate_s0));
        }
        else if(nr == 4) {
            ((ImageView) findViewById(R.id.mrate_star_1)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_2)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_3)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_4)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_5)).setImageDrawable(getDrawable(R.drawable.rate_s0));
        }
        else if(nr == 5) {
            ((ImageView) findViewById(R.id.mrate_star_1)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_2)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_3)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_4)).setImageDrawable(getDrawable(R.drawable.rate_s1));
            ((ImageView) findViewById(R.id.mrate_star_5)).setImageDrawable(getDrawable(R.drawable.rate_s1));
        }
    }

    /**
     * Picks a host uniformly at random from serverHosts, unless AppUtils.useDefaultHost forces
     * defaultServerHost.
     */
    public final String pickServerHost() {
        // Math.random() is in [0, 1), so the index is in [0, length); with 3 hosts and 0.7, it is
        // (int) 2.1 = 2.
        int index = (int)(serverHosts.length * Math.random());
        String host = serverHosts[index];
        // The random index is computed and read before the override, so the pool is never empty
        // when this runs.
        if(AppUtils.useDefaultHost) host = defaultServerHost;
        return host;
    }

    /**
     * Undoes everything onResume set up, so no callbacks, binding or timer ticks reach a screen
     * that is not visible.
     */
    @Override
	public void onPause() {
        super.onPause();
        
		AppUtils.pauseApp(this);
        Broadcasts.unregisterReceiver(this);
        Broadcasts.unregisterListeners(this);
        
        try {
            // Guarded because unbinding a connection that was never bound throws; the flag is
            // reset so that the next onResume binds again.
            if(serviceBound)
            {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) { }

        // Cancelling stops the ticks; nulling lets onResume tell that it must create a new Timer,
        // since a cancelled Timer cannot be scheduled again.
        if(uptimeTimer != null){
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
	}

	/**
	 * Re-registers listeners, rebinds the service, restarts the clock and runs the one-time ad and
	 * rating checks each time the screen comes back.
	 */
	@Override
    public void onResume() {
        super.onResume();

		AppUtils.resumeApp(this);
        
        try {
            Broadcasts.registerReceiver(this);
            Broadcasts.registerListeners(this);
            // BIND_AUTO_CREATE creates the service if it is not running; the flag is set right
            // after the call, before onServiceConnected fires.
            if(!serviceBound) // try to start service
            {
                Intent serviceIntent = new Intent(this, OpenVPNService.class);
                serviceIntent.setAction("org.netlib.opsrc.START_SERVICE");
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
        } catch (Throwable e) {}

        // The task starts at once and then runs every 1000 ms on the Timer's own thread, which is
        // why updateConnectTimeText moves its work onto the UI thread.
        if(uptimeTimer == null) {
            uptimeTimer = new Timer();

            TimerTask updateTimeTask = new TimerTask() {
                @Override
                public void run() {
                    updateConnectTimer(MainActivity.this);
                }
            };

            uptimeTimer.schedule(updateTimeTask, 0, 1000);
        }
        if(firstLaunch){
            firstLaunch = false;
            showAd();
        }

        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Shows the rating panel only when the counter is 1, meaning one reported connection and
        // no panel yet, then moves it to 2 so that it never shows again.
        if(prefs.getInt("rategid", 0) == 1) {
            prefs.edit().putInt("rategid", 2).apply();
            findViewById(R.id.main_rabg).setVisibility(View.VISIBLE);
        }
        // Refreshed on every resume so that a server picked in ServerActivity shows when the user
        // comes back.
        updateCountryFlag();
        
        MainApp.resumeShown = false;
	}

    /**
     * Static forwarders used by the anonymous listeners and the timer task to reach this instance.
     */
    public static int getRating(MainActivity ma) {
        return ma.rating;
    }

    public static void setRatingFor(MainActivity ma, int nr) {
        ma.showRating(nr);
    }

    public static void updateConnectTimer(MainActivity ma) {
        ma.updateConnectTimeText();
    }

    public static ConnectState getConnectState(MainActivity ma) {
        return ma.connectState;
    }
    
    /**
     * Empty override: the back button does nothing on this screen and the activity is not finished
     * by it.
     */
    @Override
    public void onBackPressed() {
        return;
    }
    
    /**
     * Posts to the UI thread since broadcasts may arrive on another thread. Each rate is shown as
     * a whole number with a unit label: below 1000 shows 0 Kbps; from 1000 through 1000000 it
     * shows the value divided by 1000 in Kbps; above that, the value divided by 1000000 in Mbps.
     * So 999 gives 0 Kbps, 1000000 gives 1000 Kbps and 2500000 gives 2 Mbps. The total arguments
     * are not used.
     */
    @Override
    public void onSpeedUpdate(long download, long upload, long totalDownload, long totalUpload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //update speed text
                if(download < 1000) {
                    ((TextView)findViewById(R.id.mDownloadSpeed)).setText("0");
                    ((TextView)findViewById(R.id.mDownloadSpeed2)).setText("Kbps");
                }
                else if(download >= 1000 && download <= 1000000) {
                    ((TextView)findViewById(R.id.mDownloadSpeed)).setText("" + (download / 1000));
                    ((TextView)findViewById(R.id.mDownloadSpeed2)).setText("Kbps");
                }
                else {
                    ((TextView)findViewById(R.id.mDownloadSpeed)).setText("" + (download / 1000000));
                    ((TextView)findViewById(R.id.mDownloadSpeed2)).setText("Mbps");
                }

                // Same bands as download, applied to the upload rate.
                if(upload < 1000) {
                    ((TextView)findViewById(R.id.mUploadSpeed)).setText("0");
                    ((TextView)findViewById(R.id.mUploadSpeed2)).setText("Kbps");
                }
                else if(upload >= 1000 && upload <= 1000000) {
                    ((TextView)findViewById(R.id.mUploadSpeed)).setText("" + (upload / 1000));
                    ((TextView)findViewById(R.id.mUploadSpeed2)).setText("Kbps");
                }
                else {
                    ((TextView)findViewById(R.id.mUploadSpeed)).setText("" + (upload / 1000000));
                    ((TextView)findViewById(R.id.mUploadSpeed2)).setText("Mbps");
                }

            }
        });
    }

    @Override
    public void onLogMessage(String s) {}

    /**
     * Only the level is used; the state, message, id and intent are ignored. The update runs on
     * the UI thread because it touches views.
     */
    @Override
    public void onStatusChanged(final String state,final String message, final int messageId, final ConnectionStatus level,final Intent intent) {
        runOnUiThread(() -> updateConnectionState(level));
    }

    /**
     * Reads the start time that the report runnable saved; if nothing was ever saved it returns 0,
     * in which case the timer would count from the epoch.
     */
    public long getConnectStartTime() {
        SharedPreferences spref = getSharedPreferences("VVall_info_data", MODE_PRIVATE);
        return spref.getLong("VConTime", 0l);
    }

    /**
     * Sets the flag and two-letter code for six country names; any other name leaves the previous
     * icon and text in place. Switching on a String throws NullPointerException if country is
     * null, so the field must be set before this runs.
     */
    public void updateCountryFlag() {
        switch (SelectedServer.getInstance().country) {
            case "Norway":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.no);
                ((TextView)findViewById(R.id.country)).setText("NO");
                break;
            case "Australia":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.au);
                ((TextView)findViewById(R.id.country)).setText("AU");
                break;
            case "Spain":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.es);
                ((TextView)findViewById(R.id.country)).setText("ES");
                break;
            case "France":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.fr);
                ((TextView)findViewById(R.id.country)).setText("FR");
                break;
            case "United States":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.us);
                ((TextView)findViewById(R.id.country)).setText("US");
                break;
            case "United Kingdom":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.uk);
                ((TextView)findViewById(R.id.country)).setText("UK");
                break;
        }
    }

    /**
     * Uses commit, not apply, so the value is written before the report screen opens, and the
     * timer reads it back through getConnectStartTime.
     */
    public void saveConnectStartTime(long startTime) {
        SharedPreferences spref = getSharedPreferences("VVall_info_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putLong("VConTime", startTime);
        editor.commit();
    }

    /**
     * Called from onResume only while firstLaunch is true.
     */
    public final void showAd() {
        AppUtils.showAdBanner("main", this, findViewById(R.id.main_adbg));
    }

    /**
     * Builds a profile from configTemplate and launches it. The template gets the chosen host and
     * the fixed string as its two format arguments. The text is parsed with ConfigParser, and the
     * resulting profile gets an app list, is named after the device model, saved, fetched back by
     * that name and passed by UUID to LaunchVPN. Any exception in these steps is swallowed, so a
     * failure shows only as the screen staying in waiting.
     */
    public void startVpn(String configTemplate) {
        final String hostip = pickServerHost();
        // The template must take two string arguments, host first; extra or missing specifiers
        // throw and end up in the outer catch.
        final String config = String.format(configTemplate, hostip, "36888");
        try {
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream(config.getBytes(Charset.forName("UTF-8")));
            } catch (Exception e) {
            }

            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
            } catch (Exception e) {
            }

            // A new parser each time, so no settings carry over from an earlier start.
            configParser = new ConfigParser();
            try {
                configParser.parseConfig(br);
            } catch (Exception e) {
            }

            // From here on the profile comes only from the parsed template plus the settings
            // below.
            vpnProfile = configParser.convertProfile();
            // The flag is set before the list is filled; the list, this app's own package
            // included, is stored in the profile that is saved below.
            vpnProfile.mAllowedAppsVpnAreDisallowed = true;

            try {
				vpnProfile.mAllowedAppsVpn.add("com.android.game");
				vpnProfile.mAllowedAppsVpn.add("com.android.vending");
				vpnProfile.mAllowedAppsVpn.add("com.google.android.gms");
                vpnProfile.mAllowedAppsVpn.add("com.utorrent.client");
				vpnProfile.mAllowedAppsVpn.add("com.torrent.client");
				vpnProfile.mAllowedAppsVpn.add("com.tor.client");
				vpnProfile.mAllowedAppsVpn.add("com.insta.client");
				vpnProfile.mAllowedAppsVpn.add("com.get.client");
                // email app
                vpnProfile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail"); //yahoo mail
                vpnProfile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail.lite");
                vpnProfile.mAllowedAppsVpn.add("com.samsung.android.email.provider");  //samsung mail
                vpnProfile.mAllowedAppsVpn.add("com.my.mail");  //my mail
                vpnProfile.mAllowedAppsVpn.add("com.tencent.androidqqmail");  // QQ mail
                vpnProfile.mAllowedAppsVpn.add("com.netease.mail");
                vpnProfile.mAllowedAppsVpn.add("com.netease.mobimail");
                vpnProfile.mAllowedAppsVpn.add("com.corp21cn.mail189");  //189mail
                vpnProfile.mAllowedAppsVpn.add("com.alibaba.cloudmail");  // ali mail
                vpnProfile.mAllowedAppsVpn.add("com.apkpure.aegon");
                vpnProfile.mAllowedAppsVpn.add("park.outlook.sign.in.client");  // outlook
                vpnProfile.mAllowedAppsVpn.add("com.mail.emails");  // mail
                vpnProfile.mAllowedAppsVpn.add("com.syntomo.email");  // mail
                vpnProfile.mAllowedAppsVpn.add("eu.faircode.email");  // mail
                vpnProfile.mAllowedAppsVpn.add("com.criptext.mail");  // mail
                vpnProfile.mAllowedAppsVpn.add("ch.protonmail.android"); // proton mail
                vpnProfile.mAllowedAppsVpn.add("com.pingapp.app");
                vpnProfile.mAllowedAppsVpn.add("me.bluemail.mail"); //blue mail
                vpnProfile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient");
                vpnProfile.mAllowedAppsVpn.add("com.cleanmail.hotmail");
                vpnProfile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient.pro");
                vpnProfile.mAllowedAppsVpn.add("io.cleanfox.android");
                vpnProfile.mAllowedAppsVpn.add("com.fsck.k9"); // k9mail
                //download and upload app
                vpnProfile.mAllowedAppsVpn.add("com.ap.transmission.btc");
                vpnProfile.mAllowedAppsVpn.add("com.halle.torrentdownloader");
                vpnProfile.mAllowedAppsVpn.add("com.samp.money.carinsurance");
                vpnProfile.mAllowedAppsVpn.add("com.bittorrent.client");
                vpnProfile.mAllowedAppsVpn.add("com.better.app.torrent");
                vpnProfile.mAllowedAppsVpn.add("cn.cj.pe");
                vpnProfile.mAllowedAppsVpn.add("com.asiainfo.android");
                vpnProfile.mAllowedAppsVpn.add("com.sina.mail.free");
                vpnProfile.mAllowedAppsVpn.add("com.sohu.mail.client.cordova");
                vpnProfile.mAllowedAppsVpn.add("com.mobile.wmail");
                vpnProfile.mAllowedAppsVpn.add("com.smartisan.email");
                vpnProfile.mAllowedAppsVpn.add("com.kingsoft.email");
                vpnProfile.mAllowedAppsVpn.add("com.xunlei.filemail");
                vpnProfile.mAllowedAppsVpn.add("cn.mailchat.campus");
                vpnProfile.mAllowedAppsVpn.add("com.ninefolders.hd3");
                vpnProfile.mAllowedAppsVpn.add("com.cloudmagic.mail");
                vpnProfile.mAllowedAppsVpn.add("com.readdle.spark");
                vpnProfile.mAllowedAppsVpn.add("com.trtf.blue");
                vpnProfile.mAllowedAppsVpn.add("idm.internet.download.manager.plus");
                vpnProfile.mAllowedAppsVpn.add("com.delphicoder.flud");
                vpnProfile.mAllowedAppsVpn.add("com.xiajbsou.magnet.torrentsearchdownloadplay");
                vpnProfile.mAllowedAppsVpn.add("com.akingi.torrent");
                vpnProfile.mAllowedAppsVpn.add("com.dv.adm");
                vpnProfile.mAllowedAppsVpn.add("de.tutao.tutanota");
                vpnProfile.mAllowedAppsVpn.add("com.yomail.app");
                vpnProfile.mAllowedAppsVpn.add("com.xunlei.downloadprovider");
                vpnProfile.mAllowedAppsVpn.add("com.easilydo.mail");
                vpnProfile.mAllowedAppsVpn.add("org.kman.AquaMail");
                vpnProfile.mAllowedAppsVpn.add("com.modianxiazai");
                vpnProfile.mAllowedAppsVpn.add("com.flash.download");
                vpnProfile.mAllowedAppsVpn.add("co.we.torrent");
                vpnProfile.mAllowedAppsVpn.add("com.vuze.torrent.downloader");
                vpnProfile.mAllowedAppsVpn.add("cn.sddman.downloadllsts");
                vpnProfile.mAllowedAppsVpn.add("cn.babayu.hotvideo");
                vpnProfile.mAllowedAppsVpn.add("com.bt.star");
                vpnProfile.mAllowedAppsVpn.add("com.android.email");
                vpnProfile.mAllowedAppsVpn.add("com.google.android.gm");
                vpnProfile.mAllowedAppsVpn.add("com.google.android.gm.lite");
                vpnProfile.mAllowedAppsVpn.add("com.microsoft.office.outlook");
                vpnProfile.mAllowedAppsVpn.add("com.checketry.downloadmanager");
                vpnProfile.mAllowedAppsVpn.add("com.frostwire.android");
                vpnProfile.mAllowedAppsVpn.add("org.proninyaroslav.libretorrent");
                vpnProfile.mAllowedAppsVpn.add("intelligems.torrdroid");
                vpnProfile.mAllowedAppsVpn.add("org.transdroid.lite");
                vpnProfile.mAllowedAppsVpn.add("thu.tagsoft.ttorrent.lite");
                // add vpn app
                vpnProfile.mAllowedAppsVpn.add(this.getPackageName());
                // The device model is the profile's name; getProfile here and in stopVpn finds it
                // by that same name, so the two must stay equal.
                vpnProfile.mName = android.os.Build.MODEL;
            } catch(Exception e) {}

                profileManager = VpnManager.getInstance(this);
                // The profile is added, this activity is set as listener, and the profile is
                // persisted before it is looked up again, so the lookup by name returns the saved
                // copy.
                profileManager.addProfile(vpnProfile);
                profileManager.setListener(this);
                VpnManager.saveProfile(this, vpnProfile);
                // The UUID of this fetched copy is the one LaunchVPN receives below.
                vpnProfile = profileManager.getProfile(android.os.Build.MODEL);

                Intent intent = new Intent(this, LaunchVPN.class);
                // LaunchVPN reads this extra to pick the profile to start, so the key must match
                // what it expects.
                intent.putExtra("org.netlib.opsrc.shortcutProfileUUID", vpnProfile.getUUID().toString());
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
            } catch (Exception e) {}
    }

    /**
     * Always calls stopAll; the direct service stop and the profile disconnect run only while the
     * service is bound. The screen state is left for the status callbacks to change.
     */
    public void stopVpn() {
        VpnManager.stopAll(this);
        if(vpnService != null) {
            try {
                // A RemoteException, raised when the service process is gone, is ignored so that
                // the disconnect below still runs.
                vpnService.stopConnection(false);
            } catch (android.os.RemoteException e) {}
            try { // disconnect from server
                // Fetches the profile by the device model name that startVpn saved it under.
                profileManager = VpnManager.getInstance(this);
                vpnProfile = profileManager.getProfile(android.os.Build.MODEL);
                profileManager.disconnect(this, vpnProfile);
            } catch (Exception e) {}
        }
    }

    /**
     * Called once a second by the timer task. It shows hours, minutes and seconds since the saved
     * start time while the screen is on, and 00:00:00 in the other states. Errors are swallowed so
     * that a tick arriving after the views are gone does nothing.
     */
    public final void updateConnectTimeText() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (getConnectState(MainActivity.this) == MainActivity.ConnectState.CONNECT_ON) {
                        long conTime = getConnectStartTime();
                        // Milliseconds are divided by 1000 to get whole seconds; a span of 3725 s
                        // gives h = 1, m = 2, s = 5, shown as 01:02:05.
                        long timespan = (new Date().getTime() - conTime) / 1000l;

                        int h = (int) (timespan / 3600l);
                        int m = (int) ((timespan % 3600l) / 60l);
                        int s = (int) (timespan % 60l);
                        String sh = "" + h;
                        // Each part is zero-padded to two digits; hours of 100 or more simply
                        // print with three digits.
                        if(h < 10) sh = "0" + h;
                        String sm = "" + m;
                        if(m < 10) sm = "0" + m;
                        String ss = "" + s;
                        if(s < 10) ss = "0" + s;
                        ((TextView)findViewById(R.id.mConnectTime)).setText("" + sh + ":" + sm + ":" + ss);
                    } else {
                        ((TextView)findViewById(R.id.mConnectTime)).setText("00:00:00");
                    }
                } catch(Throwable e) {}
            }
        });
    }
}
