// Stand-in for AdMob's AdListener (an ad service is not rebuilt here): the callbacks AdView makes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
