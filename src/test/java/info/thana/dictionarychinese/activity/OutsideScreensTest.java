/*
 * Tests the about and upgrade screens and ad loading on a device reported online, with ad fills
 * and the store connection switched through test hooks. Each test starts with billing
 * disconnected. Afterwards, ad fills are reset to failing, billing is disconnected and the shared
 * product list is cleared, because those are reached statically and would carry into the next
 * test. Purchases and the wcn count are written straight into SharedPreferences before the screen
 * is built.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DictionaryFacade;
import app.dialog.PopupDialog;
import app.dictionary.text.BillingManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J49 (upgrade screen), J50 (about) and J51 (banners and interstitials) on an online device. */
@RunWith(RobolectricTestRunner.class)
public class OutsideScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void online() {
        // The tests need an online environment, so this fails at once if no network is reported.
        assertTrue(App.isNetworkAvailable(app));
        BillingManager.disconnect();
    }

    @After
    public void noFill() {
        AdView.fillLoadsForTest(false);
        BannerView.fillLoadsForTest(false);
        InterstitialAd.fillLoadsForTest(false);
        BillingManager.disconnect();
        BillingManager.skuDetailsList.clear();
    }

    private void setPurchase(String sku) {
        // commit writes synchronously, so the flag is stored before the activity is built.
        app.getSharedPreferences(DictionaryFacade.prefsFileName, 0).edit().putBoolean(sku, true).commit();
    }

    private void setWcn(int wcn) {
        // wcn lives in its own preferences file, separate from DictionaryFacade's.
        app.getSharedPreferences("info.thana.dictionarychinese.p", 0).edit().putInt("wcn", wcn).commit();
    }

    private AboutActivity about() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs what setup queued on the main looper before the test reads any view.
        ShadowLooper.idleMainLooper();
        return about;
    }

    @Test
    public void aboutShowsVersionAndExpRatesAndChecksForUpdate() {
        // With wcn at 12, the exp line must read "EXP = 12".
        setWcn(12);
        AboutActivity about = about();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals("EXP = 12", ((TextView) about.findViewById(R.id.exp)).getText().toString());

        about.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=info.example.dictionarychinese", rate.getDataString());

        // The update service answers "no Play Store" here: the button goes and no dialog opens.
        View update = about.findViewById(R.id.updateButton);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, update.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void huaweiBannerStandsInWhenTheFirstFailsAndInterstitialPreloads() {
        // The first banner gets no fill and the second does, so the first is GONE and the second
        // VISIBLE. The interstitial fills too and, with wcn at 200, is kept in interstitialAd.
        BannerView.fillLoadsForTest(true);
        InterstitialAd.fillLoadsForTest(true);
        setWcn(200);
        AboutActivity about = about();
        assertEquals(View.GONE, about.findViewById(R.id.banner1Primary).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.banner1Secondary).getVisibility());
        assertNotNull(about.interstitialAd);
    }

    @Test
    public void bothBannersFailingReportsOnAdsFailed() {
        // The activity is only created and started, so a test Button can be put in adButton before
        // resume. With both banner fills left failing, that button ends up GONE.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).create().start();
        Button adButton = new Button(controller.get());
        controller.get().adButton = adButton;
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, adButton.getVisibility());
    }

    @Test
    public void noAdsPurchaseKeepsBannersAndInterstitialsAway() {
        // With no_ads purchased, a filling first banner still stays GONE and no interstitial is
        // kept, even with wcn at 200.
        setPurchase("no_ads");
        AdView.fillLoadsForTest(true);
        InterstitialAd.fillLoadsForTest(true);
        setWcn(200);
        AboutActivity about = about();
        assertEquals(View.GONE, about.findViewById(R.id.banner1Primary).getVisibility());
        assertNull(about.interstitialAd);
    }

    @Test
    public void upgradeListsProductsMarksPurchasesAndCannotBuyWithoutTheStore() throws Exception {
        setPurchase("hsk");
        // Billing is connected before the screen is built. The test then fills the product list by
        // hand and calls the result callback with 0.
        BillingManager.connect();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The store's product answer, set by the test.
        BillingManager.skuDetailsList.add(new SkuDetails("{\"productId\":\"hsk\",\"type\":\"inapp\","
                + "\"title\":\"HSK lists (Dictionary)\",\"description\":\"All HSK levels\",\"price\":\"$1.99\"}"));
        BillingManager.skuDetailsList.add(new SkuDetails("{\"productId\":\"no_ads\",\"type\":\"inapp\","
                + "\"title\":\"No ads\",\"description\":\"Removes the ads\",\"price\":\"$0.99\"}"));
        upgrade.onQuerySkuDetailsResult(0);
        ShadowLooper.idleMainLooper();

        ListView list = upgrade.findViewById(R.id.listView);
        View hsk = list.getAdapter().getView(0, null, list);
        // The title loses its parenthesised part: "HSK lists (Dictionary)" becomes "HSK lists ",
        // trailing space kept.
        assertEquals("HSK lists ", ((TextView) hsk.findViewById(R.id.textView)).getText().toString());
        // An owned product shows a purchased label in place of its price, while an unowned one
        // shows the price.
        assertEquals("Purchased \ud83d\ude00", ((TextView) hsk.findViewById(R.id.textView3)).getText().toString());
        View noAds = list.getAdapter().getView(1, null, list);
        assertEquals("$0.99", ((TextView) noAds.findViewById(R.id.textView3)).getText().toString());

        // Buying without a live store opens a PopupDialog and stores no purchase flag.
        noAds.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);
        assertFalse(app.getSharedPreferences(DictionaryFacade.prefsFileName, 0).getBoolean("no_ads", false));
    }
}
