// Stand-in for Google's ad SDK (not served here; an ad service is not rebuilt): no ad event ever comes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
