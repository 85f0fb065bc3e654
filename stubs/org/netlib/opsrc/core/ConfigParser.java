package org.netlib.opsrc.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN engine library (not available here): reads an OpenVPN client config, one
 * directive a line, and turns it into a profile.
 */
public class ConfigParser {
    private final List<String[]> directives = new ArrayList<>();

    /**
     * Reads the config; blank lines and lines starting with # or ; are skipped.
     */
    public void parseConfig(BufferedReader reader) throws IOException {
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                directives.add(line.split("\\s+"));
            }
        }
    }

    /**
     * The first "remote HOST PORT" gives the server, "proto" the protocol.
     */
    public VpnProfile convertProfile() throws IOException {
        VpnProfile profile = new VpnProfile();
        for (String[] d : directives) {
            if (d[0].equals("remote") && d.length > 1 && profile.mServerName == null) {
                profile.mServerName = d[1];
                profile.mServerPort = d.length > 2 ? d[2] : "1194";
            } else if (d[0].equals("proto") && d.length > 1) {
                profile.mProto = d[1];
            }
        }
        if (profile.mServerName == null) {
            throw new IOException("config has no remote");
        }
        return profile;
    }
}
