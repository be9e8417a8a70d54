/*
 * Shows two tabbed pages of homophone lists, loading both word lists from DictionaryFacade up
 * front and remembering the last selected tab in PrefsStore. onCreate builds the pager and
 * restores the saved tab. It also creates a page-change callback, which onStart registers and
 * onStop removes, so tab changes are recorded only while the activity is started. When ads are
 * enabled it may start an interstitial load in the background. Both the on-screen back button and
 * system back reach onBackPressed, which shows the ad only if the load has already finished.
 */
package info.thana.dictionarychinese.activity;

import app.lookup.LookupBaseActivity;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.data.DictionaryFacade;
import app.fragment.HomophoneFragment;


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

public class HomophoneActivity extends LookupBaseActivity {

    /**
     * Tab index read once from PrefsStore.getHmp in onCreate and applied to the pager before the
     * save callback exists.
     */
    int savedTab;
    /**
     * Both lists are filled in onCreate before the adapter is set, so they are already in place
     * when the pages are first built.
     */
    public List<String> pinyinHomophones;
    public List<String> frequencyHomophones;

    ImageView backButton;

    ViewPager2 viewPager;
    /**
     * Created in onCreate but live only between onStart and onStop, where it is registered and
     * unregistered.
     */
    ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public void onBackPressed() {
        // interstitialAd is non-null only after onAdLoaded has run, so a failed, skipped or
        // unfinished load means back closes with no ad.
        if (interstitialAd != null) {
            AdsHelper.adsEnabled = false;
            interstitialAd.show(HomophoneActivity.this);
        }
        // super.onBackPressed runs whether or not an ad was shown, so showing the ad never cancels
        // the back action.
        super.onBackPressed();

    }

    /**
     * Written only by the load callbacks: set on success, reset to null on failure, and left null
     * when ads are off or the roll misses.
     */
    InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homophone);
        coordinatorLayout = findViewById(R.id.coordinator);

        pinyinHomophones = DictionaryFacade.getWordListFlagged(true);
        frequencyHomophones = DictionaryFacade.getWordListFlagged(false);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        // header
        TextView headerTextView = findViewById(R.id.textview);
        headerTextView.setText("HOMOPHONE");

        TabLayout tabLayout = findViewById(R.id.tabs);

        viewPager = findViewById(R.id.view_pager);


        HomophoneFragmentAdapter fragmentAdapter = new HomophoneFragmentAdapter(this);
        viewPager.setAdapter(fragmentAdapter);

        // attach needs an adapter already set on the pager, which is why it follows setAdapter;
        // titles come from configureTab per position.
        new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();


        savedTab = PrefsStore.getHmp();
        // A new pager starts on page 0, so the call is skipped when the saved tab is 0.
        // smoothScroll false jumps without animation.
        if (viewPager.getCurrentItem() != savedTab) {
            viewPager.setCurrentItem(savedTab, false);
        }


        // The restore above runs before this callback is registered, so it is not written back;
        // saving starts with the first tab change after onStart.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setHmp(position);
            }
        };

        if (nightMode == 1) { // dark mode
            coordinatorLayout.setBackgroundColor(Color.BLACK);
        }

        if (adsEnabled) {
            // Only rolls above 68 start a load, so a roll of 70 fetches an ad and a roll of 68
            // does not.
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
        // Runs last, after the layout, coordinatorLayout and pager are in place.
        bindViews();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the callback is never added twice across
        // start/stop cycles.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }

    /**
     * Any position other than 0 gets the frequency title; with two pages that is only position 1.
     */
    private CharSequence getTabTitle(int position) {
        if (position == 0) {
            return "BY PINYIN";
        } else {
            return "BY FREQUENCY";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private static class HomophoneFragmentAdapter extends FragmentStateAdapter {

        /**
         * Caches each fragment by position, so a repeated createFragment call for the same
         * position returns the cached instance instead of building a new one.
         */
        public Map<Integer, HomophoneFragment> fragments = new HashMap<Integer, HomophoneFragment>();

        public HomophoneFragmentAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            HomophoneFragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = HomophoneFragment.newInstance(position);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two titles from getTabTitle.
            return 2;
        }
    }


}
