// Stand-in for Google Mobile Ads (no served version has the API the app calls; see README "Stand-ins in stubs/").
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
