/*
 * Shows the settings layout and does nothing more than close itself when its back button is
 * tapped.
 */
package com.evredex.vpn.ui;

import android.os.Bundle;

import com.evredex.vpn.R;

/**
 * Settings screen opened by the main screen's settings button; its back button closes it.
 */
public class SysActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys);
        findViewById(R.id.back).setOnClickListener((view)->finish());
    }
}
