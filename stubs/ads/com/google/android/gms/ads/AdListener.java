// Stand-in for Google Mobile Ads, which no registry here serves: the listener an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
