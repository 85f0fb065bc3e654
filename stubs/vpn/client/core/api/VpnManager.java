package vpn.client.core.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.netlib.opsrc.core.ConnectionStatus;
import org.netlib.opsrc.core.OpenVPNService;
import org.netlib.opsrc.core.VpnProfile;

/**
 * Stand-in for the VPN engine library (not available here): keeps the profiles, saves them to the
 * app's private storage and tells its listener of status changes.
 */
public class VpnManager {
    private static VpnManager instance;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();
    private Broadcasts.StatusListener listener;

    public static synchronized VpnManager getInstance(Context context) {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    /**
     * A profile replaces any other of the same name.
     */
    public synchronized void addProfile(VpnProfile profile) {
        profiles.values().removeIf(p -> Objects.equals(p.mName, profile.mName));
        profiles.put(profile.getUUID().toString(), profile);
    }

    public synchronized VpnProfile getProfile(String name) {
        for (VpnProfile p : profiles.values()) {
            if (Objects.equals(p.mName, name)) {
                return p;
            }
        }
        return null;
    }

    public synchronized VpnProfile getProfileByUUID(String uuid) {
        return profiles.get(uuid);
    }

    public void setListener(Broadcasts.StatusListener listener) {
        this.listener = listener;
    }

    public void statusChanged(ConnectionStatus level) {
        Broadcasts.StatusListener l = listener;
        if (l != null) {
            l.onStatusChanged(level.name(), "", 0, level, null);
        }
    }

    public static void saveProfile(Context context, VpnProfile profile) throws IOException {
        File file = new File(context.getFilesDir(), profile.getUUID() + ".vp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        }
    }

    public static void stopAll(Context context) {
        OpenVPNService.stop(context);
    }

    public void disconnect(Context context, VpnProfile profile) {
        OpenVPNService.stop(context);
    }
}
