package org.netlib.opsrc.core;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the VPN engine library (not available here): one connection profile.
 */
public class VpnProfile implements Serializable {
    public String mName;
    public Set<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed;
    public String mServerName;
    public String mServerPort;
    public String mProto;
    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}
