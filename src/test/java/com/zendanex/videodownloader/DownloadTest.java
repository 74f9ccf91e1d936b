/*
 * Drives MainActivity's video-finding and download flow under Robolectric, with pages served by a
 * local HTTP server so the app's background fetches hit real sockets. Each test fills the pages
 * map, triggers one discovery path (a finished page, the page-script callbacks onVSI and onVSSI,
 * sourceVideo, the WebView download listener or the drawer), then idles the main looper until the
 * expected fragment or toast appears. Enqueued downloads land in Robolectric's shadow
 * DownloadManager, and the static MainActivity.downloadid list, cleared before each test, gives
 * their ids. The server counts requests per path so a test can check how many fetches a search
 * made.
 */
package com.zendanex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Finding videos, the link lists, the download dialog and the queue; pages come from a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Maps a request path to the body served for it; a path with no entry gets an empty 404. Tests
     * fill it before triggering the fetch that reads it on the server's thread.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * Requests per path, updated on the server thread and read on the test thread, which is why
     * this map is concurrent while the pages map is not.
     */
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private WebView web;

    @Before
    public void start() throws Exception {
        // Port 0 makes the OS pick a free port and backlog 0 takes the system default; base is
        // then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on the root catches every path, so any page a test puts in the map is
        // reachable.
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            // merge starts a new path at 1 and adds 1 on each later request.
            hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            // HttpServer reads a length of 0 as a chunked body of unknown size, so an empty body
            // must be sent as -1 (no body); this covers both the 404 and a page stored as an empty
            // string.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // downloadid is static, so without this ids from an earlier test would survive and get(0)
        // would pick an old request.
        MainActivity.downloadid.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        web = activity.findViewById(R.id.webView);
        // Opening a shortcut leaves the activity browsing rather than on its home screen before
        // the tests call into the WebView client.
        activity.findViewById(R.id.open_google).performClick();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the fragment with that tag is shown (the fetches run on other threads). */
    private Fragment waitFor(String tag) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 seconds before failing; the looper is idled first so
        // posted work, such as the fragment transaction, runs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment can be found by tag before its view exists, so both must be present
            // before the test reads its views.
            if (fragment != null && fragment.getView() != null) {
                return fragment;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + tag);
    }

    /** The page script's report comes in on another thread before the download button shows. */
    private void clickDownloadButtonWhenShown() throws InterruptedException {
        // Up to 40 rounds, about 2 seconds; the click happens even if the button never shows, and
        // the following waitFor then fails instead.
        for (int i = 0; i < 40 && activity.findViewById(R.id.downloading_fab).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.downloading_fab).performClick();
    }

    private RecyclerView list(Fragment fragment) {
        return laidOut((RecyclerView) fragment.getView());
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out; an exact 1000 by
     * 2000 box is enough for every row these tests read, and findViewHolderForAdapterPosition
     * would return null without it.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private ShadowDownloadManager downloads() {
        // The shadow records every request enqueued through the DownloadManager service.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void directLinkShowsButtonThatOpensDownloadDialog() throws Exception {
        // Two pages finish in turn; the dialog below must show the later link, so the latest
        // finished page replaces the earlier one.
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/earlier.mp4");
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/clip.mp4");
        // After a page finishes, the WebView must have loaded c.VideoSourceScript.url() and
        // exposed the activity under the script interface name set.
        assertEquals(c.VideoSourceScript.url(), shadowOf(web).getLastLoadedUrl());
        assertEquals(activity, shadowOf(web).getJavascriptInterface("set"));
        View fab = activity.findViewById(R.id.downloading_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Fragment dialog = waitFor("fragment_downloader");
        assertEquals(base + "/clip.mp4", text(dialog, R.id.link));
        // The file name is derived from the link and keeps its .mp4 extension.
        assertTrue(text(dialog, R.id.filename).endsWith(".mp4"));
    }

    @Test
    public void youtubeLinkShowsNotSupportedPage() {
        // Returning true keeps the WebView from loading the link itself; a notice page is loaded
        // as data instead and the download button stays hidden.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=1"));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("We Don't Support Download From Youtube"));
        assertEquals(View.GONE, activity.findViewById(R.id.downloading_fab).getVisibility());
    }

    @Test
    public void pageVideoListsItsMp4LinksAndTapOpensDialog() throws Exception {
        // One link in a video tag with double quotes and one in a source tag with single quotes
        // and a query string; both must be found.
        pages.put("/page.html", "<video src=\"" + base + "/one.mp4\"></video><source src='" + base + "/two.mp4?s=1'>");
        // Arguments are the player URL, the title and the page to search.
        activity.onVSI(base + "/player?id=7", "Page", base + "/page.html");
        clickDownloadButtonWhenShown();
        RecyclerView list = list(waitFor("fragment_downloader"));
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The title is the last path segment without its extension (one.mp4 gives one) and the
        // format is the extension.
        assertEquals("one", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("mp4", ((TextView) first.itemView.findViewById(R.id.format)).getText().toString());
        first.itemView.findViewById(R.id.remove).performClick();
        // The second click lands on the row already removed, and the count below shows it removes
        // nothing more: 2 rows drop to 1, not 0.
        first.itemView.findViewById(R.id.remove).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // The list is laid out again because the adapter changed; position 0 is now two.mp4?s=1.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment dialog = waitFor("fragment_downloader");
        assertTrue(dialog instanceof mp4downloader);
        // The query string is kept in the link handed to the dialog.
        assertEquals(base + "/two.mp4?s=1", text(dialog, R.id.link));
    }

    /** Each search fetches the page as a phone, then once more as a desktop, before it says so. */
    @Test
    public void pageWithoutVideoSaysSoAfterBothFetches() throws Exception {
        // A second page runs the same search so the toast and the hit count are checked for a
        // search that follows another.
        for (String page : new String[]{"/empty.html", "/other.html"}) {
            pages.put(page, "<p>nothing</p>");
            // The count is taken first so the loop waits for a new toast rather than an old one.
            int toasts = ShadowToast.shownToastCount();
            activity.sourceVideo(new java.util.ArrayList<>(java.util.Collections.singletonList(new downloadinfo(base + "/p", "P", base + page))));
            // Up to 100 rounds of 50 ms, about 5 seconds, for both fetches and the toast.
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry to tell you that we are not able to find your Video"));
            // Hits are counted per path, so the first page's two fetches do not change the second
            // page's count.
            assertEquals(2, (int) hits.get(page));
        }
    }

    @Test
    public void streamListsThePlaylistEntries() throws Exception {
        pages.put("/empty.html", "<p>live</p>");
        // The master playlist lists one variant by a relative path and one by an absolute URL.
        pages.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2\n" + base + "/high.m3u8\n");
        activity.onVSSI(base + "/hls/master.m3u8", "Live", base + "/empty.html");
        clickDownloadButtonWhenShown();
        // Stream entries appear in the fragment_info list, one row per variant.
        RecyclerView list = list(waitFor("fragment_info"));
        assertEquals(2, list.getAdapter().getItemCount());
        // The title comes from the last path segment of the absolute URL, high.m3u8 giving high.
        assertEquals("high", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The relative entry is resolved against the master's folder: base/hls/master.m3u8 with
        // low/index.m3u8 gives base/hls/low/index.m3u8.
        assertEquals(base + "/hls/low/index.m3u8", text(waitFor("fragment_downloader"), R.id.link));
    }

    @Test
    public void downloadIsQueuedIntoTheFolderAndShownInDownloadingTab() throws Exception {
        activity.mDialogDownloader(base + "/clip.mp4", "", 1L, "", "My clip");
        waitFor("fragment_downloader").getView().findViewById(R.id.download).performClick();
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(MainActivity.downloadid.get(0));
        // The destination folder is the one stored in the settings under pref_dir.
        String folder = activity.getSharedPreferences("videodownloader_settings", Context.MODE_PRIVATE).getString("pref_dir", "");
        // The destination is the folder, the name given to the dialog, and the link's extension:
        // My clip plus .mp4.
        assertEquals(folder + "/My clip.mp4", shadowOf(request).getDestination().getPath());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
        ((BottomNavigationView) activity.findViewById(R.id.my_btn_nav_view)).setSelectedItemId(R.id.downloading);
        // Idling lets the tab switch's fragment transaction run before the queue list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView queue = laidOut((RecyclerView) activity.findViewById(R.id.my_recycler_queue));
        View row = queue.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("My clip.mp4", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The shadow never advances a download, so the enqueued one stays Pending.
        assertEquals("Pending", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void addNewDownloadQueuesOnlyATypedLink() throws Exception {
        // The drawer's add-new-download item opens the same dialog with an empty link.
        activity.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.addnewdownload));
        Fragment dialog = waitFor("fragment_downloader");
        assertEquals("", text(dialog, R.id.link));
        dialog.getView().findViewById(R.id.download).performClick();
        // With no link nothing is enqueued and only a toast is shown.
        assertEquals(0, downloads().getRequestCount());
        assertEquals("Please enter a link to download.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.link)).setText(base + "/typed.webm");
        dialog.getView().findViewById(R.id.download).performClick();
        assertEquals(1, downloads().getRequestCount());
        // With the link typed in, the file name comes from its last path segment, typed.webm.
        assertTrue(shadowOf(downloads().getRequest(MainActivity.downloadid.get(0))).getDestination().getPath().endsWith("/typed.webm"));
    }

    @Test
    public void pageDownloadLinkOpensDialogWithSizeAndExtension() throws Exception {
        // Arguments are the URL, user agent, an empty content disposition, the MIME type and a
        // length of 2048 bytes.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/get?id=3", "agent", "", "video/webm", 2048L);
        Fragment dialog = waitFor("fragment_downloader");
        // The name is the path segment get with the extension for video/webm; the query string is
        // dropped.
        assertEquals("get.webm", text(dialog, R.id.filename));
        // 2048 bytes must be shown as 2.0 kB.
        assertEquals("2.0 kB", text(dialog, R.id.filesize));
    }
}
