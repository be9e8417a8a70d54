/*
 * Opens a fixed Google Translate page, English to Simplified Chinese, in a WebView, and lets the
 * back key step through page history before leaving. onCreate stores the "qx", "tx" and "ttx"
 * extras and sets up the WebView with a progress client, a chrome client, cache-first loading,
 * media playback without a user gesture and a hardware layer. When ads are enabled, a roll below
 * 31 starts an interstitial load. The ad is shown when the screen is left through the back key
 * with no history left or through the home item.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.ProgressWebViewClient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

public class TranslateActivity extends BaseActivity {

    String queryText;
    String translatedText;
    String translatedTextAlt;
    TextView textView;
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translate);

        ImageView backButton = (ImageView) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        queryText = getIntent().getStringExtra("qx");
        translatedText = getIntent().getStringExtra("tx");
        translatedTextAlt = getIntent().getStringExtra("ttx");


        textView = (TextView) this.findViewById(R.id.textview);


        webView = (WebView) findViewById(R.id.webView);
        WebViewClient wvc = new ProgressWebViewClient(null);
        webView.setWebViewClient(wvc);

        webView.setVisibility(View.VISIBLE);


        WebSettings webSettings = webView.getSettings();

        // Allows page media to start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Uses cached resources even if they are stale, and goes to the network only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        WebChromeClient client = new WebChromeClient();
        webView.setWebChromeClient(client);
        webSettings.setBuiltInZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String encodedTranslateURL = "https://translate.google.com/#en/zh-CN";
        webView.loadUrl(encodedTranslateURL);


        if (adsEnabled) {
            int dieRoll = App.randomInt(0, 100);
            // This check runs the other way from the other screens: a roll of 20 loads an ad and a
            // roll of 40 does not.
            if (dieRoll < 31 && interstitialAd == null) {
                InterstitialAd.load(this,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY",
                        new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                            }

                        });
            }
        }

    }

    InterstitialAd interstitialAd;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps through it, and returning true consumes the
        // key so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // Keys other than back get default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // Back with no page history finishes the activity. The interstitial is shown first if one
        // finished loading.
        if (interstitialAd != null) {
            AdsHelper.adsEnabled = false;
            interstitialAd.show(this);
        }
        finish();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action bar up item; it follows the same show-then-finish path
        // as the back key.
        if (item.getItemId() == android.R.id.home) {

            if (interstitialAd != null) {
                AdsHelper.adsEnabled = false;
                interstitialAd.show(this);
            }
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    private void onBackClicked(View v) {
        // The layout's back button goes through onBackPressed rather than onKeyDown, so it does
        // not step through the WebView history.
        onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
