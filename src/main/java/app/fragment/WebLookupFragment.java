/*
 * Shows a word in a WebView against a choice of online dictionaries, one tab per site.
 * onCreateView detects the word's language and builds the site entries for either a non-English or
 * an English source. It then adds one tab per entry in the same order and loads the page of the
 * saved choice. Tab positions are therefore list indices: selecting a tab stores its index in the
 * preference for the current source kind and loads that entry's URL. The lifecycle methods pass
 * pause, resume and destroy on to the WebView, and onResume also re-selects the saved tab after a
 * delay.
 */
package app.fragment;

import app.dialog.PopupDialog;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.material.tabs.TabLayout;

import info.thana.dictionarychinese.R;

import app.model.AcademicEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads word, view and activity from WordDetailFragment, and replaces the view built there with
 * its own layout.
 */
public class WebLookupFragment extends WordDetailFragment {

    /**
     * Site entries in tab order: index i here is tab i and is also the index stored in the
     * preferences.
     */
    List<AcademicEntry> items;
    TabLayout tabLayout;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Index of the shown site, restored from PrefsStore and reset to 0 when it lies past the end
     * of the list.
     */
    int selectedIndex = 0;
    /**
     * Chooses which preference, Oe or Oc, the tab index is read from and saved to, since the two
     * lists differ in length and order.
     */
    boolean isEnglishSource;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // super runs first for its own setup, but the view it returns is ignored and the field
        // view is set to this fragment's layout.
        super.onCreateView(inflater, parent, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_web, parent, false);
        tabLayout = view.findViewById(R.id.tabs);
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progressBar);
        items = new ArrayList<>();
        // Language is detected on the raw word, before it is encoded.
        Language fromLang = Language.detect(word,null);
        // This local hides the field: from here on word means the percent-encoded form, fit to
        // append to a URL path or query, while this.word stays raw.
        String word = Uri.encode(this.word);
        selectedIndex = 0;
        // A null detection or the code en both lead to the English list; any other detected code
        // leads to the non-English list.
        if(fromLang!=null && !fromLang.code.equals("en")){
            // Restores the last tab chosen for non-English words, kept apart from the one for
            // English words.
            selectedIndex = PrefsStore.getOc();
            isEnglishSource = false;

            AcademicEntry item = new AcademicEntry();
            item.name = "BAIDU";
            // Each URL is the site's fixed prefix with the URL-encoded word appended.
            item.url = "https://dict.baidu.com/s?wd="+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "BAIKE";
            item.url = "https://wapbaike.baidu.com/item/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "YOUDAO";
            item.url = "https://m.youdao.com/dict?q="+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "PINPIN";
            item.url = "http://dictionary.pinpinchinese.com/search/t/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "JAPANESE";
            item.url = "https://jisho.org/search/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "GERMAN";
            // These Glosbe links put the source and then the target language code in the path,
            // here zh to each target.
            item.url = "https://en.glosbe.com/zh/de/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "FRENCH";
            item.url = "https://en.glosbe.com/zh/fr/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "SPANISH";
            item.url = "https://en.glosbe.com/zh/es/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "PORTUGUESE";
            item.url = "https://en.glosbe.com/zh/pt/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "RUSSIAN";
            item.url = "https://en.glosbe.com/zh/ru/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "ARABIC";
            item.url = "https://en.glosbe.com/zh/ar/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "MALAY";
            item.url = "https://en.glosbe.com/zh/ms/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "INDONESIAN";
            item.url = "https://en.glosbe.com/zh/id/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "THAI";
            item.url = "https://en.glosbe.com/zh/th/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "LAOS";
            item.url = "https://en.glosbe.com/zh/lo/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "KHMER";
            item.url = "https://en.glosbe.com/zh/km/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "BURMESE";
            item.url = "https://en.glosbe.com/zh/my/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "TAGALOG";
            item.url = "https://en.glosbe.com/zh/tl/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "VIETNAMESE";
            item.url = "https://en.glosbe.com/zh/vi/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "HINDI";
            item.url = "https://en.glosbe.com/zh/hi/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "BENGALI";
            item.url = "https://en.glosbe.com/zh/bn/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "URDU";
            item.url = "https://en.glosbe.com/zh/ur/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "KOREAN";
            item.url = "https://en.glosbe.com/zh/ko/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "SWEDISH";
            item.url = "https://en.glosbe.com/zh/sv/"+word;
            items.add(item);

        } else{
            // Restores the last tab chosen for English words.
            selectedIndex = PrefsStore.getOe();
            isEnglishSource = true;

            AcademicEntry item = new AcademicEntry();
            item.name = "OXFORD";
            item.url = "https://www.oxfordlearnersdictionaries.com/definition/english/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "CAMBRIDGE";
            item.url = "https://dictionary.cambridge.org/dictionary/english-chinese-simplified/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "VOCABULARY";
            item.url = "https://www.vocabulary.com/dictionary/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "WIKTIONALY";
            item.url = "https://en.m.wiktionary.org/wiki/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "PINPIN";
            item.url = "http://dictionary.pinpinchinese.com/search/t/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "YOUDAO";
            item.url = "https://m.youdao.com/dict?q="+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "ETYMOLOGY";
            item.url = "https://www.etymonline.com/word/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "CHINESE";
            // The English list's Glosbe links use en as the source, so this entry translates into
            // zh and the later ones into other targets.
            item.url = "https://en.glosbe.com/en/zh/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "JAPANESE";
            item.url = "https://jisho.org/search/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "GERMAN";
            item.url = "https://en.glosbe.com/en/de/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "FRENCH";
            item.url = "https://en.glosbe.com/en/fr/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "SPANISH";
            item.url = "https://en.glosbe.com/en/es/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "PORTUGUESE";
            item.url = "https://en.glosbe.com/en/pt/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "RUSSIAN";
            item.url = "https://en.glosbe.com/en/ru/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "ARABIC";
            item.url = "https://en.glosbe.com/en/ar/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "MALAY";
            item.url = "https://en.glosbe.com/en/ms/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "INDONESIAN";
            item.url = "https://en.glosbe.com/en/id/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "THAI";
            item.url = "https://en.glosbe.com/en/th/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "LAOS";
            item.url = "https://en.glosbe.com/en/lo/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "KHMER";
            item.url = "https://en.glosbe.com/en/km/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "BURMESE";
            item.url = "https://en.glosbe.com/en/my/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "TAGALOG";
            item.url = "https://en.glosbe.com/en/tl/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "VIETNAMESE";
            item.url = "https://en.glosbe.com/en/vi/"+word;
            items.add(item);
            item = new AcademicEntry();
            item.name = "HINDI";
            item.url = "https://en.glosbe.com/en/hi/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "BENGALI";
            item.url = "https://en.glosbe.com/en/bn/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "URDU";
            item.url = "https://en.glosbe.com/en/ur/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "KOREAN";
            item.url = "https://en.glosbe.com/en/ko/"+word;
            items.add(item);

            item = new AcademicEntry();
            item.name = "SWEDISH";
            item.url = "https://en.glosbe.com/en/sv/"+word;
            items.add(item);



        }

        // Guards against a saved index beyond this list: for example, an index of 30 with the 28
        // English entries becomes 0.
        if(selectedIndex >= items.size()){
            selectedIndex = 0;
        }

        // Each tab gets its list index as its tag, and tabs are added in list order, so a tab's
        // position picks the matching entry.
        int count = 0;
        for(AcademicEntry item: items){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(item.name);
            // TabLayout selects the first tab added on its own, before the listener below is
            // attached, so that selection loads nothing.
            tabLayout.addTab(tab.setTag(count));
            count++;
        }


        WebSettings webSettings = webView.getSettings();
        // Enables DOM storage for pages that use localStorage or sessionStorage.
        webSettings.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // ProgressWebViewClient is given the progress bar to show page loading.
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        // Loads the saved site directly, since the matching tab is selected only later, in
        // onResume.
        webView.loadUrl(items.get(selectedIndex).url);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position equals the list index, so it is saved as is and used to pick the
                // URL.
                selectedIndex = tab.getPosition();
                // Saves to the preference for the current source kind, so English and non-English
                // words each keep their own last tab.
                if(isEnglishSource){
                    PrefsStore.setOe(selectedIndex);
                } else {
                    PrefsStore.setOc(selectedIndex);
                }

                AcademicEntry item = items.get(selectedIndex);
                webView.loadUrl(item.url);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shows the text selection instruction only when PrefsStore.consumeF3 returns true.
        if(PrefsStore.consumeF3()){
            PopupDialog dlg = new PopupDialog(activity,"INSTRUCTION","SELECT texts and then tap 'LOOK UP' button to get theirs translation.",getString(R.string.understand));
            dlg.show();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroyed after super, so the page and its resources are released when the view goes.
        if(webView!=null) webView.destroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the page is paused and resumed along with the fragment.
        if(webView!=null) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView!=null) webView.onResume();
        // Copies the index now, so the posted task selects the tab that was current at resume even
        // if selectedIndex changes during the delay.
        final int selected = selectedIndex;
        //select Tab 180 ms after resume
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bounds check skips an index past the tab count. Selecting a different tab
                // fires onTabSelected, which saves the index and reloads that URL; selecting the
                // tab already selected fires only onTabReselected, which does nothing.
                if(tabLayout !=null && tabLayout.getTabCount() > selected){
                    TabLayout.Tab tab = tabLayout.getTabAt(selected);
                    tab.select();
                }
            }
        }, 180);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
