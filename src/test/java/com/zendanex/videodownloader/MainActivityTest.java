package com.zendanex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_screen_items).getVisibility());
        activity.findViewById(R.id.open_vimeo).performClick();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://vimeo.com/", shadowOf(web).getLastLoadedUrl());
    }
}
