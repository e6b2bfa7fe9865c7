// Stand-in for Google Mobile Ads' request: there is no ad server here, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
