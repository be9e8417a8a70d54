// Stand-in for Google Mobile Ads (no served version has the API the app calls; see README "Stand-ins in stubs/").
// Only the members the app calls. It serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
