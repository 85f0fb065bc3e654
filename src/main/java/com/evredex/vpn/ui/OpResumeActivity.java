/*
 * Full-screen host for the open ad shown when the app returns to the foreground. It flags
 * AdManager as being in an ad screen and closes itself when the ad code sends message 1 through
 * finishHandler.
 */
package com.evredex.vpn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

import com.evredex.vpn.R;

public class OpResumeActivity extends AppCompatActivity {
    /**
     * Only what == 1 finishes the screen and clears inAdScreen; any other message is ignored, and
     * returning false leaves it unconsumed.
     */
    public Handler.Callback finishHandler=new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            try{
                if(message.what==1) {
                    OpResumeActivity.this.finish();
                    AdManager.inAdScreen=false;
                }
            }
            catch(Throwable t){

            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opresume);
        EventLogger.event("showopresume");
        AdManager.showOpenAd(this,"opresume", finishHandler);
        // Set after the show call, so the flag is true once onCreate returns.
        AdManager.inAdScreen=true;
    }
    /**
     * The empty body means the back key cannot leave this screen.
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
