/*
 * Builds a fixed menu of dictionary sections as WordSummary entries, shows them in a ListView
 * through ContentAdapter, and opens a section when an entry is tapped. onItemClick matches the
 * entry's key against hard-coded strings and starts a dedicated activity for each known key; any
 * other key goes to FragmentsActivity with action "-" and the key in the "ttx" extra. An
 * interstitial may be loaded asynchronously in onCreate and stored in interstitialAd. closeWithAd,
 * reached from the header back button, shows that ad if one has arrived and then finishes.
 */
package info.thana.dictionarychinese.activity;

import app.adapter.ContentAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import app.model.WordSummary;

import app.dictionary.text.PrefsStore;

/**
 * The adapter reports taps with a list position, and onItemClick uses that position as an index
 * into items.
 */
public class ContentsActivity extends BaseActivity implements ContentAdapter.OnItemClickListener {
    /**
     * Menu entries in display order, built once in onCreate; the adapter holds this same list, so
     * the positions it reports match these indices.
     */
    List<WordSummary> items;
    ContentAdapter adapter;
    float screenWidth;
    /**
     * Text size preference read in onCreate and copied into the adapter.
     */
    int fontSize = 0;
    ImageView backButton;
    LinearLayout container;
    /**
     * Set only by the load callback in onCreate, so it stays null until an ad has finished
     * loading, and also when loading fails or never starts.
     */
    InterstitialAd interstitialAd;
    ListView listView;
    /**
     * If no ad has loaded yet, the activity finishes without showing anything.
     */
    private void closeWithAd(final View view) {
        if (interstitialAd != null) interstitialAd.show(this);
        finish();
    }
    @Override
    public void onItemClick(View view, int pos) {
        // Routing uses key, not title, so every key set in onCreate must equal a case label
        // character for character; the Heteronym key, for example, starts with a space in both
        // places. A key with no case falls through to the default branch.
        WordSummary wordSummary = items.get(pos);
        switch (wordSummary.key) {
            case "常用词 - ALL WORDS":
                Intent intent0 = new Intent(this, WFActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and
                // clears the activities above it instead of stacking another copy; every branch
                // except the default sets it.
                intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent0);
                break;
            case "汉语水平考试词汇 - HSK Vocabulary":
                Intent intent1 = new Intent(this, HSKActivity.class);
                // With lv 1, HSKActivity stays on its first page, since it moves the pager only
                // for levels above 1.
                intent1.putExtra("w", "-");
                intent1.putExtra("lv", 1);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case "華語文能力測驗词汇 - TOCFL Vocabulary":
                Intent intent2 = new Intent(this, TOCFLActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
            case "同音词 - Homophone":
                Intent intent3 = new Intent(this, HomophoneActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;
            case " 多音词 - Heteronym":
                Intent intent4 = new Intent(this, HeteronymActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);
                break;
            case "形近字 - Similar & Confusing":
                Intent intent5 = new Intent(this, SimilarsActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent5);
                break;
            case "Chinese Kinship":
                // Kinship, Honorific, Misused English Words and Pronoun all open WebActivity with
                // qx "-" and differ only in the tx value, which is passed as is.
                Intent intent16 = new Intent(this, WebActivity.class);
                intent16.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent16.putExtra("qx", "-");
                intent16.putExtra("tx", "mp");
                startActivity(intent16);
                break;
            case "Chinese Honorific":
                Intent intent17 = new Intent(this, WebActivity.class);
                intent17.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent17.putExtra("qx", "-");
                intent17.putExtra("tx", "ma");
                startActivity(intent17);
                break;
            case "Misused English Words":
                Intent intent18 = new Intent(this, WebActivity.class);
                intent18.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent18.putExtra("qx", "-");
                intent18.putExtra("tx", "mu");
                startActivity(intent18);
                break;
            case "代词 - Pronoun":
                Intent intent20 = new Intent(this, WebActivity.class);
                intent20.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent20.putExtra("qx", "-");
                intent20.putExtra("tx", "mk");
                startActivity(intent20);
                break;
            case "同义集 - Synonym Sets":
                // Synonym Sets and Academic both open SynsetsActivity; the only difference is that
                // the Synonym Sets launch carries the m extra with value "s".
                Intent intent21 = new Intent(this, SynsetsActivity.class);
                intent21.putExtra("m", "s");
                intent21.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent21);
                break;
            case "学术词汇表 - Academic":
                Intent intent22 = new Intent(this, SynsetsActivity.class);
                intent22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent22);
                break;
            case "语法 - Grammar":
                // Unlike the four web entries above, Grammar opens WebsActivity, with tx "gr".
                Intent intent2g = new Intent(this, WebsActivity.class);
                intent2g.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2g.putExtra("qx", "-");
                intent2g.putExtra("tx", "gr");
                startActivity(intent2g);
                break;
            case "量词 - Classifier":
                Intent intent7 = new Intent(this, ClassifiersActivity .class);
                intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent7);
                break;
            default:
                // Adverb, Preposition, Conjunction, Determiner and Vocabulary end up here.
                // FragmentsActivity checks the action "-" and then chooses a fragment from the ttx
                // key, so both must stay as set.
                Intent intent6 = new Intent(this, FragmentsActivity.class);
                intent6.setAction("-");
                intent6.putExtra("ttx", wordSummary.key);
                startActivity(intent6);
                break;
        }
    }
    @Override
    public void onItemLongClick(View view, int position) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        container = findViewById(R.id.container);
        listView = findViewById(R.id.listView);
        // Falls back to 1 when no text size has been saved.
        fontSize = prefs.getInt(DictionaryFacade.textSizeKey, 1);
        screenWidth = PrefsStore.getDensity(getWindowManager());
        // A nightMode of exactly 1 gives a black background; any other value gives white.
        if (nightMode == 1) container.setBackgroundColor(Color.BLACK);
        else  container.setBackgroundColor(Color.WHITE);
        final ContentsActivity ac = this;
        backButton = findViewById(R.id.back_button);
        // The back button goes through closeWithAd, so leaving by this button shows any loaded ad
        // before finishing.
        backButton.setOnClickListener(v -> ac.closeWithAd(v));
        items = new ArrayList<>();

        // Each entry sets title and key to the same string. The title is what the list shows,
        // while the key drives routing in onItemClick and, for default entries, in
        // FragmentsActivity. Changing only the title therefore changes the label but not the
        // destination.
        WordSummary ws0 = new WordSummary();
        ws0.title = "常用词 - ALL WORDS";
        ws0.description = "Words sort by frequency.";
        ws0.key = "常用词 - ALL WORDS";
        items.add(ws0);
        WordSummary ws1 = new WordSummary();
        ws1.title = "汉语水平考试词汇 - HSK Vocabulary";
        ws1.description = "Hanyu Shuiping Kaoshi vocabulary. (5000 words)";
        ws1.key = "汉语水平考试词汇 - HSK Vocabulary";
        items.add(ws1);
        WordSummary ws2 = new WordSummary();
        ws2.title = "華語文能力測驗词汇 - TOCFL Vocabulary";
        ws2.description = "Test Of Chinese as a Foreign Language vocabulary. (8000 words)";
        ws2.key = "華語文能力測驗词汇 - TOCFL Vocabulary";
        items.add(ws2);
        WordSummary ws3 = new WordSummary();
        ws3.title = "同音词 - Homophone";
        ws3.description = "1300 Homophones.";
        ws3.key = "同音词 - Homophone";
        items.add(ws3);
        WordSummary ws4 = new WordSummary();
        ws4.title = " 多音词 - Heteronym";
        ws4.description = "Words with multiple pronunciations.";
        ws4.key = " 多音词 - Heteronym";
        items.add(ws4);
        WordSummary ws5 = new WordSummary();
        ws5.title = "形近字 - Similar & Confusing";
        ws5.key = "形近字 - Similar & Confusing";
        ws5.description = "Similar or confusing chinese characters.";
        items.add(ws5);

        // In this group, Classifier and Pronoun have their own cases in onItemClick; Adverb,
        // Preposition, Conjunction and Determiner reach FragmentsActivity through the default
        // branch.
        WordSummary ws6 = new WordSummary();
        ws6.title = "副词 - Adverb";
        ws6.description = "Learn Chinese adverbs.";
        ws6.key = "副词 - Adverb";
        items.add(ws6);
        WordSummary ws7 = new WordSummary();
        ws7.title = "介词 - Preposition";
        ws7.key = "介词 - Preposition";
        ws7.description = "Learn Chinese prepositions.";
        items.add(ws7);
        WordSummary ws8 = new WordSummary();
        ws8.title = "连词 - Conjunction";
        ws8.key = "连词 - Conjunction";
        ws8.description = "Learn Chinese conjunctions.";
        items.add(ws8);
        WordSummary ws9 = new WordSummary();
        ws9.title = "量词 - Classifier";
        ws9.key = "量词 - Classifier";
        ws9.description = "Learn Chinese classifiers.";
        items.add(ws9);
        WordSummary ws10 = new WordSummary();
        ws10.title = "限定词 - Determiner";
        ws10.key = "限定词 - Determiner";
        ws10.description = "Learn Chinese determiners.";
        items.add(ws10);
        WordSummary ws11 = new WordSummary();
        ws11.title = "代词 - Pronoun";
        ws11.key = "代词 - Pronoun";
        ws11.description = "Learn Chinese pronouns.";
        items.add(ws11);

        WordSummary ws12 = new WordSummary();
        ws12.title = "语法 - Grammar";
        ws12.description = "Learn Chinese grammar.";
        ws12.key = "语法 - Grammar";
        items.add(ws12);

        WordSummary ws13 = new WordSummary();
        ws13.title = "Chinese Kinship";
        ws13.key = "Chinese Kinship";
        ws13.description = "Chinese kinship vocabulary.";
        items.add(ws13);
        WordSummary ws14 = new WordSummary();
        ws14.title = "Chinese Honorific";
        ws14.key = "Chinese Honorific";
        ws14.description = "Chinese honorific words.";
        items.add(ws14);
        WordSummary ws15 = new WordSummary();
        ws15.title = "学术词汇表 - Academic";
        ws15.key = "学术词汇表 - Academic";
        ws15.description = "Academic Word List.";
        items.add(ws15);
        WordSummary ws16 = new WordSummary();
        ws16.title = "同义集 - Synonym Sets";
        ws16.key = "同义集 - Synonym Sets";
        ws16.description = "Synonym sets.";
        items.add(ws16);
        // The list order comes from the sequence of add calls, not from the variable numbers,
        // which skip ws17 and ws19.
        WordSummary ws18 = new WordSummary();
        ws18.title = "Misused English Words";
        ws18.key = "Misused English Words";
        ws18.description = "Frequently misused English words.";
        items.add(ws18);
        // Vocabulary has no case in onItemClick, so it opens FragmentsActivity, which maps this
        // key to VocabFragment.
        WordSummary ws20 = new WordSummary();
        ws20.title = "Vocabulary";
        ws20.key = "Vocabulary";
        ws20.description = "Vocabulary by topic.";
        items.add(ws20);
        // The adapter gets the same list instance that onItemClick indexes.
        adapter = new ContentAdapter(R.layout.content_listitem, items, this);
        adapter.nightMode = nightMode;
        adapter.fontSize = fontSize;
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // Preload an interstitial for only part of the visits
        if (adsEnabled && App.randomInt(0,100) > 69 && interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // With no ad stored, closeWithAd just finishes the activity.
                    interstitialAd = null;
                }
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        }
        TextView ttv = findViewById(R.id.textview);
        ttv.setText("📂 Content");
    }
}
