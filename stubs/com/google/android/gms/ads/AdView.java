// Stand-in for Google Mobile Ads (no served version has the API the app calls; see README "Stand-ins in stubs/").
// A plain view that layouts can hold. It serves no ads: loadAd answers onAdFailedToLoad (no fill) through the
// registered listener, posted to the main thread. Only a test's own call to fillLoadsForTest(true) makes it
// answer onAdLoaded instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static boolean fillForTest = false;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests only: true makes later loads answer with an ad. */
    public static void fillLoadsForTest(boolean fill) {
        fillForTest = fill;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
