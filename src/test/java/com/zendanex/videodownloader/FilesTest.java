/*
 * Checks the saved-files screens against a real folder on Robolectric's emulated external storage.
 * start grants storage permission and creates two media files and a text file with distinct
 * modification times before MainActivity launches, so each test begins with a known folder.
 * Helpers select a tab and lay out its RecyclerView so rows exist, open a row's popup menu and
 * pick an item by position, and answer the directory chooser with a chosen path. Assertions check
 * both the files on disk and the rows shown, on the Completed tab and on the separate my-videos
 * screen.
 */
package com.zendanex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/** The Completed tab, the my-videos screen, the file actions and the settings. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Positions of the items in a row's popup menu, in menu order; choose passes them to
     * performItemClick.
     */
    private static final int PLAY = 0, RENAME = 1, MOVE = 2, SHARE = 3, DELETE = 4;
    /**
     * MainActivityTest shows the first start stores a folder ending in /VideoDownloader, which is
     * why files made here show up in the lists.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloader");
    private File older, newer;
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        // Granted before the activity starts so the Completed tab can read the folder at once;
        // grantingStorageLoadsTheListAndOpensThePicker covers the denied case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder.mkdirs();
        // Modification times rise from older to newer to notes; notes.txt is newest but not media,
        // so it proves filtering rather than ordering drops it.
        older = file("older.mp4", 1_600_000_000_000L);
        newer = file("newer.webm", 1_700_000_000_000L);
        file("notes.txt", 1_800_000_000_000L);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private File file(String name, long modified) throws IOException {
        File file = new File(folder, name);
        file.createNewFile();
        // The lists sort on this timestamp, newest first.
        file.setLastModified(modified);
        return file;
    }

    private RecyclerView completedTab() {
        ((BottomNavigationView) activity.findViewById(R.id.my_btn_nav_view)).setSelectedItemId(R.id.completed);
        // list idles the looper first so the tab's fragment transaction has run.
        return list(activity);
    }

    private static RecyclerView list(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // The same view id serves both MainActivity's Completed tab and the recyclerview screen,
        // so one helper reads either.
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** Opens a row's menu (the menu button, or a long press on the card) and picks an item. */
    private static void choose(RecyclerView list, int position, boolean longPress, int item) {
        // The row is the holder at that adapter position, so the list must already be laid out.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            row.performLongClick();
        } else {
            row.findViewById(R.id.menu).performClick();
        }
        // The row menu opens as a popup window; its content holds a ListView whose items are the
        // menu entries.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking by position with no view and id 0, then idling so the chosen action's posted
        // work runs.
        findView(popup, ListView.class).performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void chooseFolder(Activity screen, File target) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser must be started for a result with request code 34 and aim at
        // DirectoryChooserActivity.
        assertEquals(34, chooser.requestCode);
        assertEquals("net.rdrei.android.dirchooser.DirectoryChooserActivity", chooser.intent.getComponent().getClassName());
        // The result comes back as if a folder was picked, carrying its path, and reaches that
        // screen's onActivityResult.
        shadowOf(screen).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, target.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completedTabListsMediaNewestFirstAndFilters() {
        RecyclerView list = completedTab();
        // Two rows, since notes.txt is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer", title(list, 0));
        assertEquals("older", title(list, 1));
        CompletedFragment fragment = (CompletedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // OLD matches older, so the filter ignores case.
        fragment.onQueryTextChange("OLD");
        assertEquals(1, list.getAdapter().getItemCount());
        // An empty query brings back every row.
        fragment.onQueryTextChange("");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void rowShowsOnlyItsOwnFilesBadge() throws IOException {
        // Its time falls between the other two, so the rows run newer, song, older.
        file("song.m4a", 1_650_000_000_000L);
        RecyclerView list = completedTab();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Row 0 is newer.webm, a video, and shows the player badge.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iconplayer).getVisibility());
        // Rebinding the same holder to the audio row must hide the badge again, so a recycled row
        // never keeps the previous file's badge.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("song", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iconplayer).getVisibility());
    }

    @Test
    public void grantingStorageLoadsTheListAndOpensThePicker() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied before the tab opens, so no adapter is set and no list is loaded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        RecyclerView list = completedTab();
        assertNull(list.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // 123 is the code the activity's request uses; the grant then loads the list, and idling
        // one second lets delayed work run.
        activity.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // Pressing the folder button without permission asks again instead of opening the picker.
        activity.findViewById(R.id.btndir).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The same code 123 answers this request too, and after the folder button's request the
        // grant opens the directory chooser.
        activity.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(DirectoryChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderButtonPicksAnotherFolderAndListReloads() throws IOException {
        RecyclerView list = completedTab();
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdirs();
        // The other folder holds one 3gp file, which must be listed as media.
        new File(other, "clip.3gp").createNewFile();
        activity.findViewById(R.id.btndir).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("net.rdrei.android.dirchooser.DirectoryChooserActivity", chooser.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, other.getPath()));
        // The list is fetched and laid out again after the reload.
        list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("clip", title(list, 0));
        // The folder button shows the path now in use.
        assertEquals(other.getPath(), ((TextView) activity.findViewById(R.id.btndir)).getText().toString());
    }

    @Test
    public void renameThroughTheDialogRenamesFileAndList() {
        RecyclerView list = completedTab();
        // Row 1 is older.mp4, the older of the two media files.
        choose(list, 1, false, RENAME);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        EditText name = findView(dialog.getWindow().getDecorView(), EditText.class);
        // The rename field is filled with the name without its extension.
        assertEquals("older", name.getText().toString());
        name.setText("holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        // The extension is kept: holiday becomes holiday.mp4.
        assertTrue(new File(folder, "holiday.mp4").exists());
        list = list(activity);
        // The renamed row keeps its place because only the name changed.
        assertEquals("holiday", title(list, 1));
    }

    @Test
    public void moveFromCompletedTabAndFromMyVideosScreen() {
        // The target is never created here, so the move itself must create it.
        File target = new File(folder, "moved");
        // Row 0 is newer.webm.
        choose(completedTab(), 0, false, MOVE);
        chooseFolder(activity, target);
        assertFalse(newer.exists());
        assertTrue(new File(target, "newer.webm").exists());

        FragmentActivity myVideos = Robolectric.setupActivity(recyclerview.class);
        RecyclerView list = list(myVideos);
        // newer.webm now sits in a subfolder, which this screen does not list, leaving only
        // older.mp4.
        assertEquals(1, list.getAdapter().getItemCount());
        // A long press on the card opens the same menu as the menu button.
        choose(list, 0, true, MOVE);
        chooseFolder(myVideos, target);
        assertFalse(older.exists());
        assertTrue(new File(target, "older.mp4").exists());
        // After the second move the screen lists nothing.
        assertEquals(0, list(myVideos).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesFileAndRow() {
        RecyclerView list = completedTab();
        // The row's view is kept so it can be tapped after its file is deleted.
        View removed = list.findViewHolderForAdapterPosition(0).itemView;
        choose(list, 0, false, DELETE);
        removed.performClick(); // a tap on the row as it goes
        assertFalse(newer.exists());
        // One row remains and older.mp4 is untouched, so deletion removes only the chosen row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(older.exists());
    }

    @Test
    public void shareAndPlayStartTheirActivities() {
        RecyclerView list = completedTab();
        choose(list, 1, false, SHARE);
        // Sharing starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file goes out as a content Uri from the app's provider authority, not as a
        // file path.
        assertEquals("com.zendanex.videodownloader.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // A plain tap on the row plays it in the app's own player, passing the file path.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), play.getStringExtra("path"));
        choose(list, 1, true, PLAY);
        // PLAY from the menu instead starts a chooser wrapping an ACTION_VIEW intent.
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    @Test
    public void settingsTabStoresTheNotificationSettings() {
        ((BottomNavigationView) activity.findViewById(R.id.my_btn_nav_view)).setSelectedItemId(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox startNotification = activity.findViewById(R.id.notification);
        CheckBox downloadNotification = activity.findViewById(R.id.notificationdownloader);
        // The first start's defaults: start notification off, download notification on.
        assertFalse(startNotification.isChecked());
        assertTrue(downloadNotification.isChecked());
        startNotification.performClick();
        downloadNotification.performClick();
        android.content.SharedPreferences settings = activity.getSharedPreferences("videodownloader_settings", Context.MODE_PRIVATE);
        // Each click is written to the settings at once; the getters' defaults are the opposite of
        // what is expected, so a missing key fails.
        assertTrue(settings.getBoolean("pref_notification", false));
        assertFalse(settings.getBoolean("pref_notificationdownloader", true));
    }
}
