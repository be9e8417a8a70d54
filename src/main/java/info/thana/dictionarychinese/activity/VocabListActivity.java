/*
 * Lists the phrases of one category, passed in the "qx" extra, with the title from "ttx" and
 * display flags from "mx". Tapping a word opens WordActivity. When the extra panel is shown, a tap
 * instead loads a web search for the word into the embedded WebView and arms the go button to open
 * the word. A long press sends the word to TranslatorsActivity, and the speak action hands it to
 * translateTo. With ads enabled and the panel hidden, the activity may preload an interstitial
 * that is shown once when leaving; otherwise the ads area is collapsed. The share button builds an
 * HTML list of up to 100 words for an invitation intent.
 */
package info.thana.dictionarychinese.activity;

import app.adapter.WordListAdapter2;
import app.data.DictionaryFacade;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.lookup.AdBaseActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.huawei.hms.ads.banner.BannerView;

import app.model.AcademicEntry;
import app.model.Category;
import app.model.WordSummary;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class VocabListActivity extends AdBaseActivity implements WordListAdapter2.OnItemActionListener {

    private TextView tokenView;
    private Button goButton;
    private LinearLayout extraContainer;
    ListView listView;
    private String category;
    private String title;
    List<WordSummary> words;
    WordListAdapter2 adapter;
    InterstitialAd interstitialAd;
    ImageView shareButton;
    ImageView backButton;
    private WebView webView;
    ProgressDialog progressDialog;
    float density;
    Category categoryInfo;

    ActivityResultLauncher<Intent> launcher;
    TextView titleView;

    /**
     * Hides the ads area and removes the list container's margins so the list can take the freed
     * space; it expects that container to use FrameLayout.LayoutParams.
     */
    private void hideAdsContainer() {
        View adsContainer = findViewById(R.id.adsContainer);
        if (null != adsContainer) {
            adsContainer.setVisibility(View.GONE);

            View listContainer = findViewById(R.id.listContainer);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            listContainer.setLayoutParams(lp);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vocab_list);

        FrameLayout root = findViewById(R.id.layout);

        // The stored text-size setting, defaulting to 1, is passed to the adapter as textSizeMode.
        int synthMode = prefs.getInt(DictionaryFacade.textSizeKey, 1);

        density = PrefsStore.getDensity(getWindowManager());

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this::shareVocabulary);

        root.setBackground(App.getThemeDrawable(nightMode));

        Intent intent = getIntent();

        this.title = intent.getStringExtra("ttx");

        this.category = intent.getStringExtra("qx");
        this.categoryInfo = DictionaryFacade.getCategory(category);

        List<AcademicEntry> conversations = DictionaryFacade.getPhrases(this.category);

        String tag = intent.getStringExtra("mx");
        // The "mx" extra is read by character: a first '0' turns on the number prefix, and a
        // second '1' turns on the extra panel, e.g. "01" enables both and "1" enables neither.
        boolean viewPinyin = tag != null && tag.length() > 0 && tag.charAt(0) == '0';
        boolean viewTokens = tag != null && tag.length() > 1 && tag.charAt(1) == '1';

        String categoryExt = categoryInfo.categoryId;
        // The extra panel is turned off for the "big", "hospi" and "dentist" categories, and also
        // below when no network is available.
        if (viewTokens) {
            if (categoryExt.equals("big") || categoryExt.equals("hospi") || categoryExt.equals("dentist")) {
                viewTokens = false;
            }
        }

        if (!App.isNetworkAvailable(this)) {
            viewTokens = false;
        }

        words = new ArrayList<>();

        if (conversations != null) {
            // The counter advances before the empty checks, so numbers follow positions in the
            // source list: if the second entry has no word, the third is shown as "3.".
            int index = 0;
            for (AcademicEntry conv : conversations) {
                ++index;
                String displayText = conv.word;
                if (displayText == null)
                    continue;
                if (displayText.length() < 1)
                    continue;

                WordSummary conversation = new WordSummary();
                conversation.word = displayText;
                conversation.category = conv.category;

                if (viewPinyin) {
                    displayText = String.valueOf(index) + ". " + displayText;
                }

                // The numbered text is used only for display; word keeps the plain text that the
                // click handlers use.
                conversation.displayText = displayText;
                words.add(conversation);
            }
        }

        listView = findViewById(R.id.listView);

        extraContainer = findViewById(R.id.extraContainer);
        tokenView = findViewById(R.id.token);
        webView = findViewById(R.id.webView);
        webView.loadData("<h3>\ud83d\udc46 Tap any word on the list to view images or definitions.</h3>", "text/html; charset=utf-8", "UTF-8");
        goButton = findViewById(R.id.goButton);
        goButton.setOnClickListener(this::onGoClicked);

        // The panel's visibility is the mode switch that onItemClick reads later.
        if (viewTokens) {
            extraContainer.setVisibility(View.VISIBLE);
        } else {
            extraContainer.setVisibility(View.GONE);
        }

        Button hideButton = findViewById(R.id.hideButton);
        hideButton.setOnClickListener(this::hideExtraContainer);

        adapter = new WordListAdapter2(R.layout.vocablist_listitem, this.words, this);
        adapter.highlighted = nightMode;
        adapter.textSizeMode = synthMode;
        adapter.setListener(this);
        listView.setAdapter(adapter);

        TextView titleTextView = titleView =  findViewById(R.id.textview);
        titleTextView.setText(title);

        // Ads are considered only when the extra panel is off; in every other case the ads area is
        // collapsed.
        if (adsEnabled && !viewTokens) {
            int rn = App.randomInt(0, 100);
            // An interstitial is requested only when App.randomInt returns a value below 35.
            boolean showInterstitialAds = rn < 35;

            if (showInterstitialAds) {
                if (interstitialAd == null) {
                    String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
                    AdRequest adRequest = new AdRequest.Builder().build();

                    InterstitialAd.load(this, adUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Leaving the field null means the back key and back button do not
                                // try to show an ad.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // Once loaded, the ad is shown once, on the back key or the back
                                // button.
                                VocabListActivity.this.interstitialAd = interstitialAd;
                            }
                        });
                }
            }
        } else {
            hideAdsContainer();
        }
        
        // The launcher is registered during onCreate, as the activity result API requires, and is
        // unregistered in onDestroy; share results are ignored.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), VocabListActivity::onShareResult);
    }

    @Override public void onDestroy() {
        // The dialog is dismissed and cleared only if it is still showing.
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } 

        launcher.unregister();
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The loaded ad is shown at most once, since the field is cleared right after; the normal
        // back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != interstitialAd) {
            interstitialAd.show(this);
            interstitialAd = null;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override public void onStart() {
        super.onStart();
        this.appEnabled = App.isNetworkConnected;
    }

    private void onBackClicked(View view) {
        if (null != interstitialAd) {
            // The ad is shown before finish(); the field is not cleared here because the activity
            // is closing anyway.
            interstitialAd.show(this);
        }
        finish();
    }

    private void onGoClicked(View view) {
        // The tag is set in onItemClick only while the panel is visible, so the button does
        // nothing until a word has been tapped.
        Object tag = goButton.getTag();
        if (tag != null) {
            String name = (String) tag;
            App.openWordNewTask(this, name);
        }
    }

    private void hideExtraContainer(View view) {
        extraContainer.setVisibility(View.GONE);
    }

    private static void onShareResult(ActivityResult activityResult) {
    }

    void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds an HTML email with the title and a numbered list of display texts, then launches an
     * app invite intent through the launcher.
     */
    private void shareVocabulary(View view) {
        String subject = this.title + " vocabulary";
        String title = "Vocabulary - " + this.title;
        int index = 1;

        // "[0]" is replaced by the title and "[]" by the generated list of words.
        String html = "<html><body><a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\">Install</a><h3>[0]</h3>[]<br/></body></html>".
                replace("[0]", title);
        String body = "";

        for (WordSummary word : this.words) {
            body = body.concat(String.valueOf(index++)).
                    concat(". ").
                    concat(word.displayText).
                    concat("<br/>");

            // index is already one past the word just added, so with 150 words the loop stops
            // after word 100 and adds "more...". With exactly 100 words, index 101 exceeds the
            // size, so no "more..." line is added.
            if (index > 100 && index <= this.words.size()) {
                body += "more...<br/>";
                break;
            }
        }

        html = html.replace("[]", body);

        // Any exception from building or launching the invite is swallowed, so sharing never
        // interrupts the screen.
        try {
            Intent intent = new AppInviteInvitation.IntentBuilder("Share")
                    .setMessage(subject)
                    .setDeepLink(Uri.parse("https://app.example/invite"))
                    .setEmailHtmlContent(html)
                    .setEmailSubject(title)
                    .build();
            launcher.launch(intent);
        } catch (Exception ex) {
            // sharing is optional; failures are ignored
        }
    }

    @Override
    public void initViews() {
        topAdView = findViewById(R.id.banner1Primary);
        bottomAdView = findViewById(R.id.banner1Secondary);
    }

    @Override
    public void loadAds() {
        AdsHelper.loadAdBanner(this, (AdView) topAdView, (BannerView) bottomAdView);
    }

    @Override
    public void onSpeakClick(int position) {
        WordSummary entry = words.get(position);
        if (null != entry) {
            // Passes "en" as the code only when the detected language is English; every other
            // result is passed as "".
            Language language = Language.detect(entry.word, "en");
            if (language.code != null && language.code.equalsIgnoreCase("en")) {
                translateTo(entry.word, language.code);
            } else {
                translateTo(entry.word, "");
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        WordSummary summary = words.get(position);

        // With the panel hidden the tap opens the word's own screen; with it visible the tap shows
        // a search result in place.
        if (extraContainer.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent(this, WordActivity.class);
            String w = summary.word;
            // Words in the "av" category are lowercased before being passed on.
            intent.putExtra("w", category.equals("av") ? w.toLowerCase() : w);
            intent.putExtra("tag", "blank");
            startActivity(intent);
        } else {
            goButton.setTag(summary.word);
            goButton.setVisibility(View.VISIBLE);

            // The value 190 is scaled by the screen density from PrefsStore before being passed to
            // the client.
            webView.setWebViewClient(new ProgressWebViewClient(null, (int)(190 * density)));
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(false);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setSaveFormData(true);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            String term = summary.word;
            boolean usesTranslate = false;
            // A suffix is chosen per category. For example, "anim" with "cat" searches "cat
            // animal". "fami", "vehc" and "castle" search the bare word. "al" becomes a define
            // query, and any other category appends the lowercased title.
            switch (category) {
                case "anim":
                    term += " animal";
                    break;
                case "fami":
                case "vehc":
                case "castle":
                    break;
                case "store":
                    term += " building";
                    break;
                case "hospi":
                    term += " hospital";
                    break;
                case "clot":
                    term += " cloth";
                    break;
                case "veget":
                    term += " vegetable";
                    break;
                default:
                    if (category.equals("al")) {
                        term = "define: '" + term + "'";
                        usesTranslate = true;
                    } else {
                        term += " " + title.toLowerCase();
                    }
                    break;
            }

            tokenView.setText(summary.displayText);

            String url = "http://www.google.co.th/search?q=" + Uri.encode(term);

            // Every search except the "al" define query adds tbm=isch to request image results.
            if (!usesTranslate) {
                url += "&tbm=isch";
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        WordSummary summary = words.get(position);
        Intent intent = new Intent(this, TranslatorsActivity.class);
        // The word is sent with the language code detected for it, using "en" as the fallback
        // hint.
        intent.putExtra("w", new SuggestionItem(summary.word, Language.detect(summary.word, "en").code));
        startActivity(intent);
    }
}
