// Stand-in for Huawei HMS ads (not served by any reachable registry; see README "Stand-ins in stubs/").
// A plain view that layouts can hold. It serves no ads: loadAd answers onAdFailed (no ad) through the registered
// listener, posted to the main thread. Only a test's own call to fillLoadsForTest(true) makes it answer onAdLoaded.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class BannerView extends FrameLayout {
    private static boolean fillForTest = false;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests only: true makes later loads answer with an ad. */
    public static void fillLoadsForTest(boolean fill) {
        fillForTest = fill;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdParam param) {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailed(AdParam.NO_AD);
            }
        });
    }
}
