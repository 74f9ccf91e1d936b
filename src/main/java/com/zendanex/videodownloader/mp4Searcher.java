/*
 * Shows links in a RecyclerView built in code and hands them, together with the host activity, to
 * AdapterSearcher. Subclasses change only where the links come from, by overriding links().
 */
package com.zendanex.videodownloader;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lists the video links found in a page (argument "try"); a tap opens the download dialog.
 */
public class mp4Searcher extends DialogFragment {

    ArrayList<String> links() {
        // Missing arguments or a missing "try" list give an empty list instead of null, so the
        // adapter always gets a list.
        ArrayList<String> links = getArguments() == null ? null : getArguments().getStringArrayList("try");
        return links == null ? new ArrayList<String>() : links;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new AdapterSearcher(getActivity(), links()));
        return list;
    }
}
