/*
 * Sets up the whole process at creation. It fills SelectedServer.config by decrypting the bundled
 * config when it is empty, registers ad unit ids only for Play Store installs, starts AdManager
 * and Adjust, and forwards each activity's resume and pause to Adjust. It also observes the
 * process lifecycle, so each return to the foreground runs onStart. onStart opens OpResumeActivity
 * to show an open ad unless an AdManager check or resumeShown says no.
 */
package com.evredex.vpn.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.server.SelectedServer;

import ads.sdk.core.api.AdManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import org.netlib.opsrc.core.ICSOpenVPNApplication;

public class MainApp extends ICSOpenVPNApplication implements LifecycleObserver{
    /**
     * When true, onStart opens no resume ad screen; nothing in this class sets it.
     */
    public static boolean resumeShown;

    /**
     * Returns true only when the installer package name is exactly the Play Store's; a null
     * installer or any thrown error gives false.
     */
    public static boolean isFromPlayStore(Context context) {
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installer != null && installer.equals("com.android.vending")) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }
    public void onCreate() {
        super.onCreate();
        // Decryption runs only while config is empty, so a value already set is kept; on failure
        // the exception is printed and config stays as it was.
        if(SelectedServer.config.length()<=0) {
            try {
                SelectedServer.config=SelectedServer.decrypt(SelectedServer.encryptedConfig,SelectedServer.buildKey("YOUR_KEY".getBytes()),"DES");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ad units are cleared and registered again only for Play Store installs; other installs
        // start AdManager with whatever ids it already holds.
        if(isFromPlayStore(this)) {
            AdManager.clearUnitIds();

            // Each call passes two int keys and a unit id; every key pair registered here also
            // gets one backup id further down.
            AdManager.addUnitId(0, 3, "ca-app-pub-0000000000000000/0000000001");
            AdManager.addUnitId(1, 3, "ca-app-pub-0000000000000000/0000000002");
            AdManager.addUnitId(2, 3, "ca-app-pub-0000000000000000/0000000003");

            AdManager.addUnitId(0, 1, "ca-app-pub-0000000000000000/0000000004");
            AdManager.addUnitId(1, 1, "ca-app-pub-0000000000000000/0000000005");
            AdManager.addUnitId(2, 1, "ca-app-pub-0000000000000000/0000000006");

            AdManager.addUnitId(0, 0, "ca-app-pub-0000000000000000/0000000007");
            AdManager.addUnitId(1, 0, "ca-app-pub-0000000000000000/0000000008");
            AdManager.addUnitId(2, 0, "ca-app-pub-0000000000000000/0000000009");

            AdManager.addUnitId(0, 2, "ca-app-pub-0000000000000000/0000000010");

            AdManager.addBackupUnitId(0, 3, "ca-app-pub-0000000000000000/0000000011");
            AdManager.addBackupUnitId(1, 3, "ca-app-pub-0000000000000000/0000000012");
            AdManager.addBackupUnitId(2, 3, "ca-app-pub-0000000000000000/0000000013");

            AdManager.addBackupUnitId(0, 1, "ca-app-pub-0000000000000000/0000000014");
            AdManager.addBackupUnitId(1, 1, "ca-app-pub-0000000000000000/0000000015");
            AdManager.addBackupUnitId(2, 1, "ca-app-pub-0000000000000000/0000000016");

            AdManager.addBackupUnitId(0, 0, "ca-app-pub-0000000000000000/0000000017");
            AdManager.addBackupUnitId(1, 0, "ca-app-pub-0000000000000000/0000000018");
            AdManager.addBackupUnitId(2, 0, "ca-app-pub-0000000000000000/0000000019");

            AdManager.addBackupUnitId(0, 2, "ca-app-pub-0000000000000000/0000000020");
        }

        // Runs after the id block whichever branch was taken, so AdManager is started for every
        // install.
        AdManager.init(this);

        Lifecycle lifecycle=ProcessLifecycleOwner.get().getLifecycle();
        // Registers this object so the annotated onStart fires when the whole process comes to the
        // foreground, not once per activity.
        lifecycle.addObserver(this);

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Only resume and pause do work, passing each activity's transitions to Adjust; the other
        // callbacks are empty.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {Adjust.onResume();}
            @Override
            public void onActivityPaused(Activity activity) {Adjust.onPause();}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}

        });
    }
    /**
     * The checks run in order and each returns early: a required check not yet passed, the resume
     * screen already shown, AdManager refusing a resume ad, or an ad already on screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if(AdManager.checkEnabled&&(!AdManager.checkPassed()))
            return;
        if (resumeShown)
            return;
        if (!AdManager.canShowResumeAd())
            return;
        if(AdManager.adShowing)
            return;
        Intent intent = new Intent(this, OpResumeActivity.class);
        // Needed because the launch comes from the Application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
