package org.netlib.opsrc.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vpn.client.core.api.VpnManager;

/**
 * Stand-in for the VPN engine library (not available here): starts the service for the profile
 * named by its extra. Asking Android for the VPN permission is the device's part and is left out.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "org.netlib.opsrc.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (VpnManager.getInstance(this).getProfileByUUID(uuid) != null) {
            startService(new Intent(this, OpenVPNService.class).putExtra(EXTRA_KEY, uuid));
        }
        finish();
    }
}
