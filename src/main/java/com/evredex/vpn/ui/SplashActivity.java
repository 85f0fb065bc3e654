/*
 * Routes each launch by a saved acceptance flag and then removes itself.
 */
package com.evredex.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evredex.vpn.R;

/**
 * Launcher: the protocol screen until its "protocol" flag is saved, the welcome-back screen after.
 */
public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so a fresh install or cleared data goes to the protocol
        // screen.
        boolean accepted = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getBoolean("protocol", false);
        startActivity(new Intent(this, accepted ? ResumeActivity.class : ProtocolActivity.class));
        finish();
    }
}
