/*
 * Runs the downloader's main screen: a home panel with a search bar and shortcut buttons, an
 * in-app browser, bottom tabs that swap fragments into a container, and a side drawer. Typed text
 * or a shared link goes through startSearching into loadWebView, where the WebViewClient and the
 * script callbacks onVSI and onVSSI put candidate videos into a downloadinfo list and reveal a
 * floating button. Tapping that button runs sourceVideo, which either opens the mp4downloader
 * dialog at once or fetches the page with async: quoted .mp4 links fill VIDEO, and if none are
 * found a known .m3u8 playlist is read by asyncm3u8 into m3u8list. Results shown while the
 * activity is stopped are held back by the static flags mDialog and mDialogAdvance and replayed by
 * onResume.
 */
package com.zendanex.videodownloader;

import a.AppUtils;
import a.WebUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import b.AdLoader;

import c.VideoSourceScript;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

@SuppressLint("AddJavascriptInterface")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Stays null unless the ads string resource equals "1"; showNewInterstitial checks for null,
     * but requestNewInterstitial does not, so it is only called after onCreate has built the ad.
     */
    static InterstitialAd mInterstitialAd;
    /**
     * sourceVideo and asyncm3u8 add one to counter only while it differs from 5, so starting at 5
     * it keeps that value unless other classes change it.
     */
    static int counter = 5, adsInterDisplay = 5;
    /**
     * Set from recyclerview.filepath when a directory choice comes back, and names the file that
     * onActivityResult moves.
     */
    public static String filepath = "";
    public static ArrayList<Long> downloadid = new ArrayList<>();
    /**
     * active is true between onStart and onStop; mDialog and mDialogAdvance record a result dialog
     * that arrived while the activity was stopped, and onResume clears and shows it.
     */
    static boolean active = false, mDialog = false, mDialogAdvance = false;
    /**
     * Reaches into the support library's BottomNavigationMenuView by reflection to clear its
     * private mShiftingMode field, so every tab keeps a fixed width and a label. If the field or
     * access is missing, the exceptions are swallowed and the bar keeps its default look.
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Accessibility is turned back off once the flag is written; the field stays set
            // because the value lives in the view object.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Setting the checked state again after shifting mode changes makes each item
                // redraw in the new mode while the selected tab stays selected.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
    /**
     * Page-load bar: shown in onPageStarted, fed 0 to 100 by onProgressChanged, hidden in
     * onPageFinished.
     */
    private ProgressBar sprogress;
    EditText search;
    Button cleartext;
    Toolbar toolbar, secondaryToolbar;
    /**
     * The address or search text currently being opened; startSearching, the refresh button and
     * the shortcut buttons all read or write it, and it may be rewritten into a full address or a
     * search URL.
     */
    private String url;
    /**
     * Armed by the first back press on the home screen and cleared by a handler 2000 ms later; a
     * second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private WebView webo;
    ProgressDialog prgDialog;
    /**
     * Last direct video address handed to the downloader by sourceVideo.
     */
    String saved = "";
    LinearLayout bar;
    /**
     * Browser bar buttons; back and next are shown at 0.7 alpha while the WebView has no history
     * in that direction.
     */
    ImageButton back, home, next, exit;
    FloatingActionButton downloadingFabButton;

    /**
     * getActiveNetworkInfo returns null when no network is up, which counts as offline here.
     */
    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Needs mInterstitialAd to be non-null; it is called when the ad is created and again after
     * each close, so a fresh ad is loading before the next showNewInterstitial.
     */
    static void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only if it exists and has finished loading; otherwise it just logs, so the
     * caller never waits for an ad.
     */
    public static void showNewInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void startSearching() {
        toolbar.setVisibility(View.VISIBLE);
        // The home icon set here is what onOptionsItemSelected handles as android.R.id.home to
        // return to the home panel.
        toolbar.setNavigationIcon(R.drawable.ic_home_white_24dp);
        // Setting the visible toolbar as action bar rebuilds the options menu, and
        // onCreateOptionsMenu only fills it while the toolbar is visible.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.main_screen_items).setVisibility(View.GONE);
        if (!AppUtils.firstMatch(url, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)").isEmpty()) {
            if (!url.matches("(?i)https?://.*")) {
                url = "http://" + url;
            }
            // The keyboard is closed before loading so the page gets the full screen; with no
            // focused view there is nothing to close.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            loadWebView(url);
        } else if (!url.isEmpty()) {
            // Uri.encode leaves spaces as they are because " " is in its allowed set, and the
            // spaces are then turned into + for the query string.
            url = "https://www.google.com/search?q=" + Uri.encode(url, " ").replaceAll(" ", "+");
            search.setText(url);
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            loadWebView(url);
        }
    }

    /**
     * Makes the browser visible and fully reconfigures it on every call: settings, the JavaScript
     * bridge, the download listener and both clients are installed again before mUrl is loaded.
     * The home button and drawer call it with "about:blank", so this is also the way the browser
     * is reset.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadWebView(final String mUrl) {
        webo.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        // Devices at API 17 or lower get a fixed mobile Chrome user agent; newer ones keep the
        // WebView default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webo.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        webo.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webo.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Caching is off, so each visit fetches pages again and the HTML that later gets scanned
        // is current.
        webo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webo.getSettings().setAppCacheEnabled(false);
        webo.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webo.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is only added from API 17 upward, so on older devices onVSI and onVSSI
            // are never called and only the URL checks in the clients can find videos.
            webo.addJavascriptInterface(this, "set");
        }
        webo.getSettings().setDomStorageEnabled(true);
        webo.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webo.requestFocus(View.FOCUS_DOWN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webo.getSettings().setLoadsImagesAutomatically(true);
        }
        // A link the WebView cannot show as a page opens the downloader dialog with "webview" as
        // its source, the server's content length, and an extension from WebUtils.extensionFor;
        // when that returns null the extension stays empty.
        webo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                String extension = "";
                if (WebUtils.extensionFor(mimeType) != null) {
                    extension = WebUtils.extensionFor(mimeType);
                }
                mDialogDownloader(url, "webview", contentLength, extension, "");
            }
        });
        // Besides progress, each update dims or restores the back and next buttons: alpha 1.0 when
        // the WebView can move that way, 0.7 when it cannot.
        webo.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                sprogress.setProgress(newProgress);
                if (webo.canGoBack()) {
                    back.setAlpha(1.0f);
                } else {
                    back.setAlpha(0.7f);
                }
                if (webo.canGoForward()) {
                    next.setAlpha(1.0f);
                } else {
                    next.setAlpha(0.7f);
                }
            }
        });
        webo.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            // super is passed mUrl, the address loadWebView was called with, not the page that
            // just finished. When the finished address itself passes AppUtils.isVideoLink and is
            // not a YouTube or googlevideo host, the shared info list is replaced by one entry and
            // the floating button is shown; otherwise the button is hidden.
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, mUrl);
                if (AppUtils.isVideoLink(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    // info is cleared first so that sourceVideo, which reads only the first entry,
                    // acts on this page's video.
                    info.clear();
                    info.add(new downloadinfo(url, webview.getTitle() != null ? webview.getTitle() : "Unknown", ""));
                    downloadingFabButton.setVisibility(View.VISIBLE);
                    downloadingFabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sourceVideo(info);
                        }
                    });
                } else {
                    downloadingFabButton.setVisibility(View.GONE);
                }
                // Runs on every finished page, whichever branch was taken, by loading the address
                // given by VideoSourceScript into the current WebView.
                webview.loadUrl(VideoSourceScript.url());
                sprogress.setVisibility(View.GONE);
            }

            // Copies the new address into the search box and shows the progress bar; when offline,
            // the no_internet overlay is shown as well, and the refresh button or back press
            // removes it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                search.setText(url);
                sprogress.setVisibility(View.VISIBLE);
                if (!isConnected()) {
                    findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
                }
            }

            // Used on API 21 and above. Returning true cancels the navigation, and the order of
            // checks decides which case applies: offline first, then intent: links dropped, then
            // direct video links captured for the floating button instead of opened, then YouTube
            // and googlevideo addresses replaced by a notice page. Anything else returns false and
            // loads normally.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // The value from super is ignored; only urlRect decides.
                super.shouldOverrideUrlLoading(view, request);
                boolean urlRect = false;
                if (!isConnected()) {
                    findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
                    urlRect = true;
                } else if (request.getUrl().toString().startsWith("intent:")) {
                    urlRect = true;
                } else if (AppUtils.isVideoLink(request.getUrl().toString()) && !request.getUrl().toString().contains("youtube.com") && !request.getUrl().toString().contains("googlevideo.com")) {
                    info.clear();
                    info.add(new downloadinfo(request.getUrl().toString(), view.getTitle() != null ? view.getTitle() : "Unknown", ""));
                    downloadingFabButton.setVisibility(View.VISIBLE);
                    downloadingFabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sourceVideo(info);
                        }
                    });
                    urlRect = true;
                } else {
                    downloadingFabButton.setVisibility(View.GONE);
                    if (request.getUrl().toString().contains("youtube.com") || request.getUrl().toString().contains("googlevideo.com")) {
                        // loadData swaps the current page for a local notice, and returning true
                        // stops the blocked address from loading.
                        view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8");
                        urlRect = true;
                    }
                }
                return urlRect;
            }

            // The string overload used below API 21; unlike the request version it has no offline
            // check, so offline handling there comes only from onPageStarted.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean urlRect = false;
                if (url.startsWith("intent:")) {
                    urlRect = true;
                } else if (AppUtils.isVideoLink(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    info.clear();
                    info.add(new downloadinfo(url, view.getTitle() != null ? view.getTitle() : "Unknown", ""));
                    downloadingFabButton.setVisibility(View.VISIBLE);
                    downloadingFabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sourceVideo(info);
                        }
                    });
                    urlRect = true;
                } else {
                    downloadingFabButton.setVisibility(View.GONE);
                    if (url.contains("youtube.com") || url.contains("googlevideo.com")) {
                        view.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8");
                        urlRect = true;
                    }
                }
                return urlRect;
            }
        });
        // Loaded last, after all clients and listeners are in place, so the first page's callbacks
        // already reach them.
        webo.loadUrl(mUrl);
    }

    void mDialogAdvance() {
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // removeAll drops every occurrence of null and "", not just the first.
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> m3u8listtry = new ArrayList<>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                m3u8listtry.add(m3u8list.get(i));
            }
        }
        m3u8list = m3u8listtry;
        String desc = "";
        if (m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            newDownloadDialog streamDialog = new newDownloadDialog();
            Bundle args = new Bundle();
            // The dialog gets empty image and video lists and an empty desc; only the m3u8list key
            // carries data.
            args.putStringArrayList("imagelist", new ArrayList<String>());
            args.putStringArrayList("videolist", new ArrayList<String>());
            args.putStringArrayList("m3u8list", m3u8list);
            args.putString("desc", desc);
            streamDialog.setArguments(args);
            // show commits a fragment transaction, which throws once the activity state is saved;
            // the code retries once after committing an empty transaction with
            // commitAllowingStateLoss, and a second failure only shows a toast.
            try {
                streamDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    streamDialog.show(fm, "fragment_info");
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens mp4downloader with the address and metadata in its arguments. A non-empty url always
     * opens a dialog; an empty url opens one only when fromWeb is "addnewdownload" and nothing
     * tagged fragment_downloader is showing, so the drawer item cannot stack a second blank
     * dialog. size is unboxed by putLong, so callers pass a real value such as the content length
     * or 1L.
     */
    void mDialogDownloader(final String url, final String fromWeb, final Long size, final String extension, final String title) {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_downloader");
        if (!url.isEmpty() || (fromWeb.equals("addnewdownload") && prev == null)) {
            FragmentManager fm = getSupportFragmentManager();
            mp4downloader mp4downloader = new mp4downloader();
            Bundle args = new Bundle();
            args.putString("webadress", url);
            args.putString("id", "");
            args.putString("fromWeb", fromWeb);
            args.putLong("size", size);
            args.putString("extension", extension);
            args.putString("title", title);
            mp4downloader.setArguments(args);
            try {
                mp4downloader.show(fm, "fragment_downloader");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    mp4downloader.show(fm, "fragment_downloader");
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens mp4Searcher under the tag fragment_downloader, the same tag mDialogDownloader checks,
     * so an open search result also blocks a blank add-new dialog. VIDEO goes in under "try" only
     * when non-empty; otherwise the dialog gets no arguments at all.
     */
    void mp4Seacher() {
        FragmentManager fm = getSupportFragmentManager();
        mp4Searcher mp4Searcher = new mp4Searcher();
        if (VIDEO.size() > 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("try", VIDEO);
            mp4Searcher.setArguments(args);
        }
        try {
            mp4Searcher.show(fm, "fragment_downloader");
        } catch (Exception e) {
            try {
                fm.beginTransaction().commitAllowingStateLoss();
                mp4Searcher.show(fm, "fragment_downloader");
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles request 34 from DirectoryChooserActivity: the file named by recyclerview.filepath is
     * moved into the chosen directory. The media store entry for the old path is removed and the
     * new directory scanned only after the move succeeds; an IOException or an empty path gives a
     * toast and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            filepath = recyclerview.filepath;
            if (!filepath.isEmpty()) {
                File dir = new File(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                File fileToMove = new File(filepath);
                try {
                    AppUtils.moveFile(fileToMove, dir, true);
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    AppUtils.removeFromMediaStore(fileToMove, this);
                    AppUtils.scanFile(dir, this);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back goes through layers in order: web history, then closing the browser back to the home
     * panel, then showing app_icon again if the keyboard listener hid it, and only then arming a
     * two-second double press. A press inside that window lets super close the activity and then
     * shows the interstitial if one is loaded.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            showNewInterstitial();
            return;
        }
        try {
            if (webo.canGoBack()) {
                webo.goBack();
            } else {
                if (findViewById(R.id.no_internet).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.no_internet).setVisibility(View.GONE);
                }
                if (webo.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                    webo.setVisibility(View.GONE);
                    downloadingFabButton.setVisibility(View.GONE);
                    // The hidden WebView is pointed at the Google home page as it closes, the same
                    // as the toolbar's home action does.
                    webo.loadUrl("https://www.google.com");
                    findViewById(R.id.main_screen_items).setVisibility(View.VISIBLE);
                } else {
                    // app_icon is hidden by the keyboard listener while the keyboard is open, so
                    // this press only restores it.
                    if (findViewById(R.id.app_icon).getVisibility() == View.GONE) {
                        findViewById(R.id.app_icon).setVisibility(View.VISIBLE);
                    } else {
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        // The Runnable clears the flag after 2000 ms, so only presses that close
                        // together exit.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                MainActivity.this.doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Wires up the views, ads, first-run preferences and listeners. Order matters: the toolbars,
     * search box, browser bar and webo are found before a shared link may call startSearching,
     * while downloadingFabButton is found at the end, which is fine because WebView callbacks that
     * use it only run after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Wrapped because the action bar can be null here, before any toolbar is installed with
        // setSupportActionBar.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Not cancelable, so the Loading dialog opened by sourceVideo stays up until async,
        // asyncm3u8 or mDialogAdvance dismisses it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
        secondaryToolbar = findViewById(R.id.secondary_toolbar);
        secondaryToolbar.setVisibility(View.GONE);
        // Ads run only when the ads string resource is "1" in lower case: a banner through
        // AdLoader, and an interstitial that is requested now and requested again after every
        // close.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            AdLoader.loadAd(this, findViewById(R.id.unitads));
        }
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AdLoader.INTERSTITIAL);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
        // search toolbar
        bar = findViewById(R.id.bar);
        back = findViewById(R.id.browserback);
        home = findViewById(R.id.browserhome);
        next = findViewById(R.id.browsernext);
        exit = findViewById(R.id.barexit);
        // Both arrows start dimmed because nothing has been loaded; onProgressChanged updates them
        // after that.
        back.setAlpha(0.7f);
        next.setAlpha(0.7f);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webo.canGoBack()) {
                    webo.goBack();
                }
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens a blank page and clears the search box; it stays in the browser
                // rather than going back to the home panel.
                loadWebView("about:blank");
                search.setText("");
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webo.canGoForward()) {
                    webo.goForward();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the browser bar; the next loadWebView shows it again.
                bar.setVisibility(View.GONE);
            }
        });
        // First-run setup runs once, keyed by "isFistTime"; the key must stay spelled this way or
        // existing installs would run it again. On API 23 and above it also creates the download
        // folder under external storage and stores its path under pref_dir.
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        if (settings.getBoolean("isFistTime", true)) {
            String dirname = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = settings.edit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String fullPath = Environment.getExternalStorageDirectory() + File.separator + dirname;
                    File folder = new File(fullPath);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir), fullPath);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            editor.putBoolean("isFistTime", false);
            // Turns the app notification off by default; the check further down reads it with a
            // default of true, so after this first run the notification appears only if the
            // setting is switched back on.
            editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            editor.apply();
        }
        search = findViewById(R.id.myEditText);
        // Same address-or-search rules as startSearching, but without switching toolbars or hiding
        // the home panel, since this box lives in the browser toolbar. Returning false leaves the
        // default editor action handling in place.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                url = v.getText().toString();
                if (!AppUtils.firstMatch(url, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)").isEmpty()) {
                    if (!url.matches("(?i)https?://.*")) {
                        url = "http://" + url;
                    }
                    View view = MainActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                } else if (!url.isEmpty()) {
                    url = "https://www.google.com/search?q=" + Uri.encode(url, " ").replaceAll(" ", "+");
                    search.setText(url);
                    View view = MainActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                }
                return false;
            }
        });
        sprogress = findViewById(R.id.sprogress);
        cleartext = findViewById(R.id.cleartext);
        // Clears the box and stops any page that is loading; stopLoading is wrapped so a failure
        // here never breaks the button.
        cleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                try {
                    webo.stopLoading();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        sprogress.setProgress(0);
        sprogress.setMax(100);
        webo = findViewById(R.id.webView);
        // Read with a default of true, so an install that skipped first-run setup would still show
        // the notification.
        if (settings.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {
                AppUtils.showNotification(getResources().getString(R.string.app_name), "Click here to start download video!", R.mipmap.ic_launcher, this, MainActivity.class);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // sharedFile.url carries a link handed in from outside this activity; it is opened through
        // WebUtils.linkIn and then cleared so it is not opened twice, and onResume repeats the
        // same check for links that arrive while the activity is running.
        try {
            if (!sharedFile.url.isEmpty()) {
                url = WebUtils.linkIn(sharedFile.url);
                startSearching();
                sharedFile.url = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        final EditText main_search_bar = findViewById(R.id.main_search_bar);
        // Returning true consumes the editor action, so the keyboard's own action does nothing
        // more after startSearching.
        main_search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                url = v.getText().toString();
                startSearching();
                return true;
            }
        });
        // Hides app_icon while the keyboard is open to give the search box room; onBackPressed
        // reads this visibility.
        KeyboardVisibilityEvent.setEventListener(MainActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    findViewById(R.id.app_icon).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.app_icon).setVisibility(View.VISIBLE);
                }
            }
        });
        // The icon reads the home search bar directly and ignores empty text, unlike the editor
        // action above, which passes even empty text to startSearching.
        findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = ((EditText) findViewById(R.id.main_search_bar)).getText().toString();
                if (!search.isEmpty()) {
                    url = search;
                    startSearching();
                }
            }
        });
        // Each shortcut sets url to a fixed https address and reuses startSearching; because these
        // already start with https they get no extra prefix.
        findViewById(R.id.open_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://www.google.com/";
                startSearching();
            }
        });
        findViewById(R.id.open_vimeo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://vimeo.com/";
                startSearching();
            }
        });
        findViewById(R.id.open_dailymotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://www.vidstatusapp.com/";
                startSearching();
            }
        });
        findViewById(R.id.open_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://facebook.com/BeautifulDestinations";
                startSearching();
            }
        });
        findViewById(R.id.open_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = "https://www.instagram.com/zachking";
                startSearching();
            }
        });
        // Bottom tabs swap fragments into fragment_container and choose the toolbar. Downloading,
        // Completed and Settings show the secondary toolbar with a title, and only Completed
        // installs it as action bar. Browse hides the container and installs the main toolbar
        // again, showing it only when the browser is open.
        BottomNavigationView navigation = findViewById(R.id.my_btn_nav_view);
        disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment selectedFragment = null;
                FrameLayout container = findViewById(R.id.fragment_container);
                switch (item.getItemId()) {
                    case R.id.downloading:
                        toolbar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        secondaryToolbar.setTitle("Downloading");
                        secondaryToolbar.setVisibility(View.VISIBLE);
                        selectedFragment = new DownloadingFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                        break;
                    case R.id.completed:
                        toolbar.setVisibility(View.GONE);
                        secondaryToolbar.setVisibility(View.VISIBLE);
                        setSupportActionBar(secondaryToolbar);
                        secondaryToolbar.setTitle("Completed");
                        container.setVisibility(View.VISIBLE);
                        selectedFragment = new CompletedFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                        break;
                    case R.id.settings:
                        toolbar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        secondaryToolbar.setTitle("Settings");
                        secondaryToolbar.setVisibility(View.VISIBLE);
                        selectedFragment = new SettingsFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                        break;
                    case R.id.browse:
                        // Browse still commits a DownloadingFragment into the container before the
                        // container is hidden.
                        selectedFragment = new DownloadingFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                        if(webo.getVisibility()==View.VISIBLE){
                            toolbar.setVisibility(View.VISIBLE);
                        }
                        setSupportActionBar(toolbar);
                        secondaryToolbar.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
        // Found last; the WebView callbacks and the JavaScript bridge methods are the only code
        // that show it or set its click listener.
        downloadingFabButton = findViewById(R.id.downloading_fab);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Only clears the offline overlay and reloads url once isConnected reports a network;
        // while offline the tap does nothing.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    findViewById(R.id.no_internet).setVisibility(View.GONE);
                    webo.loadUrl(url);
                }
            }
        });
    }

    /**
     * Shared one-entry list filled by the WebViewClient; the floating button's listener passes
     * this same object to sourceVideo, so later page events change what a tap acts on.
     */
    ArrayList<downloadinfo> info = new ArrayList<>();

    /**
     * Acts on the first entry only, so callers always supply at least one. A direct video address
     * opens the downloader with the page title and a placeholder size of 1. Otherwise, if
     * original_url differs from stored, the page is fetched with a mobile user agent through
     * runAsync, and an address containing .m3u8 is kept as a fallback. stored is only ever
     * assigned here, so a second tap for the same original_url starts nothing.
     */
    void sourceVideo(ArrayList<downloadinfo> mInfo) {
        if (AppUtils.isVideoLink(mInfo.get(0).getUrl())) {
            saved = mInfo.get(0).getUrl();
            // Cleared so a playlist from an earlier page cannot be used as this page's fallback.
            m3u8 = "";
            if (counter != 5) {
                counter = counter + 1;
            }
            mDialogDownloader(saved, "", 1L, "", mInfo.get(0).getTitle());
        } else if (!stored.equals(mInfo.get(0).getOriginal_url())) {
            stored = mInfo.get(0).getOriginal_url();
            m3u8 = mInfo.get(0).getUrl().contains(".m3u8") ? mInfo.get(0).getUrl() : "";
            try {
                prgDialog.setMessage("Loading ...");
                prgDialog.show();
                // Resets the retry state so async first tries the mobile user agent and may then
                // retry once with the desktop one.
                nextTry = 0;
                runAsync(stored, "get", WebUtils.userAgent("mobile"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * stored holds the original_url of the last page sent to runAsync; VIDEO holds the .mp4 links
     * found in the last fetched page.
     */
    String stored = "";
    ArrayList<String> VIDEO = new ArrayList<>();

    /**
     * Builds no menu while the main toolbar is hidden; startSearching shows the toolbar before
     * installing it as action bar, which rebuilds the menu in the visible state.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbar.getVisibility()==View.GONE) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
            MenuItem item = menu.findItem(R.id.searchButton);
            // The toolbar's search item reads the browser search box and reruns startSearching,
            // address rules included.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    url = search.getText().toString();
                    startSearching();
                    return true;
                }
            });
            // setOptionalIconsVisible is a restricted support-library call that makes icons appear
            // next to overflow items; the lint suppression is for it.
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
            return true;
        }
    }

    /**
     * Drawer handler; the drawer is closed first so each action happens with the drawer out of the
     * way. Store links try the market: scheme and fall back to the web store address when no app
     * handles it. Returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        if (id == R.id.browse) {
            loadWebView("about:blank");
            search.setText("");
        } else if (id == R.id.addnewdownload) {
            // An empty address with "addnewdownload" is the only case where mDialogDownloader
            // opens a blank dialog, and only when no fragment_downloader is showing.
            mDialogDownloader("", "addnewdownload", 1L, "", "");
        } else if (id == R.id.mp4searcher) {
            FragmentManager fm = getSupportFragmentManager();
            // Opened with no arguments, so it starts without the scanned VIDEO list.
            mp4Searcher searcher = new mp4Searcher();
            try {
                searcher.show(fm, "fragment_mp4Searcher");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    searcher.show(fm, "fragment_mp4Searcher");
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.queue) {
            startActivity(new Intent(this, queue.class));
        } else if (id == R.id.myvideo) {
            startActivity(new Intent(this, recyclerview.class));
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.rateus) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.sharethisapp) {
            // Shares a fixed text with the app's store link built from the package name.
            AppUtils.shareText("best downloader for #androidapps #videodownloader \n " + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", this);
        } else if (id == R.id.moreapp) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.dev_acc))));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.dev_acc))));
            }
        } else if (id == R.id.privacy) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("https://developer.example/privacy"));
                startActivity(browse);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (id == R.id.quit) {
            finish();
            System.exit(0);
        } else if (id == R.id.feedback) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@developer.example?subject=" + Uri.encode(getPackageName())));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        return true;
    }

    /**
     * Handles the browser toolbar: the home icon closes the browser the same way back does,
     * resetting it to the Google home page, hiding the toolbar and floating button and clearing
     * the offline overlay. Every case still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                webo.setVisibility(View.GONE);
                webo.loadUrl("https://www.google.com");
                toolbar.setVisibility(View.GONE);
                downloadingFabButton.setVisibility(View.GONE);
                findViewById(R.id.main_screen_items).setVisibility(View.VISIBLE);
                findViewById(R.id.no_internet).setVisibility(View.GONE);
                break;
            case R.id.reload:
                webo.reload();
                break;
            case R.id.previous:
                if (webo.canGoBack()) {
                    webo.goBack();
                }
                break;
            case R.id.forward:
                if (webo.canGoForward()) {
                    webo.goForward();
                }
                break;
            case R.id.copy_url:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the WebView's current address, not the text in the search box, which may
                // hold an edited or search URL.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", webo.getUrl()));
                Toast.makeText(this, "Link Copied", Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request 112 is the storage permission; a denied or cancelled answer only shows a toast, and
     * the activity keeps running.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // CompletedFragment asks through this activity, so its answer is handed on to it.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (shown != null) {
                    shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
        }
    }

    /**
     * onStart has already set active, so pending dialogs can be shown here. Each flag is cleared
     * before its dialog is shown, so a failed show is not retried on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!sharedFile.url.isEmpty()) {
                url = WebUtils.linkIn(sharedFile.url);
                startSearching();
                sharedFile.url = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (active) {
            if (mDialog) {
                mDialog = false;
                mp4Seacher();
            }
            if (mDialogAdvance) {
                mDialogAdvance = false;
                mDialogAdvance();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From here until onStop, finished fetches show their dialogs at once instead of setting
        // the pending flags.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Called by page script, on a thread the WebView owns and not on the UI thread. A new thread
     * waits 100 to 600 ms, as 100 + 500 × nextDouble (0.5 gives 350 ms), then builds a local
     * one-entry list; the UI thread shows the floating button bound to that list, which replaces
     * any earlier listener.
     */
    @JavascriptInterface
    public void onVSI(final String url, final String title, final String original_url) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep((long) (100 + ((600 - 100) * new Random().nextDouble())));
                    final ArrayList<downloadinfo> info = new ArrayList<>();
                    info.add(new downloadinfo(AppUtils.firstMatch(url, "(http[^\"]+)"), title, original_url));
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            downloadingFabButton.setVisibility(View.VISIBLE);
                            downloadingFabButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sourceVideo(info);
                                }
                            });
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The page address as passed to runAsync, before any rewriting, so the desktop retry in async
     * starts from the same page.
     */
    private String website = "";

    /**
     * Same flow as onVSI: a random 100 to 600 ms wait, then a local one-entry list bound to the
     * floating button on the UI thread.
     */
    @JavascriptInterface
    public void onVSSI(final String url, final String title, final String original_url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long) (100 + ((600 - 100) * new Random().nextDouble())));
                    final ArrayList<downloadinfo> info = new ArrayList<>();
                    info.add(new downloadinfo(AppUtils.firstMatch(url, "(http[^\"]+)"), title, original_url));
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            downloadingFabButton.setVisibility(View.VISIBLE);
                            downloadingFabButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sourceVideo(info);
                                }
                            });
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void runAsync(String url, String mRequestMethod, String useragent) {
        website = url;
        if (url.contains("vimeo.com")) {
            // The pattern matches the trailing run of characters that contains no slash.
            String vimeoref = AppUtils.firstMatch(url, "(((?!/).)+)$");
            if (vimeoref.contains("?")) {
                vimeoref = vimeoref.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/" + vimeoref + "?title=0&byline=0&portrait=0";
        }
        // An AsyncTask runs only once, so each call creates a new task.
        new async().execute(url, mRequestMethod, useragent);
    }

    /**
     * 0 before the first fetch of a page; 1 once the desktop retry has begun, which stops a third
     * attempt.
     */
    int nextTry = 0;

    /**
     * m3u8 is the playlist address kept by sourceVideo and the base for resolving relative
     * entries; m3u8list holds the playlist entries for mDialogAdvance.
     */
    String m3u8 = "";
    ArrayList<String> m3u8list = new ArrayList<>();

    /**
     * Fetches a page as text with params of address, method and user agent, then scans it for .mp4
     * links on the UI thread.
     */
    class async extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Relaxes StrictMode only for this worker thread, where the network call is made.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(params[1].toUpperCase());
                conn.setRequestProperty("User-Agent", params[2]);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                // setFollowRedirects is static and changes the default for every HttpURLConnection
                // in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                int status = conn.getResponseCode();
                // follow a single redirect by hand
                if (status != HttpURLConnection.HTTP_OK
                        && (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)) {
                    // HttpURLConnection will not follow a redirect that changes protocol, such as
                    // http to https, so such a 301, 302 or 303 arrives here. The second request
                    // gets 5.5 s timeouts and a fixed desktop user agent in place of params[2],
                    // and only one hop is followed.
                    final String redirectUrl = conn.getHeaderField("Location");
                    url = new URL(redirectUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(params[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // Lines are joined with "\n" to keep the page's line structure. An error status
                // makes getInputStream throw, which is swallowed and ends with an empty result;
                // the connection is closed either way.
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder stb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stb.append(line).append("\n");
                    }
                    reader.close();
                    return stb.toString();
                } catch (Exception e) {
                } finally {
                    conn.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty string is what onPostExecute gets on any failure, which it treats as a page
            // with no links.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            VIDEO.clear();
            VIDEO = AppUtils.allMatches(AppUtils.unifyQuotes(result), "\"(http([^\"]+)\\.mp4([^\"]+)?)\"");
            if (nextTry == 0 && VIDEO.size() == 0) {
                nextTry = 1;
                runAsync(website, "get", WebUtils.userAgent("Desktop"));
            } else if (VIDEO.size() > 0) {
                // Reset so the next sourceVideo starts with a fresh retry allowance.
                nextTry = 0;
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                if (active) {
                    mp4Seacher();
                } else {
                    mDialog = true;
                }
            } else if (!m3u8.isEmpty()) {
                // The progress dialog stays open during the playlist fetch; asyncm3u8 or
                // mDialogAdvance closes it.
                new MainActivity.asyncm3u8().execute(m3u8, "get", "");

            } else {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches a playlist with params of address, method and body, using a fixed desktop user
     * agent. The only call here passes "get" and an empty body, so the GET branch is the one used;
     * the POST branch writes params[2] as the body and joins lines without line breaks.
     */
    private class asyncm3u8 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(params[1].toUpperCase());
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status = conn.getResponseCode();
                // follow a single redirect by hand
                if (status != HttpURLConnection.HTTP_OK
                        && (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)) {
                    final String redirectUrl = conn.getHeaderField("Location");
                    url = new URL(redirectUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(params[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // Output must be enabled and the body written before the response is read.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder stb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stb.append(line);
                        }
                        reader.close();
                        return stb.toString();
                    } catch (Exception e) {
                    } finally {
                        conn.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder stb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stb.append(line).append("\n");
                        }
                        reader.close();
                        return stb.toString();
                    } catch (Exception e) {
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            m3u8list.clear();
            m3u8list = WebUtils.playlistEntries(result);
            if (m3u8list.size() > 0) {
                for (int i = 0; i < m3u8list.size(); i++) {
                    if (!m3u8list.get(i).startsWith("http")) {
                        try {
                            m3u8list.set(i, new URL(new URL(m3u8), m3u8list.get(i)).toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only the first entry is checked: if it is a playlist, the entries are offered as
                // separate streams; otherwise the list is replaced by the playlist address itself
                // as the single choice.
                if (m3u8list.get(0).contains(".m3u8")) {
                    if (active) {
                        if (counter != 5) {
                            counter = counter + 1;
                        }
                        mDialogAdvance();
                    } else {
                        // While stopped, the list is kept and onResume opens the picker, with the
                        // Loading dialog still showing until mDialogAdvance closes it.
                        mDialogAdvance = true;
                    }
                } else {
                    m3u8list.clear();
                    m3u8list.add(m3u8);
                    if (active) {
                        if (counter != 5) {
                            counter = counter + 1;
                        }
                        mDialogAdvance();
                    } else {
                        mDialogAdvance = true;
                    }
                }
            } else {
                // An empty or unreadable playlist ends the search: the Loading dialog is closed
                // and a toast shown.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
