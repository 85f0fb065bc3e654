package org.netlib.opsrc.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import vpn.client.core.api.Broadcasts;
import vpn.client.core.api.VpnManager;
import vpn.client.core.api.VpnServiceApi;
import vpn.core.status.traffic.TrafficStatus;

/**
 * Stand-in for the VPN engine library (not available here). A tunnel needs the device, so this
 * service "connects" by opening a plain TCP connection to the profile's remote host and port,
 * counts the bytes it reads, and reports status and speeds as the engine does.
 */
public class OpenVPNService extends Service {
    public static final String START_SERVICE = "org.netlib.opsrc.START_SERVICE";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static Socket socket;

    private final VpnServiceApi.Stub binder = new VpnServiceApi.Stub() {
        @Override
        public boolean stopConnection(boolean replaceConnection) {
            stop(OpenVPNService.this);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : VpnManager.getInstance(this).getProfileByUUID(intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile != null) {
            Socket s = new Socket();
            synchronized (OpenVPNService.class) {
                close(socket);
                socket = s;
            }
            report(this, ConnectionStatus.LEVEL_START);
            new Thread(() -> run(s, profile), "vpn-connection").start();
        }
        return START_NOT_STICKY;
    }

    private void run(Socket s, VpnProfile profile) {
        try {
            s.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(1000);
            reportIfCurrent(s, ConnectionStatus.LEVEL_CONNECTED);
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[8192];
            // Nothing is sent through this stand-in, so upload stays 0.
            long read = 0, lastRead = 0, last = System.nanoTime();
            for (int n = 0; n >= 0; ) {
                try {
                    n = in.read(buffer);
                    read += Math.max(n, 0);
                } catch (SocketTimeoutException idle) {
                }
                long now = System.nanoTime();
                if (now - last >= 1_000_000_000L) {
                    // bits per second from the bytes of the last interval
                    long down = (read - lastRead) * 8_000_000_000L / (now - last);
                    Broadcasts.sendSpeed(this, down, 0, read, 0);
                    TrafficStatus.update(down, 0, read, 0);
                    lastRead = read;
                    last = now;
                }
            }
        } catch (IOException | RuntimeException e) {
        }
        reportIfCurrent(s, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    /**
     * A connection that a stop or a newer start replaced reports nothing more.
     */
    private void reportIfCurrent(Socket s, ConnectionStatus level) {
        synchronized (OpenVPNService.class) {
            if (s == socket) {
                if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                    socket = null;
                }
                report(this, level);
            }
        }
    }

    /**
     * Closes the running connection, if any, and reports LEVEL_NOTCONNECTED.
     */
    public static synchronized void stop(Context context) {
        close(socket);
        socket = null;
        report(context, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static void report(Context context, ConnectionStatus level) {
        VpnManager.getInstance(context).statusChanged(level);
        Broadcasts.sendStatus(context, level);
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
        }
    }
}
