/*
 * Shows the download queue in a vertical list, using a queueAdapter built over the static
 * MainActivity.downloadid. An optional ad slot above the list is filled in the same way as in the
 * completed-files screen.
 */
package com.zendanex.videodownloader;

import a.AppUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class DownloadingFragment extends Fragment {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.recycler_queue, container, false);
        // Ads load only when the ads resource string equals "1". nextInt(2) chooses the default
        // request or the size check with equal odds.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                int rnd = new Random().nextInt(2);
                switch (rnd) {
                    case 0:
                        b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // Example: if the converted width is 360, then 360 - 70 = 290 >= 280,
                            // so a 280 by 150 ad size is requested; narrower screens use the
                            // default request.
                            if (AppUtils.pixelsToDp(width,getContext()) - 70 >= 280) {
                                b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads), new com.google.android.gms.ads.AdSize(280, 150));
                            } else {
                                b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                            }
                        } else {
                            b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                        }
                        break;
                }
            } catch (Exception e) {
                try {
                    b.AdLoader.loadAd(getActivity(),v.findViewById(R.id.unitads));
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }
        }
        mRecyclerView = v.findViewById(R.id.my_recycler_queue);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        // The adapter receives the static field itself, so the rows reflect what that field holds
        // when the adapter reads it.
        mAdapter = new queueAdapter(getActivity(),MainActivity.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return v;
    }
}
