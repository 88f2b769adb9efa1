// Stand-in for Google Mobile Ads' AdListener (an ad service).
package com.google.android.gms.ads;

/**
 * The library's listener also has onAdOpened, onAdClicked and onAdImpression, which are absent
 * here.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
