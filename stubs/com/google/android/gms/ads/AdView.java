// Stand-in for Google's ad SDK (not served here; an ad service is not rebuilt): an empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing here, whereas Google's AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
