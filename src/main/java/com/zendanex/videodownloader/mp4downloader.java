/*
 * The dialog fills its fields from the arguments "webadress", "title", "extension" and "size".
 * When "fromWeb" is "addnewdownload", both text fields start empty for the user to fill in.
 * Pressing download reads the fields and falls back to a name taken from the link. It then chooses
 * the folder from the saved setting or a default on external storage and queues one
 * DownloadManager request. The returned id goes into MainActivity.downloadid.
 */
package com.zendanex.videodownloader;

import a.NameFormatter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The download dialog: shows the link, the file name and the size when known, and queues the file
 * with Android's DownloadManager into the download folder.
 */
public class mp4downloader extends DialogFragment {
    /**
     * These are fields because download() reads them after the view has been built.
     */
    EditText link, filename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_downloader, container, false);
        Bundle args = getArguments();
        String url = args.getString("webadress", "");
        link = v.findViewById(R.id.link);
        filename = v.findViewById(R.id.filename);
        // equals is called on the literal, so a missing "fromWeb" counts as an ordinary call.
        if (!"addnewdownload".equals(args.getString("fromWeb"))) {
            link.setText(url);
            filename.setText(fileName(url, args.getString("title", ""), args.getString("extension", "")));
        }
        // Callers pass 1 when the size is not known.
        long size = args.getLong("size", 1L);
        // Any size of 1 or less is treated as unknown, and the size field is left as it is.
        if (size > 1) {
            ((TextView) v.findViewById(R.id.filesize)).setText(Formatter.formatShortFileSize(getContext(), size));
        }
        v.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });
        return v;
    }

    static String fileName(String url, String title, String extension) {
        String name = title.isEmpty() ? NameFormatter.title(url) : title;
        String format = NameFormatter.format(url);
        String ext = !extension.isEmpty() ? extension : format.isEmpty() ? "mp4" : format;
        // Characters that file names cannot hold are replaced with _, so "a/b:c" becomes "a_b_c";
        // the extension is not filtered.
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + ext;
    }

    void download() {
        String url = link.getText().toString().trim();
        if (url.isEmpty()) {
            Toast.makeText(getContext(), "Please enter a link to download.", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = filename.getText().toString().trim();
        if (name.isEmpty()) {
            // The same rule as for the prefilled name, using only the link.
            name = fileName(url, "", "");
        }
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // The saved folder setting wins; without one, the default is a named folder at the root of
        // external storage.
        File folder = new File(settings.getString(getString(R.string.pref_dir),
                Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldername)));
        folder.mkdirs();
        try {
            // Request throws IllegalArgumentException for a link that is not http or https. The
            // catch turns that into a toast and keeps the dialog open.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            request.setDestinationUri(Uri.fromFile(new File(folder, name)));
            // Uses the same key and the same default of true that SettingsFragment shows.
            request.setNotificationVisibility(settings.getBoolean(getString(R.string.pref_notificationdownloader), true)
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is the only handle for looking up this download later, and it is stored
            // before the dialog closes.
            MainActivity.downloadid.add(manager.enqueue(request));
            Toast.makeText(getContext(), "Download started: " + name, Toast.LENGTH_SHORT).show();
            // The dialog is dismissed only after the request is queued, so a rejected link can
            // still be corrected.
            dismiss();
        } catch (IllegalArgumentException e) {
            Toast.makeText(getContext(), "This link can't be downloaded.", Toast.LENGTH_SHORT).show();
        }
    }
}
