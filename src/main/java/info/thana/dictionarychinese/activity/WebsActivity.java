/*
 * Shows one or more web pages in a swipeable, tabbed pager. The "tx" intent extra picks the
 * category, and the "qx" extra is the query: it is shown in the title and put into URL templates.
 * onCreate builds a list of AcademicEntry tabs for the chosen category, hides the toolbar buttons
 * that category does not use, and hands the list to WebsPagerAdapter, which creates one
 * WebFragment per tab and keeps it in fragmentCache. A page-change callback, registered in onStart
 * and removed in onStop, stores the selected tab index for each category in PrefsStore so the next
 * launch reopens that tab, and reloads the cached fragment's page. onResume may load an
 * interstitial ad, which onBackPressed shows once the current WebView has no history left.
 */
package info.thana.dictionarychinese.activity;

import app.lookup.LookupBaseActivity;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.dialog.PictureDialog;
import app.dialog.PopupDialog;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.model.AcademicEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for speakButton; onClick also handles the ids of other buttons when
 * it is passed those views directly.
 */
public class WebsActivity extends LookupBaseActivity
    implements View.OnClickListener, View.OnLongClickListener
{
    TextView titleView;
    ImageView backButton;
    ImageView speakButton;
    ImageView pictureButton;
    ImageView helpButton;
    ImageView changeLangButton;

    Resources resources;
    Intent intent;



    private WebsPagerAdapter pagerAdapter;
    private ViewPager2 viewPager;

    TabLayout tabLayout;

    /**
     * Query text from the "qx" extra; onCreate finishes the activity when it is absent, so every
     * later use sees a non-null value.
     */
    private String searchText;
    /**
     * Category key from the "tx" extra; it picks the tab list in onCreate and the branch in the
     * page-change callback. It must not be null, since switching on a null String throws
     * NullPointerException.
     */
    String tabType;
    /**
     * Set by the page-change callback when the selected tab differs from the stored one; onResume
     * clears it and refreshes the adapter.
     */
    private boolean needsReload = false;
    /**
     * Null until the load callback started in onResume delivers an ad; onBackPressed shows it
     * whenever it is set.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Starts as "en" and is replaced in onCreate by the code Language.detect returns for the
     * query; the picture dialog and the speak button both use it.
     */
    String languageCode = "en";

    /**
     * Bound to the help button only in the lyrics category; the view parameter exists only so the
     * method fits a click lambda.
     */
    private void showLyricsInstruction(View view){
        Dialog dialog = new PopupDialog(this, "INSTRUCTION", "SELECT lyrics in any video and then tap 'LOOK UP' button to get theirs translation.",
                getString(R.string.understand));
        dialog.setOnDismissListener(dialogInterface -> onLyricsInstructionDismissed(dialogInterface));
        dialog.show();
    }

    /**
     * Bound to the help button only in the news category, where the page-change callback also
     * hides that button for tabs after index 5.
     */
    private void showWebInstruction(View view){
        Dialog dialog = new PopupDialog(this, "INSTRUCTION", "SELECT any word in dual language website and then tap 'LOOK UP' button to get theirs translation.",
                getString(R.string.understand));
        dialog.setOnDismissListener(dialogInterface -> onWebInstructionDismissed(dialogInterface));
        dialog.show();
    }

    private static void onLyricsInstructionDismissed(DialogInterface dialogInterface){

    }

    private static void onWebInstructionDismissed(DialogInterface dialogInterface){

    }

    /**
     * Passes the detected language code as the item's text and the query as its label; what
     * PictureDialog does with those fields is up to that class.
     */
    private void showTranslateDialog(View view){
        SuggestionItem item = new SuggestionItem();
        item.text = languageCode;
        item.label = searchText;
        new PictureDialog(this, item).show();
    }

    // Builds a tab entry of the given type.
    private static AcademicEntry newEntry(String type, String label, String url) {
        AcademicEntry entry = new AcademicEntry(type);
        entry.label = label;
        entry.url = url;
        return entry;
    }

    // Builds a tab entry with the default type.
    private static AcademicEntry newEntry(String label, String url) {
        // Entries built here keep AcademicEntry's default type; unless that type is "l" or "r",
        // loadPage fills the "[0]" placeholder in the URL with the encoded query.
        AcademicEntry entry = new AcademicEntry();
        entry.label = label;
        entry.url = url;
        return entry;
    }

    /**
     * Back first walks the current tab's WebView history, and only when none is left does it show
     * a loaded interstitial and leave. Example: after following two links in tab 0, the first two
     * presses each go back one page and the third closes the screen.
     */
    @Override
    public void onBackPressed() {
        // getCachedFragment returns null for a position that createFragment has not yet produced,
        // and a cached fragment whose view was destroyed has a null webView; both cases fall
        // through to leaving the activity.
        final WebFragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        if(fragment != null){
            WebView webView = fragment.webView;
            if(webView != null){
                if (webView.canGoBack()) {
                    fragment.webView.goBack();
                    return;
                }
            }
        }

        if(interstitialAd != null){
            // The ad is started right before super.onBackPressed() finishes the activity; the
            // interstitialAd field itself is not reset here.
            AdsHelper.adsEnabled = false;
            interstitialAd.show(this);
        }
        super.onBackPressed();
    }

    /**
     * Ignores null and non-ImageView views, then dispatches on the view id. speak_button2
     * translates the current lookup text, speak_button translates the query, and back_button
     * behaves like the hardware back key.
     */
    @Override
    public void onClick(View view)
    {
       if (view == null) return;
        if (!(view instanceof ImageView)) return;

        // Case-insensitive, so a detected code such as "EN" also counts as English.
        boolean en = languageCode.equalsIgnoreCase("en");
        int id = view.getId();
       if (id == R.id.speak_button2) {
            String text = lookupTextView.getText().toString();
            // Detection runs on the lookup text, not on the query. An English result goes through
            // translateAsync, while every other code, "zh-cn" included, is passed to translateTo
            // as the target.
            Language lang = Language.detect(text, null);
            if(lang.code.equalsIgnoreCase("en"))
                translateAsync(text);
            else if(lang.code.equalsIgnoreCase("zh-cn"))
                translateTo(text, "zh-cn");
            else
                translateTo(text, lang.code );
        }
       else if (id == R.id.speak_button)  {
           if(en)
                translateTo(searchText, "en");
           else
                translateTo(searchText, languageCode);
        }
       else if (id == R.id.back_button) {
            onBackPressed();
        }
    }


    /**
     * Order matters here: the layout must be set before any findViewById, the extras are checked
     * before the views are wired, and the adapter must exist before the mediator attaches and
     * before the saved index is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The orientation ignores the sensor, so turning the device does not rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_webs);

        intent = getIntent();
        searchText = intent.getStringExtra("qx");
        tabType = intent.getStringExtra("tx");

        // Without a query there is nothing to show or substitute, so the activity closes before
        // any view is wired.
        if(searchText == null){
            finish();
            return;
        }

        // languageCode is derived from the query, not from the lookup text that onClick detects
        // separately.
        Language lang = Language.detect(searchText, null);
        languageCode = lang.code;
        resources = getResources();

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackButtonClicked(view));

        titleView = findViewById(R.id.textview);
        coordinatorLayout = findViewById(R.id.coordinator);

        changeLangButton = findViewById(R.id.change_lang_button);
        pictureButton = findViewById(R.id.picture_button);
        speakButton = findViewById(R.id.speak_button);
        helpButton = findViewById(R.id.help_button);
        tabLayout = findViewById(R.id.tabs);
        titleView.setText(searchText);

        // Each category fills items with one AcademicEntry per tab and reads its own saved tab
        // index from PrefsStore.
        List<AcademicEntry> items = new ArrayList<>();
        int savedIndex = 0;

        // Categories with fixed link lists use the types "r", "l" or "w". The search categories
        // from "hanzi" to "vdo" use URL templates with a "[0]" placeholder. An unknown key leaves
        // items empty, so the pager has no pages and the tab strip is hidden.
        switch (tabType){
            case "gr":{
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                items.add(newEntry("r","1", "https://en.wikipedia.org/wiki/Chinese_grammar"));
                items.add(newEntry("r","2", "https://www.chineseboost.com/grammar/"));
                items.add(newEntry("r","3", "https://ltl-xian.com/basic-chinese-grammar/"));
                items.add(newEntry("r","4", "https://ninchanese.com/chinese-grammar-lessons/"));
                items.add(newEntry("r","5", "https://m.youtube.com/channel/UCvtF4wftYqKxW5cKJMLU7Wg/videos"));
                items.add(newEntry("r","6", "https://m.youtube.com/user/MandarinIsAwesome/videos"));
                items.add(newEntry("r","7", "https://m.youtube.com/playlist?list=PLj6E8qlqmkFtaWdQyPkkTLMFFkOKXEXjr"));
                items.add(newEntry("r","8", "https://m.youtube.com/watch?v=QY0AMmLuiqk"));

                // The reading categories hide the picture, speak, language and help buttons, so
                // only the title and the back button remain.
                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);

                titleView.setText("Grammar");
                // The stored index may be larger than this list; it is clamped to the list size
                // after the switch.
                savedIndex = PrefsStore.getGr();
                break;
            }

            case "adv":{
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                items.add(newEntry("r","1", "https://m.youtube.com/watch?v=RGMO8QcdK9w"));
                items.add(newEntry("r","2", "https://m.youtube.com/watch?v=3uG0THFg5Bw"));
                items.add(newEntry("r","3", "http://mylanguages.org/chinese_adverbs.php"));

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);

                titleView.setText("Adverb");
                savedIndex = PrefsStore.getAdv();
                break;
            }
            case "prep":{
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                items.add(newEntry("r","1", "https://m.youtube.com/watch?v=un0-7NMHku0&t=1553s"));
                items.add(newEntry("r","2", "https://www.fluentu.com/blog/chinese/2018/02/26/chinese-prepositions/"));
                items.add(newEntry("r","3", "https://resources.allsetlearning.com/gramwiki/?title=Preposition"));

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);

                titleView.setText("PREPOSITION");
                savedIndex = PrefsStore.getPrep();
                break;
            }
            case "conj":{
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                items.add(newEntry("r","1", "https://m.youtube.com/watch?v=DGWKVaHNVvA"));
                items.add(newEntry("r","2", "https://m.youtube.com/watch?v=hezz6WrbIlY"));
                items.add(newEntry("r","3", "https://m.youtube.com/watch?v=Hc8cg0ZvH_Q"));
                items.add(newEntry("r","4", "https://resources.allsetlearning.com/chinese/grammar/Conjunction"));

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);

                titleView.setText("CONJUNCTION");
                savedIndex = PrefsStore.getConj();
                break;
            }

            case "learn":{
                // Scrollable mode lets the fourteen tabs run past the screen width instead of
                // sharing it equally.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                items.add(newEntry("r","1", "https://m.youtube.com/channel/UCJo9fLlf6isdzUuVvJA52tA"));
                items.add(newEntry("r","2", "https://m.youtube.com/channel/UCdwdSGQsSbcapDmODtOr58g"));
                items.add(newEntry("r","3", "https://m.youtube.com/channel/UCJdwm0ut_GzVT5VzzylqDQA"));
                items.add(newEntry("r","4", "https://m.youtube.com/user/learnchinesenow"));
                items.add(newEntry("r","5", "https://m.youtube.com/channel/UCn95q4rBdmP1wWVAZ0244_Q"));
                items.add(newEntry("r","6", "https://m.youtube.com/channel/UCgCrOLcWvSFl5K2ld0nKS7w"));
                items.add(newEntry("r","7", "https://m.youtube.com/channel/UCJhnlRY-oKpanPGSvL8Ml8Q"));
                items.add(newEntry("r","8", "https://m.youtube.com/channel/UCQ3IlLg5VGeydxtswBoyt6A"));
                items.add(newEntry("r","9", "https://m.youtube.com/channel/UC2fAiRQHRQT9aj9P_ijYeow"));
                items.add(newEntry("r","10", "https://m.youtube.com/user/theforeverastudent/featured"));
                items.add(newEntry("r","11", "https://m.youtube.com/user/LitaoChinese"));
                items.add(newEntry("r","12", "https://m.youtube.com/channel/UCipQJmg3yqouy6MRtPv_0Bg"));
                items.add(newEntry("r","13", "https://m.youtube.com/channel/UCSXriUqkzZmAQklQ0N9XFVw/videos"));
                items.add(newEntry("r","14", "https://m.youtube.com/channel/UCeo3JwE3HezUWFdVcehQk9Q"));

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);

                titleView.setText("LEARN 🇨🇳");
                savedIndex = PrefsStore.getLn2();
                break;
            }
            case "lyrics":{
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Type "l" marks lyrics pages: loadPage uses their URLs as they are and shows the
                // lyrics instruction rather than the general one.
                items.add(newEntry("l", "0", "https://m.youtube.com/channel/UCt6u2Gr6RaQ-Ow3jp7Q6qOw/videos"));
                items.add(newEntry("l", "1", "https://m.youtube.com/channel/UC345x_D7DgK5313D3ftM_EQ/videos?sort=p"));
                items.add(newEntry("l", "2", "https://m.youtube.com/channel/UCDnXWneJjRrg_e8S-CamF-Q/videos?sort=p"));
                items.add(newEntry("l", "3", "https://m.youtube.com/channel/UC85sPcHd2KMPzX8kLcVRQZw/videos"));
                items.add(newEntry("l", "4", "https://m.youtube.com/channel/UClVZ1wxpfCEF3ugZPkk3Zdw/videos"));
                items.add(newEntry("l", "5", "https://m.youtube.com/channel/UCc0vR4YlrUprAX_AMylgOvg/videos?sort=p"));
                items.add(newEntry("l", "6", "https://m.youtube.com/user/karendaidai/videos"));
                items.add(newEntry("l", "7", "https://m.youtube.com/channel/UCcX0TICA4sIxGZC_swRSFPg/videos?sort=p"));
                items.add(newEntry("l", "8", "https://m.youtube.com/channel/UCC3EcrXH6Wu1-iu8dqDwhgw/videos"));
                items.add(newEntry("l", "9", "https://m.youtube.com/channel/UCacovjpY77uA6cciTNR-RSg/videos"));
                items.add(newEntry("l", "10", "https://m.youtube.com/channel/UCepM0vns4O9M_9c4S96dxGQ/videos?sort=p"));
                items.add(newEntry("l", "11", "https://m.youtube.com/channel/UCVtQ46xfhwOE5wc4poRZqTQ/videos"));
                items.add(newEntry("l", "12", "https://m.youtube.com/channel/UCHAZVoGWQz8g_fXketxiSMA/videos?sort=p"));
                items.add(newEntry("l", "13", "https://m.youtube.com/user/NTUChorus/featured"));
                items.add(newEntry("l", "14", "https://m.youtube.com/channel/UC4xrKaU3_K-u118gTYqiJww"));
                items.add(newEntry("l", "15", "https://m.youtube.com/channel/UCzBGuNDyRSGvYCaJWjz_xrg/videos?sort=p"));
                items.add(newEntry("l", "16", "https://m.youtube.com/user/ibud2012/videos"));
                items.add(newEntry("l", "17", "https://m.youtube.com/channel/UCcY-R_7A2gHBrW-ryyTxjPA/videos"));
                items.add(newEntry("l", "18", "https://www.youtube.com/channel/UCVtO4vEgU9uldq1Yj--TwbA/videos"));
                items.add(newEntry("l", "LIVE", "https://m.youtube.com/watch?v=Op3hTg9W66U"));

                savedIndex = PrefsStore.getLy2();

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                // Lyrics and news are the two categories that keep the help button; here it opens
                // the lyrics instruction.
                helpButton.setVisibility(View.VISIBLE);

                titleView.setText("LYRICS 🎼");
                helpButton.setOnClickListener(view -> showLyricsInstruction(view));
                break;
            }
            case "news":{
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // The type "w" entries come first. loadPage still calls replace on their URLs, but
                // these contain no "[0]", so they load unchanged.
                items.add(newEntry("w","China Daily", "http://language.chinadaily.com.cn/news_bilingual/"));
                items.add(newEntry("w","NYTimes", "https://cn.nytimes.com"));
                items.add(newEntry("w","LBTimes", "https://features.ltn.com.tw/english"));
                items.add(newEntry("w","VOA Chinese", "https://www.voachinese.com/z/2404"));
                items.add(newEntry("w","KeKe", "http://m.kekenet.com/read/news/"));

                // From index 5 on the entries are type "r". The page-change callback hides the
                // help button only for positions greater than 5, so it is visible on indexes 0
                // through 5.
                items.add(newEntry("r","CCTV", "https://m.youtube.com/user/cctvch"));
                items.add(newEntry("r","CGTN", "https://m.youtube.com/channel/UCviqjOZN3ZvDEmZfHuUKCIQ/videos"));
                items.add(newEntry("r","VOA", "https://m.youtube.com/user/VOAchina"));
                items.add(newEntry("r","BBC", "https://m.youtube.com/user/BBCZhongwen"));
                items.add(newEntry("r","NG", "https://m.youtube.com/user/NGCTaiwan"));
                items.add(newEntry("r","SCMP", "https://m.youtube.com/user/scmp888"));
                items.add(newEntry("r","NCTV", "https://m.youtube.com/user/ChinaViewTV"));
                items.add(newEntry("r","DA", "https://m.youtube.com/user/DaAiVideo/featured"));
                items.add(newEntry("r","CHINA MATTERS", "https://m.youtube.com/channel/UCFjgwGAVYtThJdn2i8F8AWw"));
                items.add(newEntry("r","Liziqi", "https://m.youtube.com/channel/UCoC47do520os_4DBMEFGg4A/videos"));

                savedIndex = PrefsStore.getNws();

                pictureButton.setVisibility(View.GONE);
                speakButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.VISIBLE);

                helpButton.setOnClickListener(view -> showWebInstruction(view));
                titleView.setText("NEWS");
                break;
            }
            case "hanzi":{
                // With a single tab the tab strip is hidden. The query replaces "[0]" after
                // Uri.encode, so a query "a b" fills the placeholder as "a%20b".
                items.add(newEntry("Hanzi","http://hanzicraft.com/character/[0]"));
                savedIndex = PrefsStore.getHz();
                // Among the search categories only hanzi hides the help button; the others leave
                // it, and the picture, speak and language buttons, as the layout defines them.
                helpButton.setVisibility(View.GONE);
                break;
            }

            case "con":{
                items.add(newEntry("COLLOCATION","http://cca.xingtanlu.cn/index.php?action=page&pid=8&do=search&name=[0]"));
                savedIndex = PrefsStore.getCpn();
                break;
            }
            case "col":{
                // All three tabs share one query, and each template receives the same encoded
                // text.
                items.add(newEntry("Oxford","https://www.oxfordlearnersdictionaries.com/definition/english/[0]"));
                items.add(newEntry("JTW","http://www.just-the-word.com/main.pl?word=[0]"));
                items.add(newEntry("FC","http://www.freecollocation.com/search?word=[0]"));

                savedIndex = PrefsStore.getCp();
                break;
            }


            case "exn":{
                items.add(newEntry("JUKUU","http://www.jukuu.com/search.php?q=[0]"));

                savedIndex = PrefsStore.getExz();
                break;
            }
            case "exs":{
                items.add(newEntry("1","http://sentencedict.com/[0].html"));
                items.add(newEntry("2","http://sentence.yourdictionary.com/[0]"));

                savedIndex = PrefsStore.getEx();
                break;
            }
            case "vdo":{
                // Reading the saved index before adding entries is fine because the clamp runs
                // only after the switch.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                savedIndex = PrefsStore.getVdo();
                items.add(newEntry("1","https://youglish.com/search/[0]"));
                items.add(newEntry("2","https://www.playphrase.me/#/search?q=[0]"));
                break;
            }

            // Unknown category: items stays empty and savedIndex stays 0.
            default:{

            }
        }


        // The adapter keeps this list itself rather than a copy, so any later change to items must
        // be followed by a notify call on the adapter.
        pagerAdapter = new WebsPagerAdapter(this, searchText, items);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // attach() asks configureTab for each position's label, so pagerAdapter must already be
        // set; the mediator also rebuilds the tabs when the adapter reports data changes.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position)).attach();

        // Built here but registered in onStart and removed in onStop, so it reacts to page
        // selections only while the activity is started.
        pageChangeListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // All stored indexes are read up front, and each case compares the new position
                // with its own value. Example: with lyrics stored at 3, selecting tab 3 does
                // nothing; selecting tab 5 stores 5, sets needsReload and reloads tab 5's cached
                // fragment if there is one.
                int cp = PrefsStore.getCp();
                int cpn = PrefsStore.getCpn();
                int exs = PrefsStore.getEx();
                int exn = PrefsStore.getExz();

                int ln1 = PrefsStore.getLy2();
                int ln2 = PrefsStore.getLn2();
                int hz = PrefsStore.getHz();
                int vdo = PrefsStore.getVdo();
                int nws = PrefsStore.getNws();

                int prep = PrefsStore.getPrep();
                int conj = PrefsStore.getConj();
                int adv = PrefsStore.getAdv();
                int gr = PrefsStore.getGr();

                switch (tabType) {
                    case "lyrics":
                        if (ln1 != position) {
                            // This repeats the outer comparison, so needsReload is set whenever
                            // the position changes. Nothing in this callback clears it; only
                            // onResume does, which calls pagerAdapter.notifyDataSetChanged().
                            if (position != PrefsStore.getLy2())
                                needsReload = true;
                            PrefsStore.setLy2(position);
                            if(needsReload){
                                // fragmentCache is keyed by position. loadPage returns early when
                                // the fragment has no host or no view, so reloading a cached
                                // fragment whose view is gone has no effect.
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "learn":
                        if (ln2 != position) {
                            if (position != PrefsStore.getLn2())
                                needsReload = true;
                            PrefsStore.setLn2(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "hanzi":
                        if (hz != position) {
                            if (position != PrefsStore.getHz())
                                needsReload = true;
                            PrefsStore.setHz(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "vdo":
                        if (vdo != position) {
                            if (position != PrefsStore.getVdo())
                                needsReload = true;
                            PrefsStore.setVdo(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "con":
                        // "con" and "col" store into separate keys (Cpn and Cp); swapping the
                        // getter or setter would make one category reopen at the other's index.
                        if (cpn != position) {
                            if (position != PrefsStore.getCpn())
                                needsReload = true;
                            PrefsStore.setCpn(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    case "col":
                        if (cp != position) {
                            if (position != PrefsStore.getCp())
                                needsReload = true;
                            PrefsStore.setCp(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "exs":
                        if (exs != position) {
                            if (position != PrefsStore.getEx())
                                needsReload = true;
                            PrefsStore.setEx(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;

                    case "exn": {
                        if (exn != position) {
                            // "exn" and "exs" likewise keep separate keys, Exz and Ex.
                            if (position != PrefsStore.getExz())
                                needsReload = true;
                            PrefsStore.setExz(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    }

                    case "news":{
                        if (nws != position) {
                            if (position != PrefsStore.getNws())
                                needsReload = true;
                            PrefsStore.setNws(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }

                        // Unlike the reload, this check sits outside the comparison, so the help
                        // button is updated on every selection, including one that matches the
                        // stored index.
                        if(position > 5){
                            helpButton.setVisibility(View.GONE);
                        }
                        else{
                            helpButton.setVisibility(View.VISIBLE);
                        }
                        break;

                    }

                    case "gr":{
                        if (gr != position) {
                            if (position != PrefsStore.getGr())
                                needsReload = true;
                            PrefsStore.setGr(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    }
                    case "adv":{
                        if (adv != position) {
                            if (position != PrefsStore.getAdv())
                                needsReload = true;
                            PrefsStore.setAdv(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    }
                    case "prep":{
                        if (prep != position) {
                            if (position != PrefsStore.getPrep())
                                needsReload = true;
                            PrefsStore.setPrep(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    }
                    case "conj":{
                        if (conj != position) {
                            if (position != PrefsStore.getConj())
                                needsReload = true;
                            PrefsStore.setConj(position);
                            if(needsReload){
                                WebFragment cachedFragment = pagerAdapter.fragmentCache.get(position);
                                if(cachedFragment != null){
                                    cachedFragment.loadPage();
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };

        // Protects against a stored index from a longer list: with three tabs, a stored 5 becomes
        // 0.
        if(savedIndex >= items.size())
            savedIndex = 0;
        // Passing false skips the scroll animation, so the pager opens directly on the saved tab.
        viewPager.setCurrentItem(savedIndex, false);


        // With one tab or none there is nothing to switch between, so the tab strip is hidden.
        if(items.size() < 2)
            tabLayout.setVisibility(View.GONE);

        // These listeners are set for every category, including those whose buttons were hidden
        // above.
        changeLangButton.setOnClickListener(view -> openInDictionary(view));
        pictureButton.setOnClickListener(view -> showTranslateDialog(view));
        speakButton.setOnClickListener(this);

        bindViews();
    }

    /**
     * Returns early when PopupDialog.showIfNotConnected returns true, which skips both the adapter
     * refresh and the ad check.
     */
    @Override
    public  void onResume(){
        super.onResume();
        if(PopupDialog.showIfNotConnected(this))
            return;

        // The flag is cleared before pagerAdapter.notifyDataSetChanged() runs, so one page change causes one call per
        // resume.
        if(needsReload){
            needsReload = false;
            pagerAdapter.notifyDataSetChanged();
        }

        // Worked cases for the expression below, with r = App.randomInt(0, 100): up to 128 words,
        // never; 129–1024, only when r is below 3; 1025–2048, below 12; 2049–3072, below 15;
        // 3073–4096, below 18; 4097–7500, below 21; 7501–15000, below 27; above 15000, below 24.
        int cnt = PrefsStore.getWcn();

        // The more words counted, the higher the chance that an ad is loaded.
        boolean showAds = cnt > 128 &&
                !(cnt > 1024
                        ? cnt > 2048
                        ? cnt > 3072
                        ? cnt > 4096
                        ? cnt > 7500
                        ? cnt > 15000 ? App.randomInt(0, 100) >= 24 : App.randomInt(0, 100) >= 27
                        : App.randomInt(0, 100) >= 21
                        : App.randomInt(0, 100) >= 18
                        : App.randomInt(0, 100) >= 15
                        : App.randomInt(0, 100) >= 12
                        : App.randomInt(0, 100) >= 3);
        // The random draw above runs even when adsEnabled is false; only the load is skipped.
        showAds = adsEnabled && (showAds);
        if(showAds){
            // A loaded ad is kept across resumes, and a new request is made only while none is
            // held.
            if(interstitialAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID",
                        adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd loadedAd) {
                                // Kept for onBackPressed, which shows it when the user leaves the
                                // screen.
                                interstitialAd = loadedAd;
                            }
                        });
            }
        }
    }

    /**
     * Hands the query to App.openTranslators; the view parameter only makes the method fit a click
     * lambda.
     */
    private void openInDictionary(View view){
        App.openTranslators(this, searchText);
    }

    /**
     * Created in onCreate; calling finish() inside onCreate skips onStart, so onStart never sees
     * it null.
     */
    ViewPager2.OnPageChangeCallback pageChangeListener;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so a stopped activity does not write tab indexes.
        viewPager.registerOnPageChangeCallback(pageChangeListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Called by TabLayoutMediator for each position; the tab text is the entry's label, for
     * example "2" for the second grammar tab.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns true, which consumes any long click delivered to it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Holds one WebView page per tab. Its settings come from the arguments set in newInstance;
     * onCreateView inflates the view and loads the page, and onDestroyView destroys the WebView
     * and drops its client.
     */
    public static class WebFragment extends Fragment {
        public int index;
        WebView webView;
        ProgressBar progressBar;
        ProgressWebViewClient webClient;

        private String query;
        private String urlTemplate;
        /**
         * Refreshed at the start of every loadPage call.
         */
        Activity hostActivity;
        private String tabType;
        View rootView;

        /**
         * The argument keys "w", "u", "t" and "index" must match the ones onCreate reads back. A
         * recreated fragment gets its state only from this Bundle.
         */
        public static WebFragment newInstance(int index, String query, String urlTemplate, String tab) {
            WebFragment fragment = new WebFragment();
            Bundle args = new Bundle();
            args.putString("w", query);
            args.putString("u", urlTemplate);
            args.putString("t", tab);
            args.putInt("index", index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                index = args.getInt("index");
                query = args.getString("w");
                urlTemplate = args.getString("u");
                tabType = args.getString("t");
            }
        }


        @Override
        public void onAttach(Context activity)
        {
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.fragment_webs, container, false);
            webView = rootView.findViewById(R.id.webview);
            progressBar = rootView.findViewById(R.id.progressBar);
            // The first load runs as soon as the view exists; later reloads come from the
            // activity's page-change callback.
            loadPage();
            return rootView;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public void loadPage(){

            // The host is looked up on every load. When getActivity() yields null or the view is gone, nothing is loaded, and
            // neither the WebView nor the dialogs are touched.
            hostActivity = getActivity();
            if (hostActivity == null || webView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            String url = "";

            // Types "l" and "r" are fixed links used as they are. Any other type is a template in
            // which String.replace substitutes every "[0]" with the encoded query, so a template
            // ending "?q=[0]" and the query "a b" give "?q=a%20b".
            if (tabType.equals("l") || tabType.equals("r")) {
                url = urlTemplate;
            } else {
                url = urlTemplate.replace("[0]", Uri.encode(query));
            }

            // One client per view is reused across reloads and stays bound to that view's
            // progressBar.
            if(webClient == null)
                webClient = new ProgressWebViewClient(progressBar);

            WebSettings webSettings = webView.getSettings();
            // These settings are reapplied on every load, before the client and the URL are set.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            webView.setWebViewClient(webClient);
            webView.loadUrl(url);

            // Which first-run instruction appears depends on the type, and each appears only when
            // its PrefsStore consume call returns true.
            if (tabType.equals("l")) {
                if(PrefsStore.consumeFl()) {

                    Dialog dialog = new PopupDialog(hostActivity, "INSTRUCTION",
                            "SELECT lyrics in any video and then tap 'LOOK UP' button to get translation.", getString(R.string.understand));
                    dialog.show();

                }
            } else {
                if(PrefsStore.consumeF3()) {
                    Dialog dialog = new PopupDialog(hostActivity, "😎 INSTRUCTION 😎", "SELECT texts and then tap 'LOOK UP' button to get theirs translation.",
                            getString(R.string.understand));
                    dialog.show();
                }

            }
        }

        @Override
        public void onDestroyView() {
            // After destroy the reference is cleared, so a later loadPage on this cached fragment
            // returns early instead of touching a destroyed view. The client is dropped as well,
            // so the next view gets one bound to its own progressBar.
            super.onDestroyView();
            if(webView != null)
                webView.destroy();
            webView = null;
            webClient = null;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onPause() {
            super.onPause();
            if(webView != null)
                webView.onPause();
        }

        @Override
        public void onResume() {
            // Resumes the WebView with the fragment; skipped when no view exists.
            super.onResume();
            if(webView != null)
                webView.onResume();
        }
    }

    /**
     * Creates a WebFragment for each entry and remembers it by position in fragmentCache, so the
     * activity can reach a tab's fragment for back navigation and reloads.
     */
    public static class WebsPagerAdapter extends FragmentStateAdapter {
        public List<AcademicEntry> items;
        /**
         * Filled only by createFragment, and this adapter never removes entries, so a fragment
         * whose view was destroyed stays reachable here with a null webView.
         */
        public Map<Integer, WebFragment> fragmentCache = new HashMap<>();

        private final String query;

        public WebsPagerAdapter(FragmentActivity fm, String query, List<AcademicEntry> items) {
            super(fm);
            this.items = items;
            this.query = query;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }


        @Override
        public Fragment createFragment(int position) {
            // Reuses the cached fragment for the position when one exists; otherwise it builds one
            // from the entry's URL and type and caches it. Example: the first request for position
            // 2 creates and stores a fragment, and a later request for 2 returns that same
            // fragment.
            AcademicEntry item = items.get(position);
            WebFragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = WebFragment.newInstance(position, query, item.url, item.type);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        public CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException for a position outside items, so callers pass only
            // positions below getItemCount().
            return items.get(position).label;
        }

        WebFragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }
    }
}
