// Stand-in for Huawei HMS ads (not served by any reachable registry; see README "Stand-ins in stubs/").
// The callbacks the app overrides; each does nothing here.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeave() {
    }

    public void onAdClosed() {
    }
}
