/*
 * Terms screen shown with tappable links. Accepting stores "protocol" in the app-name shared
 * preferences, opens MainActivity and requests an interstitial, while the X button only finishes.
 */
package com.evredex.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

import com.evredex.vpn.R;

public class ProtocolActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        ((TextView)findViewById(R.id.protocolText)).setText(R.string.protocol);
        ((TextView) findViewById(R.id.protocolText)).setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.accept).setOnClickListener((view)->acceptProtocol(view));
        findViewById(R.id.xbtn).setOnClickListener((view)->closeProtocol(view));
        // Stays true if the screen is closed with the X button, since only acceptProtocol resets
        // it.
        AdManager.inAdScreen=true;
        EventLogger.event("v_pt");
    }
    private void acceptProtocol(View view) {
        MainActivity.firstLaunch=true;
        // The "protocol" flag is saved only on accept, never on close.
        this.getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putBoolean("protocol", true).apply();
        startActivity(new Intent(this, MainActivity.class));
        AdManager.showInterstitial(this,"protocol");
        this.finish();
        // Cleared after finish, so the flag is still true while the interstitial request is made.
        AdManager.inAdScreen=false;
    }
    private void closeProtocol(View view) {
        this.finish();
    }
    public void onPause() {
        super.onPause();
        AdManager.onPause(this);
    }
    public void onResume() {
        super.onResume();
        AdManager.onResume(this);
    }
    /**
     * The back key is swallowed; accept and X are the only ways out.
     */
    @Override
    public void onBackPressed() {
    }
}
