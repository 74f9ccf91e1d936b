package b;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The interstitial's ad unit id (the ad SDK's published test unit) and the main screen's ad slot.
 */
public final class a_2 {
    public static final String a = "ca-app-pub-3940256099942544/1033173712";

    private a_2() {
    }

    public static void a(Activity activity, LinearLayout slot) {
        AdLoader.loadAd(activity, slot);
    }
}
