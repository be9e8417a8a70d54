// Stand-in for Google Mobile Ads (no served version has the API the app calls; see README "Stand-ins in stubs/").
// The four callbacks the app overrides; each does nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
