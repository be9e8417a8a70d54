// Stand-in for Huawei HMS ads (not served by any reachable registry; see README "Stand-ins in stubs/").
package com.huawei.hms.ads;

public class AdParam {
    /** The code a load answers with: no ad to show. */
    public static final int NO_AD = 3;

    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
