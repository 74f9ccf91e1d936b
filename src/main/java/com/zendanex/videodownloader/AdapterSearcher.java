/*
 * Shows a list of video URL strings as numbered cards, each with a title and format that
 * NameFormatter derives from the URL. Tapping a card opens the download dialog for that URL, and
 * the remove control drops the row from the list. The adapter keeps the caller's list object
 * itself, so a removal here also changes that list for anyone else holding it.
 */
package com.zendanex.videodownloader;

import a.NameFormatter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterSearcher extends RecyclerView.Adapter<AdapterSearcher.ViewHolder>   {

    /**
     * Titles longer than this are cut to their first 17 characters when bound; shorter ones are
     * shown whole.
     */
    int limitCharacter = 17;
    Activity activity;
    /**
     * The empty list from this initializer is replaced in the constructor by the caller's list,
     * which is not copied.
     */
    ArrayList<String> VIDEO = new ArrayList<>();

    public AdapterSearcher(Activity a, ArrayList<String> objects) {
        activity = a;
        VIDEO = objects;
    }

    @Override
    public int getItemCount() {
        return VIDEO.size();
    }

    /**
     * One listener serves both the card and the remove control, and the clicked view's id decides
     * which action runs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView number, title, format;
        int id;
        CardView card_view;
        LinearLayout remover;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            title = itemView.findViewById(R.id.title);
            format = itemView.findViewById(R.id.format);
            remover = itemView.findViewById(R.id.remove);
            card_view = itemView.findViewById(R.id.card_view);

            card_view.setOnClickListener(this);
            remover.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            id = view.getId();
            // A row already on its way out (a second quick tap) has no position any more.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: with 5 rows, removing position 1 leaves 4, so rows 1 to 3 are rebound (4 -
            // 1 = 3) and their shown numbers move down by one.
            if(id == R.id.remove){
                VIDEO.remove(position);
                notifyItemRemoved(position);
                // The rows after it move up, so their numbers are bound again.
                notifyItemRangeChanged(position, VIDEO.size() - position);
            }else if(id == R.id.card_view){
                try {
                    FragmentActivity ac1 = (FragmentActivity) activity;
                    // The URL is wrapped in a JSON literal and read back out, so a string that
                    // does not parse ends in the catch below with a toast. Any ".mp4/" is replaced
                    // by ".mp4" (for example "v.mp4/" becomes "v.mp4") before the dialog opens
                    // with size 1 and an empty origin and extension.
                    JSONObject jsonObject = new JSONObject("{\"video\" : \"" + VIDEO.get(getAdapterPosition()) + "\"}");
                    mDialogDownloader(jsonObject.getString("video").contains(".mp4/") ? jsonObject.getString("video").replace(".mp4/", ".mp4") : jsonObject.getString("video"), "",1L,"", ac1);
                } catch (Exception e2) {
                    Toast.makeText(activity, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens the mp4downloader dialog with the URL and metadata as arguments. Nothing happens for
     * an empty URL unless fromWeb is "addnewdownload". The "id" argument is always empty.
     */
    void mDialogDownloader(String url, String fromWeb, Long fsize, String ext, FragmentActivity fa) {
        // Called from the card with an empty fromWeb, so an empty URL opens nothing.
        if(!url.isEmpty() || fromWeb.equals("addnewdownload")) {
            FragmentManager ft = fa.getSupportFragmentManager();
            mp4downloader downloader = new mp4downloader();
            Bundle args = new Bundle();
            args.putString("webadress", url);
            args.putString("id", "");
            args.putString("fromWeb", fromWeb);
            args.putLong("size",fsize);
            args.putString("extension",ext);
            downloader.setArguments(args);
            // If the first show throws, an empty transaction is committed with
            // commitAllowingStateLoss and show is tried once more; a second failure only shows a
            // toast.
            try {
                downloader.show(ft, "fragment_downloader");
            } catch (Exception e) {
                try {
                    ft.beginTransaction().commitAllowingStateLoss();
                    downloader.show(ft, "fragment_downloader");
                } catch (Exception elet) {
                    Toast.makeText(fa, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        String item = "";
        // The pattern here is ".mp4" followed by a backslash and a slash, unlike the plain ".mp4/"
        // used on click, so only that form is shortened for display.
        if(VIDEO.get(position).contains((".mp4\\/"))){
            item = VIDEO.get(position).replace(".mp4\\/",".mp4");
        }
        else {
            item = VIDEO.get(position);
        }
        // The formatted title is computed up to three times; the cut keeps characters 0 to 16.
        holder.title.setText(NameFormatter.title(item).length() > limitCharacter?NameFormatter.title(item).substring(0,limitCharacter):NameFormatter.title(item));
        holder.format.setText(NameFormatter.format(item) );
        // The shown number is the zero-based adapter position, so the first row reads 0.
        holder.number.setText(String.valueOf(position));
    }

    @Override
    public AdapterSearcher.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_mp4searcher_adapter, parent, false);
        return new ViewHolder(v);
    }

}
