/*
 * Shows one of two word lists in a RecyclerView through SynonymAdapter, chosen by the "m" intent
 * extra. "s" selects mode 1, with phrase headwords under "Synonym Sets". Any other value, or no
 * extra, selects mode 0, with all phrases under "Academic Word List". Each mode keeps its own
 * scroll position in PrefsStore (Acad for mode 0, Acac for mode 1), restored in onCreate and saved
 * in onDestroy. onResume rebinds the list on every resume except the first one after creation.
 * When ads are enabled an interstitial may load, and onBackPressed shows it.
 */
package info.thana.dictionarychinese.activity;

import app.lookup.LookupBaseActivity;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SynonymAdapter;
import app.data.DictionaryFacade;


import app.model.AcademicEntry;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class SynsetsActivity extends LookupBaseActivity {


    LinearLayoutManager layoutManager;
    ImageView backButton;

    public RecyclerView recyclerView;
    public List<AcademicEntry> items;
    SynonymAdapter adapter;
    /**
     * 0 or 1, set in onCreate. It picks the list, is passed to the adapter, and selects which
     * PrefsStore scroll key is read and written.
     */
    int mode;
    /**
     * False until the first onResume completes, so the resume that follows onCreate skips the
     * refresh.
     */
    boolean resumed;

    @Override
    public void onBackPressed() {

        if (interstitialAd != null) {
            AdsHelper.adsEnabled = false;
            interstitialAd.show(SynsetsActivity.this);
        }

        super.onBackPressed();
    }

    InterstitialAd interstitialAd = null;

    float density = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = false;
        setContentView(R.layout.activity_synsets);
        density = this.getResources().getDisplayMetrics().density;


        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        coordinatorLayout = (ViewGroup) this.findViewById(R.id.coordinator);

        TextView headerTextView = (TextView) this.findViewById(R.id.textview);

        String m = getIntent().getStringExtra("m");
        // The null check comes first, so a missing extra falls through to mode 0 instead of
        // throwing.
        if (m != null && m.equals("s")) {
            mode = 1;
            items = DictionaryFacade.getPhraseHeadwords();
            headerTextView.setText("Synonym Sets");
        } else {
            mode = 0;
            items = DictionaryFacade.getAllPhrases();
            headerTextView.setText("Academic Word List");
        }

        // The adapter also receives the mode and coordinatorLayout, which was looked up just
        // above.
        adapter = new SynonymAdapter(items, this, mode, coordinatorLayout);
        adapter.configure(textSizeMode, nightMode, density);


        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // The list background comes from App by night mode, while the coordinator is set to black
        // separately below in dark mode.
        recyclerView.setBackground(App.getThemeDrawable(nightMode));


        // scroll from last prefs
        int firstVisiblePosition = mode == 0 ? PrefsStore.getAcad() : PrefsStore.getAcac();
        // A saved position at or beyond the list size, left over from a longer list, is ignored
        // and the list starts at the top.
        if (firstVisiblePosition < items.size()) {
            layoutManager.scrollToPosition(firstVisiblePosition);
        }

        backButton = (ImageView) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);


        if (nightMode == 1) { // dark mode
            coordinatorLayout.setBackgroundColor(Color.BLACK);
        }


        if (adsEnabled) {
            int dieRoll = App.randomInt(0, 100);
            // The threshold is 64 here, so rolls of 65 and up load an ad, a little more often than
            // the screens that use 68.
            if (dieRoll > 64 && interstitialAd == null) {
                InterstitialAd.load(this,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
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

        bindViews();

    }


    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {

        if (layoutManager != null) {

            // store scroll pos
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // Uses the same mode-to-key mapping as the read in onCreate, so each list restores its
            // own position.
            if (mode == 0)
                PrefsStore.setAcad(firstVisiblePosition);
            else PrefsStore.setAcac(firstVisiblePosition);
        }


        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows when coming back to this screen; skipped on the first resume because
        // onCreate has just bound them.
        if (adapter != null && resumed) {
            adapter.notifyDataSetChanged();
        }
        resumed = true;
    }
}
