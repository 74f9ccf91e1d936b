/*
 * Lists the audio and video files in the chosen download folder, newest first, with a search box
 * that filters them by title and a button for picking a different folder. Storage permission is
 * asked first through PermissionHelper, and its action reads the folder path from preferences and
 * rebuilds the list. The mPermission field holds the most recent request, and
 * onRequestPermissionsResult asks that helper again. Move and folder-choice results arrive in
 * onActivityResult, and each one reloads the list through loadMedia.
 */
package com.zendanex.videodownloader;

import a.AppUtils;
import a.PermissionHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class CompletedFragment extends Fragment implements SearchView.OnQueryTextListener,dialog_rename.OnCompleteListener {
    private RecyclerView mRecyclerView;
    Button dir;
    public String folderName = "";
    /**
     * Static, so the path of the file to move can be set before the chooser opens and read when
     * its result comes back in onActivityResult.
     */
    public static String filepath = "";
    /**
     * Full unfiltered list of the folder's media; search builds filtered copies and leaves this
     * list untouched.
     */
    public ArrayList<recylerview_map_adapter> jData = new ArrayList<>();
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    PermissionHelper mPermission;
    final int REQUEST_DIRECTORY = 8729;
    SharedPreferences sharedPref;
    static int ACTIVITY_CODE_REQUEST_PATH = 234;

    /**
     * Opens the directory chooser, which may create a new folder under the app's folder name; the
     * choice comes back with REQUEST_DIRECTORY.
     */
    void dirPicker() {
        Intent chooserIntent = new Intent(getContext(), DirectoryChooserActivity.class);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName(getResources().getString(R.string.foldername))
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();
        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
    }

    /**
     * Appends to jD without clearing it, so callers must clear first, as loadMedia does. Only
     * files that AppUtils treats as mp4, m4a, webm or 3gp are kept. If listFiles returns null, for
     * a missing or unreadable folder, the adapter is not replaced and the old rows stay on screen.
     */
    void loadFiles (ArrayList<recylerview_map_adapter> jD, RecyclerView recy) {
        File directory = new File(mBaseFolderPath());
        File[] files = directory.listFiles();

        if (files != null) {
            /** Collect media files of the folder */
            for (File f : files) {
                if (!f.isDirectory() && (AppUtils.isMp4File(f.getAbsolutePath())||AppUtils.isM4aFile(f.getAbsolutePath())||AppUtils.isWebmFile(f.getAbsolutePath())||AppUtils.is3gpFile(f.getAbsolutePath()))) {
                    jD.add(new recylerview_map_adapter(f.getAbsolutePath(), f.getName(), f.lastModified()));
                }
            }
            /** SORT DATA BY MODIFED DATE */
            Collections.sort(jD, new Comparator<recylerview_map_adapter>() {
                @Override
                public int compare(recylerview_map_adapter lhs,
                                   recylerview_map_adapter rhs) {
                    // Reversed comparison gives newest first: a file modified at 2000 sorts before
                    // one modified at 1000.
                    return rhs.getLastModifed().compareTo(lhs.getLastModifed());
                }
            });
            //SET DATA ADAPTER
            RecyclerView.Adapter mAdapter = new recylerview_adapter(getActivity(),jD);
            recy.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void loadMedia(){
        jData.clear();
        loadFiles(jData,mRecyclerView);
    }

    /**
     * "DEFAULT" marks an unset preference. A stored path is used as is, and created with a single
     * mkdir if it is missing. Otherwise the app folder under external storage is created and
     * saved, so later calls take the first branch. A call can therefore write a preference.
     */
    String mBaseFolderPath(){
        String path = "";
        if (!sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")){
            path = sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(path).exists()){
                File createDir = new File(path);
                createDir.mkdir();
            }
        }
        else {
            path = android.os.Environment.getExternalStorageDirectory()+ File.separator+getResources().getString(R.string.foldername);
            File createDir = new File(path);
            if(!createDir.exists()) {
                createDir.mkdir();
            }
            SharedPreferences.Editor mEdit1 = sharedPref.edit();
            mEdit1.putString(getResources().getString(R.string.pref_dir),path);
            mEdit1.apply();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            // Needs both a pending file path and a result intent; either one missing shows the
            // failure toast instead.
            if(!filepath.isEmpty()&&data!=null) {
                try {
                    File tobeMovedFile = new File(filepath);
                    File destFolder = new File(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                    // The list reloads only after the move returns. An IOException skips the
                    // reload, the media-store removal and the scan.
                    AppUtils.moveFile(tobeMovedFile, destFolder, true);
                    loadMedia();
                    Toast.makeText(getContext(),"Moved Successful.",Toast.LENGTH_SHORT).show();
                    AppUtils.removeFromMediaStore(tobeMovedFile, getActivity());
                    AppUtils.scanFile(destFolder, getActivity());
                }catch (IOException ioe){
                    Toast.makeText(getContext(),"Sorry we can't move file. try Other file!",Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(getContext(),"Sorry we can't move file. try Other file!",Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == REQUEST_DIRECTORY) {
            // The resultCode is not checked; any returned intent stores the selected folder.
            if (data != null) {
                // Opens the same preference file as sharedPref (same name and mode), so the
                // following loadMedia reads the new folder through mBaseFolderPath.
                SharedPreferences sp = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(getResources().getString(R.string.pref_dir),data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                editor.apply();
                dir.setText(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                loadMedia();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // Consumes the home button without any further action.
            case android.R.id.home:result = true;break;
            default:result = super.onOptionsItemSelected(item);break;
        }
        return result;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recycler, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Each text change in the search view is routed to onQueryTextChange on this fragment.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View v = inflater.inflate(R.layout.recyclerview, container, false);
        // Ads load only when the ads resource string equals "1". nextInt(2) picks case 0 or case 1
        // about equally often.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                int rnd = new Random().nextInt(2);
                switch (rnd){
                    case 0:
                        b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        if(getResources().getString(R.string.admobNative).toLowerCase().equals("on")){
                            // Example: if the converted width is 411, then 411 - 70 = 341 >= 280,
                            // so a 280 by 150 ad size is requested; otherwise the default call is
                            // used.
                            if(AppUtils.pixelsToDp(width,getContext()) -70 >= 280){
                                b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads),new com.google.android.gms.ads.AdSize(280,150));
                            }else{
                                b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                            }
                        }else{
                            b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                        }
                        break;
                }
            }catch (Exception e){
                try {
                    b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                }catch (Exception e1){
                    e1.getStackTrace();
                }
            }
        }
        dir = v.findViewById(R.id.btndir);
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                // Replaces the helper built during view creation, so a later permission result
                // reruns this picker action instead of the list load.
                mPermission = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        runnable,
                        CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.request(getActivity());
            }
        });
        // Set before the permission request below, because the load action reads it through
        // mBaseFolderPath.
        sharedPref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),Context.MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);;
        mRecyclerView = v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs only once storage access is available: it shows the resolved folder on the
                // button and then fills the list.
                dir.setText(mBaseFolderPath());
                loadMedia();
            }
        };
        mPermission  = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                runnable,
                CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.request(getActivity());
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, since each request here asks for a single
            // permission. After 500 ms a grant asks the latest helper again, which now runs its
            // action (load the list or open the picker), and a denial calls its onDenied.
            case CODE_REQUEST_PERMISSION_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.request(getActivity());
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.onDenied(getActivity());
                        }
                    }, 500);
                }
                break;
            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Case-insensitive substring match on titles. An empty query matches every title, which
        // restores the full list.
        ArrayList<recylerview_map_adapter> filteredModelList = new ArrayList<>();
        for (int i =0 ; i < jData.size();i++) {
            if(jData.get(i).getTitle().toLowerCase().contains(s.toLowerCase())) {
                filteredModelList.add(jData.get(i));
            }
        }
        // A new adapter over the filtered copy replaces the current one; jData itself is not
        // changed.
        RecyclerView.Adapter xAdapter = new recylerview_adapter(getActivity(),filteredModelList);
        mRecyclerView.setAdapter(xAdapter);
        xAdapter.notifyDataSetChanged();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void renameFromDialog() {
        // Reloads the folder after the rename dialog reports completion, so the new name appears
        // in the list.
        loadMedia();
    }
}
