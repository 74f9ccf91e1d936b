/*
 * Holds download ids and, on every bind, queries DownloadManager for that one id. Each row
 * therefore shows the state at the time it was bound and changes only when it is bound again. The
 * id list is kept, not copied, so ids added to it show up as rows once the adapter is notified.
 */
package com.zendanex.videodownloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per queued download: its title and its status as DownloadManager reports it.
 */
class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * The list is kept as it was passed in, and its size is the row count.
     */
    private final ArrayList<Long> ids;

    queueAdapter(Activity activity, ArrayList<Long> ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // One query per row, run on the main thread during binding.
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(ids.get(position)));
        try {
            // No row means DownloadManager no longer knows the id, so the row shows the id itself.
            if (cursor.moveToFirst()) {
                holder.title.setText(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
                holder.status.setText(status(cursor));
            } else {
                holder.title.setText("Download " + ids.get(position));
                holder.status.setText("Removed");
            }
        } finally {
            // The cursor is closed even when reading a column throws.
            cursor.close();
        }
    }

    static String status(Cursor cursor) {
        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_RUNNING:
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The percent multiplies by 100 and then divides as integers: 3 MB done of 8 MB
                // gives 37%. A total of 0 or less shows no percent and avoids a division by zero.
                return total > 0 ? "Downloading " + (100 * done / total) + "%" : "Downloading";
            case DownloadManager.STATUS_PAUSED:
                return "Paused";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "Done";
            case DownloadManager.STATUS_FAILED:
                return "Failed";
            default:
                // STATUS_PENDING and any other value end up here.
                return "Pending";
        }
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, status;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            status = view.findViewById(android.R.id.text2);
        }
    }
}
