/*
 * Lists the entries from DictionaryFacade.getPhraseIndex in a vertical RecyclerView through
 * SimilarsAdapter, styled by the inherited night mode and text size settings. The starting scroll
 * depends on the "qx" intent extra. Without it, the position saved by onDestroy through
 * PrefsStore.setSimi is restored. With it, the list jumps to the first entry whose word equals qx.
 * When ads are enabled an interstitial may be loaded, and onBackPressed shows it before the
 * activity closes.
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

import app.adapter.SimilarsAdapter;
import app.data.DictionaryFacade;


import app.model.AcademicEntry;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class SimilarsActivity extends LookupBaseActivity {

    LinearLayoutManager layoutManager;
    ImageView backButton;

    public RecyclerView recyclerView;
    public List<AcademicEntry> items;

    SimilarsAdapter adapter;


    @Override
    public void onBackPressed() {
        if (interstitialAd != null) {
            AdsHelper.adsEnabled = false;
            interstitialAd.show(SimilarsActivity.this);
        }
        super.onBackPressed();

    }

    InterstitialAd interstitialAd = null;
    /**
     * Screen density, 1.0f until onCreate reads the real value and hands it to the adapter.
     */
    float density = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_similars);


        // Read before the adapter is built because setDisplayOptions takes it along with
        // textSizeMode and nightMode.
        density = this.getResources().getDisplayMetrics().density;

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        coordinatorLayout = (ViewGroup) this.findViewById(R.id.coordinator);

        // A non-null qx switches startup from restoring the saved scroll to searching for this
        // word.
        String qx = getIntent().getStringExtra("qx");

        items = DictionaryFacade.getPhraseIndex();

        adapter = new SimilarsAdapter(items, this);
        adapter.setDisplayOptions(textSizeMode, nightMode, density);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        if (nightMode == 1) { // dark mode
            recyclerView.setBackgroundColor(Color.BLACK);
        } else {
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        if (qx == null) {

            // scroll from last prefs
            int firstVisiblePosition = PrefsStore.getSimi();
            // The saved position can be past the end if the list got shorter. For example, a saved
            // 500 with 300 items is skipped and the list stays at the top.
            if (firstVisiblePosition < items.size()) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
        }

        backButton = (ImageView) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        // header
        TextView headerTextView = (TextView) this.findViewById(R.id.textview);
        headerTextView.setText("SIMILARS");


        if (nightMode == 1) { // dark mode
            coordinatorLayout.setBackgroundColor(Color.BLACK);
        }

        // Same gating as elsewhere: only a roll above 68 starts a load, and show happens later in
        // onBackPressed.
        if (adsEnabled) {
            int dieRoll = App.randomInt(0, 100);
            if (dieRoll > 68 && interstitialAd == null) {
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


        // The search runs after bindViews. If nothing matches, position ends equal to items.size()
        // and the size check below skips the scroll. For example, a match on the third entry gives
        // position 2.
        if (qx != null) {
            // search for phrase
            int position = 0;
            for (AcademicEntry entry : items) {
                if (entry.word.equals(qx)) break;
                position++;
            }
            // scroll to found phrase
            if (position < items.size()) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }


    @Override
    public void onDestroy() {

        // layoutManager is null if onCreate never reached its creation, and then nothing is saved.
        if (layoutManager != null) {

            // store scroll pos
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            PrefsStore.setSimi(firstVisiblePosition);
        }

        super.onDestroy();
    }

}
