/*
 * Shows compounds for the word passed in the "qx" extra, in one or two ViewPager2 pages of
 * CompoundsFragment joined to DIRECT and INDIRECT tabs. onCreate loads the related-entry lists for
 * levels 1 and 2 from DictionaryFacade and adds the second page only when the level-2 list is
 * non-empty. When adsEnabled is set, onCreate may start loading an interstitial, which
 * onBackPressed shows before the activity finishes. The back button routes to onBackPressed and
 * the speak button to translateToChineseAsync.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.data.DictionaryFacade;
import app.fragment.CompoundsFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompoundsActivity extends BaseActivity {

    /**
     * Level 1 and level 2 results of getRelatedEntries for word; indirectList must be non-null,
     * since its size picks the page count.
     */
    public List<String> directList;
    public List<String> indirectList;
    String word;

    private static class CompoundsPagerAdapter extends FragmentStateAdapter {

        private final String word;
        private final int count;

        // Created fragments, kept by page position
        public Map<Integer, CompoundsFragment> fragments = new HashMap<Integer, CompoundsFragment>();

        public CompoundsPagerAdapter(FragmentActivity fa, String word_, int count_) {
            super(fa);
            word=word_;
            count=count_;
        }
        @Override
        public Fragment createFragment(int position) {

            // A fragment is built once per position and the same instance is returned by later
            // createFragment calls for that position.
            if (fragments.get(position)==null){
                fragments.put(position, CompoundsFragment.newInstance(position, word));
            }
            return fragments.get(position);
        }
        @Override
        public int getItemCount() {
            return count;
        }
    }

    ImageView speakButton;
    ImageView backButton;
    View layout;
    /**
     * Null until a load succeeds and set back to null when loading fails; onBackPressed only shows
     * it when non-null.
     */
    InterstitialAd interstitialAd =null;

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown with AdsHelper.adsEnabled cleared first. The activity then
        // finishes through super either way.
        if (interstitialAd!=null){
            AdsHelper.adsEnabled=false;
            interstitialAd.show(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compounds);
        layout=findViewById(R.id.layout);
        Intent intent=getIntent();
        word=intent.getStringExtra("qx");


        directList = DictionaryFacade.getRelatedEntries(word, 1);
        indirectList = DictionaryFacade.getRelatedEntries(word, 2);

        backButton=findViewById(R.id.back_button);
        backButton.setOnClickListener((v)->goBack(v));

        speakButton=findViewById(R.id.speak_button);
        speakButton.setOnClickListener((v)->speakWord(v));

        
        TextView title=findViewById(R.id.textview);
        title.setText(word);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager2 pager = (ViewPager2) findViewById(R.id.view_pager);
        // Example: an empty indirectList gives a count of 1, so only the DIRECT tab exists; any
        // entries give a count of 2.
        pager.setAdapter(new CompoundsPagerAdapter(this, word, indirectList.size()==0?1:2));
        new TabLayoutMediator(tabLayout, pager, this::configureTab).attach();

        if (nightMode ==1){
            layout.setBackgroundColor(Color.BLACK);
        }

        if (adsEnabled) {
            // Only draws above 72 from App.randomInt(0, 100) start a load, and the null check
            // skips loading when an interstitial is already held.
            int randomShuffle=App.randomInt(0,100);
            if (randomShuffle>72 && interstitialAd ==null) {
                InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback()  {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // These callbacks arrive after onCreate returns, so a back press
                                // before loading finishes finds interstitialAd null and shows
                                // nothing.
                                interstitialAd =null;
                            }
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd_) {
                                interstitialAd =interstitialAd_;
                            }
                        });
            }
        }
    }

    private void goBack(View v) {
        onBackPressed();
    }

    private void speakWord(View v) {
        translateToChineseAsync(word);
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabTitle(position));
    }

    private CharSequence tabTitle(int position) {
        // Position 0 is DIRECT; every other position is INDIRECT.
        if (position==0) return "DIRECT";
        return "INDIRECT";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
