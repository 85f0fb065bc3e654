/*
 * Common base activity whose creation only passes through to AppCompatActivity; subclasses add
 * their own setup.
 */
package com.evredex.vpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
