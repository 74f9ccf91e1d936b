/*
 * Checks MainActivity's behaviour after it starts: the home screen and first-start settings, the
 * search bars and site shortcuts, the browser controls, the no-connection panel, back handling,
 * drawer items, and links shared through sharedFile. Assertions read what the shadow WebView
 * recorded (last loaded URL, back, forward and reload counts) rather than any rendered page.
 * Screens opened from the drawer are checked only by the intent the activity starts.
 */
package com.zendanex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Start, browsing, the browser's controls, the drawer and shared text (MainActivity as it starts). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView web = activity.findViewById(R.id.webView);

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Sets the text and fires the GO action, as pressing enter on the keyboard would.
     */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void select(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsHomeAndStoresFirstStartSettings() {
        assertEquals(View.VISIBLE, visibility(R.id.main_screen_items));
        assertEquals(View.GONE, visibility(R.id.webView));
        assertEquals(View.GONE, visibility(R.id.toolbar));
        SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // The getters' defaults are the opposite of the expected values, so a key missing after
        // the first start fails.
        assertTrue(settings.getString(activity.getString(R.string.pref_dir), "").endsWith("/VideoDownloader"));
        assertFalse(settings.getBoolean(activity.getString(R.string.pref_notification), true));
        assertTrue(settings.getBoolean(activity.getString(R.string.pref_notificationdownloader), false));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the start notification off, nothing is posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void startPostsNotificationWhenSettingIsOn() {
        // The key is spelled isFistTime as the app stores it; setting it false skips the
        // first-start defaults, and commit writes before the second activity reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("videodownloader_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("isFistTime", false).putBoolean("pref_notification", true).commit();
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        NotificationManager notifications = (NotificationManager) second.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The notification's content intent reopens MainActivity.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void searchBarsOpenAddressesAndSearches() {
        type(R.id.main_search_bar, "example.com/videos");
        assertEquals("http://example.com/videos", loaded());
        assertEquals(View.GONE, visibility(R.id.main_screen_items));
        assertEquals(View.VISIBLE, visibility(R.id.webView));
        type(R.id.myEditText, "funny cat videos");
        // Text that is not an address becomes a search URL, with spaces encoded as plus signs.
        assertEquals("https://www.google.com/search?q=funny+cat+videos", loaded());
        type(R.id.myEditText, "https://example.org/a");
        // A full URL is loaded as typed.
        assertEquals("https://example.org/a", loaded());
    }

    @Test
    public void emptySearchDoesNothing() {
        activity.findViewById(R.id.search_icon).performClick();
        // An empty search bar loads nothing and leaves the home screen shown.
        assertNull(loaded());
        assertEquals(View.VISIBLE, visibility(R.id.main_screen_items));
        ((EditText) activity.findViewById(R.id.main_search_bar)).setText("cats");
        activity.findViewById(R.id.search_icon).performClick();
        assertEquals("https://www.google.com/search?q=cats", loaded());
    }

    @Test
    public void siteShortcutsOpenTheirPages() {
        int[] ids = {R.id.open_google, R.id.open_vimeo, R.id.open_dailymotion, R.id.open_facebook, R.id.open_instagram};
        String[] pages = {"https://www.google.com/", "https://vimeo.com/", "https://www.vidstatusapp.com/",
                "https://facebook.com/BeautifulDestinations", "https://www.instagram.com/zachking"};
        // Each shortcut is paired by index with the page it must load.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(pages[i], loaded());
        }
    }

    @Test
    public void browserControlsActOnTheBrowser() {
        activity.findViewById(R.id.open_google).performClick();
        // History entries give the back and forward buttons something to act on; the counts below
        // come from the shadow.
        shadowOf(web).pushEntryToHistory("https://www.google.com/");
        shadowOf(web).pushEntryToHistory("https://vimeo.com/");
        activity.findViewById(R.id.browserback).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.browsernext).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.copy_url));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the WebView's current URL on the clipboard.
        assertEquals(web.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.browserhome).performClick();
        // Home loads about:blank rather than leaving the browser.
        assertEquals("about:blank", loaded());
        activity.findViewById(R.id.barexit).performClick();
        assertEquals(View.GONE, visibility(R.id.bar));
        // The Up button brings back the home screen and hides the browser.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, visibility(R.id.main_screen_items));
        assertEquals(View.GONE, visibility(R.id.webView));
    }

    @Test
    public void noInternetPanelRefreshReloads() {
        activity.findViewById(R.id.open_vimeo).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, starting a page shows the no-connection panel.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://vimeo.com/", null);
        assertEquals(View.VISIBLE, visibility(R.id.no_internet));
        activity.findViewById(R.id.refresh).performClick();
        // Refresh while still offline keeps the panel.
        assertEquals(View.VISIBLE, visibility(R.id.no_internet));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Loading about:blank first shows that refresh reloads the page that failed, not the last
        // URL loaded.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, visibility(R.id.no_internet));
        assertEquals("https://vimeo.com/", loaded());
    }

    @Test
    public void backKeyGoesBackThenHomeThenAsksTwice() {
        activity.findViewById(R.id.open_google).performClick();
        // Back goes through the WebView while it can go back, then to the home screen, then a
        // first press on home only shows a toast, and a second one finishes.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.main_screen_items));
        assertEquals(View.GONE, visibility(R.id.webView));
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        MainActivity.mInterstitialAd = null; // as with ads turned off
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        select(R.id.queue);
        // Queue, my videos and settings each start their own activity.
        assertEquals(queue.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(R.id.myvideo);
        assertEquals(recyclerview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(R.id.sharethisapp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text carries the app's package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        select(R.id.feedback);
        // Feedback starts an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        select(R.id.mp4searcher);
        // The mp4 searcher opens as a tagged fragment inside this activity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher"));
        select(R.id.browse);
        // Browse loads about:blank.
        assertEquals("about:blank", loaded());
    }

    @Test
    public void sharedTextOpensItsLinkInTheBrowser() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this https://example.com/clip");
        // sharedFile takes the URL out of the shared text, starts the next activity and finishes
        // itself.
        sharedFile share = Robolectric.buildActivity(sharedFile.class, send).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertTrue(share.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A MainActivity started with that intent loads only the link, not the text around it.
        assertEquals("https://example.com/clip", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
