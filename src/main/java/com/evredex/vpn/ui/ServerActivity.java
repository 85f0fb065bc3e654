/*
 * Server picker that builds six fixed country names, hands them to ServerAdapter with this
 * activity as host, and shows a banner ad. Three exits lead to MainActivity: the back view, the
 * back key, and a row tap while AdManager reports a connection. Each exit sets firstLaunch, starts
 * MainActivity, requests an interstitial under its own tag and finishes.
 */
package com.evredex.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.server.ServerAdapter;

import ads.sdk.core.api.AdManager;
import ads.sdk.core.api.EventLogger;

import com.evredex.vpn.R;

import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends AppCompatActivity {
    public List<String> countries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.firstLaunch = true;
                Intent intent = new Intent(ServerActivity.this, MainActivity.class);
                ServerActivity.this.startActivity(intent);
                AdManager.showInterstitial(ServerActivity.this,"serbtnback");
                ServerActivity.this.finish();
            }
        });
        // The order here is the display order; a name must match a case in ServerAdapter and
        // ReportActivity to get a flag.
        countries.add("United States");
        countries.add("United Kingdom");
        countries.add("Spain");
        countries.add("Norway");
        countries.add("France");
        countries.add("Australia");

        ServerAdapter adapter = new ServerAdapter(countries);
        adapter.server = this;
        ((RecyclerView)findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((RecyclerView)findViewById(R.id.recyclerView)).setAdapter(adapter);
        ((RecyclerView)findViewById(R.id.recyclerView)).setItemViewCacheSize(100);
        // Appears after the list is set up, in the ser_adbg container.
        AdManager.showBanner("serv",this, findViewById(R.id.ser_adbg));
        EventLogger.event("v_sv");
    }
    public void goBackToMain() {
        MainActivity.firstLaunch=true;
        this.startActivity(new Intent(this, MainActivity.class));
        AdManager.showInterstitial(this,"serback");
        this.finish();
    }
    /**
     * Called by the adapter after each row tap; when not connected, the screen stays open and only
     * the selection changes.
     */
    public void backIfConnected() {
        if(AdManager.isConnected()){
            MainActivity.firstLaunch=true;
            this.startActivity(new Intent(this, MainActivity.class));
            AdManager.showPriorityInterstitial(this,"sersetback");
            this.finish();
        }
    }
    @Override
    public void onBackPressed() {
        goBackToMain();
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
