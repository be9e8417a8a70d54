// Stand-in for Huawei HMS ads (not served by any reachable registry; see README "Stand-ins in stubs/").
// Only the members the app calls. It serves no ads.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
