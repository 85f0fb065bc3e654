/*
 * Welcome-back screen that marks AdManager as being in an ad screen and makes the wlbk_bg view
 * visible two seconds after creation. Its enterapp button opens MainActivity, requests an
 * interstitial and finishes.
 */
package com.evredex.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

import com.evredex.vpn.R;

public class ResumeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        EventLogger.event("showresume");
        // The empty click listener makes the background consume taps, so they do not reach views
        // beneath it.
        findViewById(R.id.wlbk_bg).setOnClickListener((view)->{});
        AdManager.inAdScreen=true;
        findViewById(R.id.enterapp).setOnClickListener((view)->enterApp(view));
        scheduleBackgroundReveal();
    }
    public final void scheduleBackgroundReveal() {
        // The delay is 2000 ms on the main looper; the runnable is not cancelled, so it still runs
        // if the activity finishes first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.wlbk_bg).setVisibility(View.VISIBLE);
            }
        }, 2000);
    }
    private void enterApp(View view) {
        MainActivity.firstLaunch=true;
        this.startActivity(new Intent(this, MainActivity.class));
        AdManager.showInterstitial(this,"resumeh");
        this.finish();
        // Cleared after finish, matching the order used in ProtocolActivity.
        AdManager.inAdScreen=false;
    }
    /**
     * The back key is ignored; enterapp is the only way out.
     */
    @Override
    public void onBackPressed() {
    }
    public void onPause() {
        super.onPause();
        AdManager.onPause(this);
    }
    public void onResume() {
        super.onResume();
        AdManager.onResume(this);
    }
}
