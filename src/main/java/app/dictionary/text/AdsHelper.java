/*
 * Loads a banner into a Google Mobile Ads AdView and, if that load fails, into a Huawei
 * BannerView, telling the activity callback which view ended up showing. A static flag makes sure
 * both ad SDKs are initialized once before the first load, whether or not initAds was called. The
 * callback gets onAdsLoaded with whichever view loaded. It gets onAdsFailed only after the Huawei
 * fallback also fails.
 */
package app.dictionary.text;

import android.content.Context;
import android.view.View;

import app.lookup.AdBaseActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.App;

public class AdsHelper {

    /**
     * Shared by initAds and loadAdBanner; once it is true, neither method initializes the SDKs
     * again.
     */
    private static boolean adsInitialized = false;

    public static boolean adsEnabled;

    /**
     * Initializes both the Google Mobile Ads SDK and the Huawei ads SDK with the given context.
     */
    private static void initHuaweiAds(Context context) {
        MobileAds.initialize(context);
        HwAds.init(context);
    }

    /**
     * Uses the application context; after the first call, repeated calls do nothing.
     */
    public static void initAds() {
        if (!adsInitialized) {
            Context context = App.getAppContext();
            MobileAds.initialize(context);
            HwAds.init(context);
        }
        adsInitialized = true;
    }

    // Loads the AdView banner; on failure falls back to the Huawei banner.
    public static void loadAdBanner(final AdBaseActivity callback, final AdView adView, final BannerView bannerView) {
        // Initializes both SDKs here if initAds has not run yet, so callers need not call initAds
        // first.
        if (!adsInitialized) {
            initHuaweiAds(App.getAppContext());
            adsInitialized = true;
        }

        // The listener is attached before loadAd is issued, so the load result always reaches it.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                if (callback != null) callback.onAdsLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // This first failure is not reported to the callback; only the outcome of the
                // Huawei fallback is.
                adView.setVisibility(View.GONE);
                loadHuaweiBanner(callback, bannerView);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fallback loader: on success it shows the banner and reports onAdsLoaded; on failure it hides
     * the banner and reports onAdsFailed.
     */
    private static void loadHuaweiBanner(final AdBaseActivity callback, final BannerView bannerView) {
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerView.setVisibility(View.VISIBLE);
                if (callback != null) callback.onAdsLoaded(bannerView);
            }

            @Override
            public void onAdFailed(int errorCode) {
                bannerView.setVisibility(View.GONE);
                // Detaching the listener on failure stops any later events from this banner
                // reaching the callback.
                bannerView.setAdListener(null);
                if (callback != null) callback.onAdsFailed(bannerView);
            }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdClicked() { }

            @Override
            public void onAdLeave() { }

            @Override
            public void onAdClosed() {
                bannerView.setVisibility(View.GONE);
            }
        });
        bannerView.loadAd(new AdParam.Builder().build());
    }
}
