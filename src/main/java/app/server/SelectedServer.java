/*
 * Holds the one shared server choice and the client config text. Screens read and write the
 * country on the instance from getInstance. The config template, key and decrypt helpers are
 * static and are used without that instance.
 */
package app.server;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * The server the user picked, shared by the screens, and the client config that MainActivity
 * formats with a host and a port.
 */
public class SelectedServer {
    private static SelectedServer instance;

    /**
     * Never null: the screens switch on it. Starts at the first row of ServerActivity's list.
     */
    public String country = "United States";
    /**
     * Set when a connection is reported. MainActivityTest shows that a repeated connected status
     * leaves it unchanged.
     */
    public long connectTime;

    /**
     * Formatted with the host, then the port.
     */
    public static String configTemplate = "client\ndev tun\nproto tcp\nremote %s %s\n";
    public static String config = "";
    /**
     * No encrypted config ships with this build.
     */
    public static String encryptedConfig = "";

    /**
     * Synchronized so that two threads calling at once still share one lazily made instance, which
     * then lives for the rest of the process.
     */
    public static synchronized SelectedServer getInstance() {
        if (instance == null) {
            instance = new SelectedServer();
        }
        return instance;
    }

    /**
     * A DES key is 8 bytes: the seed is cut or padded to that.
     */
    public static byte[] buildKey(byte[] seed) {
        return Arrays.copyOf(seed, 8);
    }

    /**
     * There is nothing to decode here, so it always fails and config keeps its value.
     */
    public static String decrypt(String data, byte[] key, String algorithm) throws GeneralSecurityException {
        throw new GeneralSecurityException("no encrypted config to decode with " + algorithm);
    }
}
