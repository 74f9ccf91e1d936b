// Stand-in for Google's ad SDK (not served here; an ad service is not rebuilt): a request that asks for nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
