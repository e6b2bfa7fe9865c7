// Stand-in for Google Mobile Ads' listener: the callback the stand-in InterstitialAd makes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
