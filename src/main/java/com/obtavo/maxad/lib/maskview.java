/*
 * Short-lived cover activity that shows a layout and finishes itself AdManager.maskDelay+100 ms
 * after creation. A second timer at maskDelay sets the shared delayPassed flag; after that a back
 * key press finishes it early, and before that back does nothing.
 */
package com.obtavo.maxad.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

public class maskview extends Activity
{
    /**
     * Static, so it is shared by all covers, and reset to false on each creation.
     */
    public static boolean delayPassed;
    /**
     * Counts the covers created, so that only the newest one's delay sets delayPassed.
     */
    private static int created;

    /**
     * The extra 100 ms leaves a short window in which back can close the cover after delayPassed
     * turns true.
     */
    public void finishAfterDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                }
                catch (Throwable e){
                    EventLogger.error("sdk_err_32",e.toString());
                }
            }
        }, AdManager.maskDelay+100);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.emactivity_showad);
            finishAfterDelay();

            maskview.delayPassed=false;
            // Snapshot of the counter, so an older cover's timer cannot set delayPassed after a
            // newer cover has reset it. Example: covers 1 and 2 are created close together; when
            // cover 1's timer fires, created is 2, so only cover 2's timer sets the flag.
            final int cover=++created;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(cover==created)
                            maskview.delayPassed=true;
                    }
                    catch (Throwable e){
                    }
                }
            }, AdManager.maskDelay);
        }
        catch (Throwable e){
            EventLogger.error("sdk_err_31",e.toString());
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, with repeat count 0, acts; a Home press returns false without
        // calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(maskview.delayPassed)
                finish();
        } else if ((keyCode == KeyEvent.KEYCODE_HOME) && (event.getRepeatCount() == 0)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Empty, so default back handling never finishes the cover; only the gated finish in onKeyDown
     * does.
     */
    @Override
    public void onBackPressed() {
    }
}
