/*
 * Lists every tag from DictionaryFacade in a RecyclerView with dividers and night-mode colours,
 * and shows a lookup panel for a word through showLookup. onDestroy saves the first visible
 * position and onCreate restores it, so the list reopens where it was left. An interstitial may be
 * preloaded on create and is shown from onBackPressed, which the header back button also calls.
 */
package info.thana.dictionarychinese.activity;

import app.adapter.HeteronymAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lookup.LookupBaseActivity;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;

/**
 * The lookup views, coordinatorLayout, setSenseText and bindViews used here come from
 * LookupBaseActivity.
 */
public class HeteronymActivity extends LookupBaseActivity {
    public RecyclerView recyclerView;
    public List<String> items;
    HeteronymAdapter adapter;
    LinearLayoutManager layoutManager;
    float density = 1;
    ImageView backButton;
    InterstitialAd interstitialAd = null;
    @Override
    public void showLookup(String w) {
        // The panel is made visible before the checks below, so a null or blank word still shows
        // it, just without new text.
        bottomFrame.setVisibility(View.VISIBLE);
        if (w != null) {
            // Brackets and ideographic spaces are not part of the searched word
            String cleaned = w.replace("(", " ");
            cleaned = cleaned.replace(")", " ");
            cleaned = cleaned.replace("　", " ");
            // For example, "(行)" becomes " 行 " and trims to "行"; only the first character of the
            // trimmed text decides the CJK flag.
            cleaned = cleaned.trim();
            if (cleaned.length() > 0) {
                char first = cleaned.charAt(0);
                boolean isCjk = Language.isCjk(first);
                // The raw word, brackets included, is kept as the tag and shown as the heading,
                // while only the cleaned form goes to setSenseText.
                bottomFrame.dependencyTag = w;
                lookupTextView.setText(w);
                // Slides the panel back to its resting position over 300 ms.
                bottomFrame.animate().setDuration(300).translationY(0);
                setSenseText(contentTextView, cleaned, isCjk);
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (interstitialAd != null)  {
            // The static AdsHelper.adsEnabled flag is cleared before showing and is not set back
            // anywhere in this class.
            AdsHelper.adsEnabled = false;
            interstitialAd.show(this);
        }
        // The ad is shown first, and the normal back handling still runs right after.
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(info.thana.dictionarychinese.R.layout.activity_heteronyme);
        density = getResources().getDisplayMetrics().density;
        recyclerView = findViewById(info.thana.dictionarychinese.R.id.recycler_view);
        coordinatorLayout = findViewById(info.thana.dictionarychinese.R.id.coordinator);
        items = DictionaryFacade.getAllTags();
        adapter = new HeteronymAdapter(items, this);
        // The third argument is 4 dp in pixels; with a density of 2.75 it is (int) 11.0 = 11.
        adapter.setDisplayOptions(textSizeMode, nightMode, (int) (4 * density), density);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getDrawable(this, info.thana.dictionarychinese.R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
        if (nightMode == 1) recyclerView.setBackgroundColor(Color.BLACK);
        else  recyclerView.setBackgroundColor(Color.WHITE);
        int cposition = PrefsStore.getHt();
        // A saved position at or beyond the list size is ignored, so the list then opens at the
        // top.
        if (cposition < items.size()) layoutManager.scrollToPosition(cposition);
        backButton = findViewById(info.thana.dictionarychinese.R.id.back_button);
        final HeteronymActivity ac = this;
        backButton.setOnClickListener(v -> ac.onBackButtonClick(v));
        TextView ttv = findViewById(info.thana.dictionarychinese.R.id.textview);
        ttv.setText("HETERONYM");
        if (nightMode == 1) coordinatorLayout.setBackgroundColor(Color.BLACK);
        // Same preload pattern as ContentsActivity, but here the draw must exceed 68.
        if (adsEnabled && App.randomInt(0,100) > 68 && interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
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
        // Called last, after the layout and list are in place.
        bindViews();
    }
    @Override
    public void onDestroy() {
        // Remember the scroll position for the next visit
        if (layoutManager != null) PrefsStore.setHt(layoutManager.findFirstVisibleItemPosition());
        super.onDestroy();
    }
    private void onBackButtonClick(final View view) {
        onBackPressed();
    }
}
