// Stand-in for Google's ad SDK (not served here; an ad service is not rebuilt): the size of an ad slot.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Width and height are ignored here, whereas Google's AdSize keeps them for getWidth and
     * getHeight.
     */
    public AdSize(int width, int height) {
    }
}
