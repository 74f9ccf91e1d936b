/*
 * Binds a list of file rows to cards in a RecyclerView, picks a thumbnail by file type, and turns
 * taps on each card into actions on that file. onBindViewHolder fills a card from one
 * recylerview_map_adapter entry, and each ViewHolder reads its row from mData again at click time.
 * A tap on the menu button or a long press on the card opens the same popup to play, rename, move,
 * share or delete, while a plain tap on the card opens LocalVideoPlayerActivity. Deleting removes
 * the file from disk and its entry from mData, and the file field is shared between binding and
 * both delete handlers.
 */
package com.zendanex.videodownloader;

import a.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {

    /**
     * Rows in display order, kept by reference and not copied, so the removals made by the delete
     * handlers also change the caller's list.
     */
    private ArrayList<recylerview_map_adapter> mData;
    private Activity activity;
    private File file;
    /**
     * Overwritten with the file length on each bind; its starting value comes from Long.getLong,
     * which reads a system property with that name.
     */
    Long size=Long.getLong("122");
    /**
     * Titles longer than this many characters are cut to their first 20, counting the extension.
     * For example, a 25-character name shows only its first 20 characters, while "clip.mp4" shows
     * "clip".
     */
    int rmCharacter=20;
    /**
     * Index 0 is the menu button and index 1 the card; onClick and onLongClick compare the clicked
     * view's id against these.
     */
    private int [] clickableIds={R.id.menu,R.id.card_view};



    /**
     * The activity is used to launch intents, anchor popups, load drawables and reach the fragment
     * manager.
     */
    recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> mData) {
        this.mData = mData;
        this.activity = activity;

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout params from the XML apply, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Takes a timestamp in seconds and formats it in the default time zone and locale as
     * year-month-day and 24-hour time.
     */
    private  String getDate(long timeStamp){

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
        // Seconds become milliseconds here, so 1473451856 becomes 1473451856000.
        Date netDate = (new Date(timeStamp*1000));

        return sdf.format(netDate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final recylerview_map_adapter video = mData.get(position);
        // Stored in the adapter's shared field, which the delete handlers later replace with the
        // file they delete.
        file = new File(video.getFilePath());


        // Directory entries are skipped entirely, so their card keeps whatever a previous bind put
        // there.
        if (!file.isDirectory()) {
            // The first AppUtils check that matches decides the thumbnail. A path matching none keeps
            // whatever image this holder showed before; the badges of its last file are hidden.
            holder.imagePlayer.setVisibility(View.GONE);
            holder.imagePlayerGif.setVisibility(View.GONE);
            if (AppUtils.isVideoFile(video.getFilePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Shows the thunbails drawable until Glide has loaded the file; any exception
                    // thrown while starting the load is ignored.
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                } catch (Exception e) {
                }
            } else if (AppUtils.isAudioFile(video.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (AppUtils.isImageFile(video.getFilePath())){

                // The check is lowercased, so ".GIF" files also get the GIF badge.
                if (video.getFilePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
               Picasso.with(activity).load(file).into(holder.imagevi);
            }else if (AppUtils.isPdfFile(video.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));

            }

            // Short titles lose their extension; names without one are shown whole
            holder.title.setText(video.getTitle().length()>rmCharacter?video.getTitle().substring(0,rmCharacter):video.getTitle().lastIndexOf(".")<0?video.getTitle():video.getTitle().substring(0,video.getTitle().lastIndexOf(".")));
            // A 13-digit millisecond value such as 1473451856123 keeps its first ten characters,
            // 1473451856, which getDate then multiplies back by 1000. Leading digits above
            // Integer.MAX_VALUE make parseInt throw, and that error and any other are swallowed,
            // leaving the previous text in place.
            try {
                // Timestamps longer than ten digits are cut down to seconds
                holder.lastmodifed.setText(getDate(video.getLastModifed().toString().length() > "1473451856".length()? Integer.parseInt(video.getLastModifed().toString().substring(0, "1473451856".length())):video.getLastModifed()));
            }catch (Exception x){}
            try {

                // File.length returns 0 for a file that no longer exists, so a vanished file shows
                // a zero size instead of failing.
                size = file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            }catch (Exception x){}



        }

    }

    @Override
    public int getItemCount() {

        // Directory entries count too, so their cards are created even though binding leaves them
        // unfilled.
        return mData.size();
    }


    /**
     * Holds one card's views and is the listener for its menu button (click) and its card (click
     * and long click).
     */
    class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imagevi,imagePlayer,imagePlayerGif;
        private TextView size,lastmodifed,title;
        private ImageButton menu;
        private CardView cardView;

        ViewHolder(View view) {
            super(view);
            imagevi = view.findViewById(R.id.imageView);
            imagePlayer = view.findViewById(R.id.iconplayer);
            imagePlayerGif = view.findViewById(R.id.iconplayergif);
            title = view.findViewById (R.id.title);
            size = view.findViewById(R.id.size);
            lastmodifed = view.findViewById(R.id.lastmodifed);
            menu = view.findViewById(R.id.menu);
            cardView=view.findViewById(R.id.card_view);
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The row is looked up at click time from the adapter position, so it follows inserts
            // and removals made since binding. A row being removed has none and does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final recylerview_map_adapter video = mData.get(getAdapterPosition());

            // The menu button opens the popup, and the card branch below launches the player
            // directly.
            if (clickableIds[0]==v.getId()){
                PopupMenu popup =new PopupMenu(activity,menu);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {



                        if (item.getItemId() == R.id.menu_play) {
                            Intent intent = new Intent(activity, LocalVideoPlayerActivity.class);
                            intent.putExtra("path", video.getFilePath());
                            intent.putExtra("name", video.getTitle());
                            activity.startActivity(intent);
                        }else if (item.getItemId()==R.id.menu_rename){
                            // Requires the activity passed to the constructor to be a
                            // FragmentActivity; any other Activity makes this cast throw.
                            FragmentManager ft = ((FragmentActivity)activity).getSupportFragmentManager();
                            final dialog_rename dialog = dialog_rename.newInstance(video.getFilePath());
                            // Back presses and touches outside do not dismiss the dialog; only its
                            // own controls close it.
                            dialog.setCancelable(false);
                            dialog.show(ft, "fragment_alert");
                        }    else  if (item.getItemId()==R.id.menu_movefile){


                            Intent intent = new Intent(activity, DirectoryChooserActivity.class);
                            final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("newfile").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();
                            intent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

                            // The path is put in a static field on recyclerview before the chooser
                            // starts, and the chooser result comes back to the activity's
                            // onActivityResult under request code 34.
                            recyclerview.filepath=video.getFilePath();

                            activity.startActivityForResult(intent, 34);





                        }      else if (item.getItemId() == R.id.menu_share) {
                            // The interstitial is requested before sharing; in this menu only
                            // share and delete request one.
                            MainActivity.showNewInterstitial();
                            AppUtils.shareFile(video.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {
                            MainActivity.showNewInterstitial();

                            // Replaces the adapter's shared file field, the same one
                            // onBindViewHolder sets.
                            file = new File(video.getFilePath());
                            if (file.exists()) {
                                if (file.delete()) {
                                    try {
                                        // Asks the media scanner to rescan the path so media
                                        // listings drop the deleted file. Errors here are
                                        // swallowed, and the row is still removed below.
                                        // The scanner reads only file URIs, on Android N too
                                        // (this legacy broadcast may carry one there).
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    // Read again after the delete, because the row's position may
                                    // have moved since the popup opened.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds every row from the removed position onward so that
                                    // their positions stay correct. For example, removing row 2 of
                                    // 5 leaves 4 rows and marks range (2, 4).
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }

                        }
                        // Returns true for every item, including ids not matched above, so each
                        // pick counts as handled.
                        return true;
                    }
                });

                popup.show();



            }    else  if (clickableIds[1]==v.getId()){
                // A plain tap on the card always goes to LocalVideoPlayerActivity, whatever the
                // file type.
                Intent intent2video = new Intent(activity, LocalVideoPlayerActivity.class);
                intent2video.putExtra("path", video.getFilePath());
                intent2video.putExtra("name", video.getTitle());
                activity.startActivity(intent2video);

            }

        }


        @Override
        public boolean onLongClick(View v) {
            // Runs before the position check, so the interstitial is requested even when the row
            // is being removed.
            MainActivity.showNewInterstitial();
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            final recylerview_map_adapter video = mData.get(getAdapterPosition());

            // The card is the only view given this listener in the constructor, so any long press
            // that arrives here comes from the card.
            if (clickableIds[1]==v.getId()) {
                PopupMenu popup =new PopupMenu(activity,cardView);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menu_play) {
                            // Case-sensitive here, unlike the badge check in binding, so a ".GIF"
                            // file goes to AppUtils.openWith instead of gifanimate.
                            if (video.getFilePath().endsWith(".gif")) {
                                Intent intent = new Intent(activity, gifanimate.class);
                                intent.putExtra("gif", video.getFilePath());
                                activity.startActivity(intent);
                            } else {
                                // Files that are not GIFs go to AppUtils.openWith, unlike the
                                // menu-button path, which always uses LocalVideoPlayerActivity.
                                AppUtils.openWith(video.getFilePath(), activity);
                            }
                        }else if (item.getItemId()==R.id.menu_rename){
                            FragmentManager ft = ((FragmentActivity)activity).getSupportFragmentManager();
                            final dialog_rename dialog = dialog_rename.newInstance(video.getFilePath());
                            dialog.setCancelable(false);
                            dialog.show(ft, "fragment_alert");
                        } else    if (item.getItemId()==R.id.menu_movefile){


                            Intent intent = new Intent(activity, DirectoryChooserActivity.class);
                            final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("newfile").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();
                            intent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

                            recyclerview.filepath=video.getFilePath();

                            activity.startActivityForResult(intent, 34);


                       }    else if (item.getItemId() == R.id.menu_share) {
                            // No interstitial is requested here, since onLongClick already
                            // requested one before the popup opened.
                            AppUtils.shareFile(video.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {

                            file = new File(video.getFilePath());
                            if (file.exists()) {
                                if (file.delete()) {
                                    try {
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }

                        }
                        return true;
                    }
                });

                popup.show();


            }

            // Returns false in every case, so the long click is never reported as consumed.
            return false;
        }
    }
}
