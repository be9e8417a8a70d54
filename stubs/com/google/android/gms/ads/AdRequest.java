// Stand-in for Google Mobile Ads (no served version has the API the app calls; see README "Stand-ins in stubs/").
// Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load answers with: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
