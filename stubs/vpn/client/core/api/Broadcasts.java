package vpn.client.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

import org.netlib.opsrc.core.ConnectionStatus;

/**
 * Stand-in for the VPN engine library (not available here): the service's status and speed
 * broadcasts, and the receiver that hands them on to the registered listeners.
 */
public class Broadcasts {
    public interface SpeedListener {
        void onSpeedUpdate(long download, long upload, long totalDownload, long totalUpload);
    }

    public interface StatusListener {
        void onStatusChanged(String state, String message, int messageId, ConnectionStatus level, Intent intent);

        void onLogMessage(String message);
    }

    private static final String STATUS = "org.netlib.opsrc.STATUS";
    private static final String SPEED = "org.netlib.opsrc.SPEED";
    private static final CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<SpeedListener> speedListeners = new CopyOnWriteArrayList<>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (STATUS.equals(intent.getAction())) {
                ConnectionStatus level = (ConnectionStatus) intent.getSerializableExtra("level");
                for (StatusListener l : statusListeners) {
                    l.onStatusChanged(level.name(), "", 0, level, intent);
                }
            } else {
                long[] s = intent.getLongArrayExtra("speed");
                for (SpeedListener l : speedListeners) {
                    l.onSpeedUpdate(s[0], s[1], s[2], s[3]);
                }
            }
        }
    };

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(STATUS);
        filter.addAction(SPEED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    public static <T extends StatusListener & SpeedListener> void registerListeners(T listener) {
        statusListeners.addIfAbsent(listener);
        speedListeners.addIfAbsent(listener);
    }

    public static <T extends StatusListener & SpeedListener> void unregisterListeners(T listener) {
        statusListeners.remove(listener);
        speedListeners.remove(listener);
    }

    public static void sendStatus(Context context, ConnectionStatus level) {
        context.sendBroadcast(new Intent(STATUS).setPackage(context.getPackageName()).putExtra("level", level));
    }

    /**
     * Speeds in bits per second, totals in bytes.
     */
    public static void sendSpeed(Context context, long download, long upload, long totalDownload, long totalUpload) {
        context.sendBroadcast(new Intent(SPEED).setPackage(context.getPackageName())
                .putExtra("speed", new long[]{download, upload, totalDownload, totalUpload}));
    }
}
