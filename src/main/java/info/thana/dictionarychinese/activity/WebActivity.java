/*
 * Shows one web page in a WebView, chosen by the "tx" mode extra: a caller-supplied URL, a drawing
 * game with an English/Chinese switch, or one of several fixed reference articles. onCreate builds
 * the views, configures the WebView, then picks the URL, title and ad eligibility from the mode
 * before loading the page and maybe preloading an interstitial ad. The back key first walks the
 * WebView's own history. Only when no history is left does it show any loaded interstitial and
 * close the screen.
 */
package info.thana.dictionarychinese.activity;

import app.lookup.LookupBaseActivity;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import app.dialog.PopupDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

public class WebActivity extends LookupBaseActivity {
    WebView webView;
    String query;
    String url;
    String title;
    String mode;
    ProgressBar progressBar;
    TextView titleView;
    /**
     * Set per mode in onCreate, then narrowed by a random draw; it only decides whether an
     * interstitial is requested.
     */
    Boolean showAds = false;
    /**
     * Filled asynchronously by the load callback in createAds; stays null until a load succeeds or
     * after one fails.
     */
    InterstitialAd interstitialAd;
    ImageView langButton;
    ImageView switchButton;

    /**
     * Flips the stored locale preference, then sets the matching game URL and flag icon and
     * reloads the page. The URL and icon pairs mirror those in the "dg" branch of onCreate.
     */
    private void toggleLanguage(View view) {
        boolean straight = !PrefsStore.isEnglishLocale();
        PrefsStore.setEnglishLocale(straight);
        if (straight) { //English
            url = "https://quickdraw.withgoogle.com/?locale=en_US";
            langButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.en));
        } else { //Chinese
            url = "https://quickdraw.withgoogle.com/?locale=zh_CN";
            langButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cn));
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline a dialog is shown and onCreate returns before setContentView, so none of
        // the views or the WebView are set up.
        if (PopupDialog.showIfNotConnected(this)) {
            return;
        }
        setContentView(R.layout.activity_web);
        coordinatorLayout = findViewById(R.id.coordinator);
        langButton = (ImageView) findViewById(R.id.lang);
        switchButton = (ImageView) findViewById(R.id.switch_button);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton.setOnClickListener(this::onBackButtonClick);

        // The extras feed the mode switch below; "qx" is only used as the title in the "rfx" mode,
        // and "ttx" is read but not shown here.
        query = getIntent().getStringExtra("qx");
        mode = getIntent().getStringExtra("tx");
        title = getIntent().getStringExtra("ttx");

        titleView = (TextView) findViewById(R.id.textview);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        webView.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        // DOM storage lets pages that keep state in localStorage work, and media may start without
        // a tap.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());

        url = null;
        langButton.setVisibility(View.GONE);
        // A mode matching no case leaves url null, so the null check after the switch skips
        // loading and the WebView stays blank.
        switch (mode) {
            case "rfx":
                // The URL comes from the "ux" extra; if that extra is missing url stays null and
                // nothing is loaded.
                url = getIntent().getStringExtra("ux");
                titleView.setText(query);
                showAds = true;
                break;
            case "dg":
                //drawing game
                langButton.setVisibility(View.VISIBLE);
                titleView.setText("Word Game");
                // The stored locale preference decides the starting language; toggleLanguage later
                // flips the same preference.
                if (PrefsStore.isEnglishLocale()) {
                    url = "https://quickdraw.withgoogle.com/?locale=en_US";
                    langButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.en));
                } else {
                    url = "https://quickdraw.withgoogle.com/?locale=zh_CN";
                    langButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cn));
                }
                langButton.setVisibility(View.VISIBLE);
                langButton.setOnClickListener(this::toggleLanguage);
                showAds = false;
                break;
            case "ma":
                titleView.setText("Chinese Honorific");
                showAds = true;
                url = "https://en.wikipedia.org/wiki/Chinese_honorifics";
                break;

            case "mp":
                titleView.setText("Chinese Kinship");
                showAds = true;
                url = "https://en.wikipedia.org/wiki/Chinese_kinship";
                break;

            case "mk":
                titleView.setText("Chinese Pronouns");
                showAds = true;
                url = "https://en.wikipedia.org/wiki/Chinese_pronouns";
                break;
            case "mu":
                titleView.setText("Frequently Misused English Words");
                showAds = true;
                url = "https://en.wikipedia.org/wiki/Wikipedia:List_of_commonly_misused_English_words";
                break;
        }
        if (url != null) {
            webView.loadUrl(url);
        }

        // Both the mode and the inherited adsEnabled flag must allow ads. A random draw then keeps
        // the ad only below 29: r = 12 keeps showAds true and starts a load, while r = 64 clears
        // it.
        if (showAds && adsEnabled) {
            int r = App.randomInt(0, 100);
            showAds = r < 29;
            if (showAds && interstitialAd == null) {
                createAds();
            }
        }
        bindViews();
    }

    @Override
    public void onDestroy() {
        // Unregisters the inherited clipboard listener so the clipboard service stops calling into
        // a destroyed activity.
        if (clipListener != null) {
            if (clipboard != null) {
                clipboard.removePrimaryClipChangedListener(clipListener);
            }
            clipListener = null;
        }
        super.onDestroy();
    }

    private void createAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load finishes later on a callback, so interstitialAd may still be null when the user
        // leaves and no ad is shown then.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first navigates within the page history and consumes the key, so the activity
            // only closes once the WebView has no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            if (interstitialAd != null) {
                // Clears the shared AdsHelper flag before showing, so other code reading that flag
                // sees ads as switched off after this one is shown.
                AdsHelper.adsEnabled = false;
                interstitialAd.show(this);
            }
            // After finish() the key still reaches the superclass handler below.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button shows a loaded ad and closes without touching the WebView
        // history or the AdsHelper flag.
        if (id == android.R.id.home) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes through onBackPressed rather than onKeyDown, so the WebView history walk in onKeyDown
     * does not apply to this button.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
