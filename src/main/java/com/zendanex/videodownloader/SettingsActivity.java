/*
 * Hosts SettingsFragment as the whole content.
 */
package com.zendanex.videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen (drawer "settings").
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself; adding another one
        // would put a duplicate on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
