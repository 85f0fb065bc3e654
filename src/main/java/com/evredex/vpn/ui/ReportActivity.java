/*
 * Report screen showing the selected country's flag and short code, a banner ad, and live download
 * and upload rates. While resumed it is registered as a TrafficStatus speed listener, and
 * onSpeedUpdate turns each rate into a number and a unit on the UI thread. The back key, the back
 * button and the servers button each leave by starting another activity and finishing this one.
 */
package com.evredex.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.server.SelectedServer;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

import com.evredex.vpn.R;

import vpn.core.status.traffic.TrafficStatus;

public class ReportActivity extends AppCompatActivity implements TrafficStatus.SpeedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        findViewById(R.id.mBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as returnToMain, written inline.
                MainActivity.firstLaunch = true;
                Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                ReportActivity.this.startActivity(intent);
                ReportActivity.this.finish();
            }
        });
        findViewById(R.id.mServerButton).setOnClickListener((view)->openServers(view));
        // A country outside the six cases keeps the layout's default icon and text.
        switch(SelectedServer.getInstance().country) {
            case "United States":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.us);
                ((TextView)findViewById(R.id.country)).setText("US");
                break;
            case "United Kingdom":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.uk);
                ((TextView)findViewById(R.id.country)).setText("UK");
                break;
            case "Spain":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.es);
                ((TextView)findViewById(R.id.country)).setText("ES");
                break;
            case "Norway":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.no);
                ((TextView)findViewById(R.id.country)).setText("NO");
                break;
            case "France":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.fr);
                ((TextView)findViewById(R.id.country)).setText("FR");
                break;
            case "Australia":
                findViewById(R.id.icon).setBackgroundResource(R.drawable.au);
                ((TextView)findViewById(R.id.country)).setText("AU");
                break;
            default : break;
        }
        AdManager.showBanner("report",this, findViewById(R.id.report_adbg));
        EventLogger.event("v_rp");
    }
    /**
     * Finishes after starting ServerActivity, so backing out of the server list does not return
     * here.
     */
    private void openServers(View view) {
        this.startActivity(new Intent(this, ServerActivity.class));
        this.finish();
    }

    /**
     * Only down and up are shown; the totals are ignored. Views are changed inside runOnUiThread,
     * so this works from whichever thread TrafficStatus calls it on.
     */
    @Override
    public void onSpeedUpdate(long down, long up, long totalDown, long totalUp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three bands, with integer division truncating: below 1000 shows "0 Kbps", 1000
                // to 1,000,000 inclusive shows down/1000 Kbps, and above that shows down/1,000,000
                // Mbps. Examples: 999 shows "0 Kbps", 1,000,000 shows "1000 Kbps", 1,500,000 shows
                // "1 Mbps".
                if(down<1000)
                {
                    ((TextView) ReportActivity.this.findViewById(R.id.downloadText)).setText("0");
                    ((TextView) ReportActivity.this.findViewById(R.id.downloadText2)).setText("Kbps");
                }
                else if(down>=1000&&down<=1000000) {
                    ((TextView) ReportActivity.this.findViewById(R.id.downloadText)).setText("" + down / 1000);
                    ((TextView) ReportActivity.this.findViewById(R.id.downloadText2)).setText("Kbps");
                }
                else {
                    ((TextView)ReportActivity.this.findViewById(R.id.downloadText)).setText("" + down / 1000000);
                    ((TextView)ReportActivity.this.findViewById(R.id.downloadText2)).setText("Mbps");
                }
                // Same bands and truncation as the download rate, applied to the upload rate.
                if(up<1000)
                {
                    ((TextView) ReportActivity.this.findViewById(R.id.uploadText)).setText("0");
                    ((TextView) ReportActivity.this.findViewById(R.id.uploadText2)).setText("Kbps");
                }
                else if(up>=1000&&up<=1000000) {
                    ((TextView) ReportActivity.this.findViewById(R.id.uploadText)).setText("" + up / 1000);
                    ((TextView) ReportActivity.this.findViewById(R.id.uploadText2)).setText("Kbps");
                }
                else {
                    ((TextView)ReportActivity.this.findViewById(R.id.uploadText)).setText("" + up / 1000000);
                    ((TextView)ReportActivity.this.findViewById(R.id.uploadText2)).setText("Mbps");
                }
            }
        });
    }
    /**
     * Sets firstLaunch before starting MainActivity, as the other screens do when they go back to
     * it.
     */
    public void returnToMain() {
        MainActivity.firstLaunch=true;
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);

        this.finish();
    }
    @Override
    public void onBackPressed() {
        returnToMain();
    }
    public void onPause() {
        super.onPause();
        // Removed on pause and added again on resume, so updates arrive only while the screen is
        // in the foreground.
        TrafficStatus.removeSpeedListener(this);
        AdManager.onPause(this);
    }
    public void onResume() {
        super.onResume();
        try {
            // Any error while registering is swallowed; the screen then shows no live rates.
            TrafficStatus.addSpeedListener(this);
        } catch (Throwable e) {
        }
        AdManager.onResume(this);
    }
}
