/*
 * Each loadAd call builds a new AdView, empties the slot, adds the view and starts a request.
 * Calling it again on the same slot therefore swaps in a fresh ad rather than adding a second one.
 * The banner's unit id is used here; the interstitial's id is only held as a constant.
 */
package b;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Fills an ad slot: an ad view of the given size goes into the slot and loads a request. It also
 * holds the interstitial's unit id.
 */
public final class AdLoader {
    /** The banner's ad unit id (the ad SDK's published test unit). */
    private static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    /** The interstitial's ad unit id (the ad SDK's published test unit). */
    public static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout slot) {
        loadAd(activity, slot, AdSize.BANNER);
    }

    public static void loadAd(Activity activity, LinearLayout slot, AdSize size) {
        AdView adView = new AdView(activity);
        // The size and the unit id are set before loadAd, because the SDK needs both to load an
        // ad.
        adView.setAdSize(size);
        adView.setAdUnitId(BANNER);
        slot.removeAllViews();
        slot.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
