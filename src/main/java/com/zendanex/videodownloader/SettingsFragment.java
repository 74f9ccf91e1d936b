/*
 * Binds two check boxes to boolean keys in the app's private preferences file and writes each
 * change as soon as it happens. The file name and the keys come from string resources, the same
 * ones mp4downloader reads for the download notification.
 */
package com.zendanex.videodownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The settings that the app reads: the start-up notification and the download notification.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.pref_appname), Context.MODE_PRIVATE);
        bind(settings, v.findViewById(R.id.notification), getString(R.string.pref_notification));
        bind(settings, v.findViewById(R.id.notificationdownloader), getString(R.string.pref_notificationdownloader));
        return v;
    }

    /**
     * Each box shows the stored value, or true when none is stored. The listener is attached after
     * setChecked, so filling in the box does not write the default back.
     */
    private static void bind(final SharedPreferences settings, CheckBox box, final String key) {
        // The same default as the places that read the setting.
        box.setChecked(settings.getBoolean(key, true));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply writes to disk in the background but updates the in-memory preferences at
                // once.
                settings.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
