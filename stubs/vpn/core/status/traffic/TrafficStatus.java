package vpn.core.status.traffic;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the VPN engine library (not available here): hands the service's byte counts on
 * to the speed listeners.
 */
public class TrafficStatus {
    public interface SpeedListener {
        void onSpeedUpdate(long down, long up, long totalDown, long totalUp);
    }

    private static final CopyOnWriteArrayList<SpeedListener> listeners = new CopyOnWriteArrayList<>();

    public static void addSpeedListener(SpeedListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeSpeedListener(SpeedListener listener) {
        listeners.remove(listener);
    }

    public static void update(long down, long up, long totalDown, long totalUp) {
        for (SpeedListener l : listeners) {
            l.onSpeedUpdate(down, up, totalDown, totalUp);
        }
    }
}
