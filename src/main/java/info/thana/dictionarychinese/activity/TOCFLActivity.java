/*
 * Presents five TOCFL level lists as tabs, with each page a TocflListFragment built for its level
 * number, and remembers the selected tab through PrefsStore.getTc/setTc. An interstitial is loaded
 * whenever ads are enabled, with no random roll. It is shown from the page-change callback when a
 * LEVEL 3 or higher tab is selected, not on back. The callback is registered in onStart and
 * removed in onStop, so tab saving and ad showing happen only while the activity is started.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.PrefsStore;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.fragment.TocflListFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.R;

public class TOCFLActivity extends BaseActivity {
    ViewPager2 viewPager;
    ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Set by the load callback and cleared right after being shown, so each successful load shows
     * at most one ad.
     */
    InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tocfl);

        TabLayout tabLayout = findViewById(R.id.tabs);


        viewPager = findViewById(R.id.view_pager);

        TOCFLActivity.LevelFragmentAdapter fragmentAdapter = new TOCFLActivity.LevelFragmentAdapter(this);
        viewPager.setAdapter(fragmentAdapter);
        int savedTab = PrefsStore.getTc();
        // Page 0 is the pager's default, so only a nonzero saved tab needs setting. This happens
        // before the callback exists, so restoring never triggers the ad.
        if (savedTab != 0) {
            viewPager.setCurrentItem(savedTab, false);
        }

        new TabLayoutMediator(tabLayout, viewPager, TOCFLActivity::configureTab).attach();

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions 2 and up are LEVEL 3 to LEVEL 5. The ad is shown the first time such a
                // page is selected after a load has finished, and interstitialAd is cleared after
                // showing.
                if (position > 1) {
                    if (interstitialAd != null) {
                        interstitialAd.show(TOCFLActivity.this);
                        interstitialAd = null;
                    }
                }
                // The position is saved on every selection, whether or not an ad was shown.
                PrefsStore.setTc(position);

            }
        };


        // Every creation with ads enabled starts a load. The field is always null at this point in
        // a new instance.
        if (adsEnabled && interstitialAd == null) {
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

    @Override
    public void onStart() {
        super.onStart();
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Static because it only maps a position to fixed text.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }

    private static CharSequence getTabTitle(int position) {
        switch (position) {
            case 0:
                return "LEVEL 1";
            case 1:
                return "LEVEL 2";
            case 2:
                return "LEVEL 3";
            case 3:
                return "LEVEL 4";
            case 4:
                return "LEVEL 5";
            default:
                return "-";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public static class LevelFragmentAdapter extends FragmentStateAdapter {
        public LevelFragmentAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position p maps to level p + 1; for example, position 3 builds newInstance(4).
            // Position 0 and anything out of range fall to level 1.
            switch (position) {
                case 1:
                    return TocflListFragment.newInstance(2);
                case 2:
                    return TocflListFragment.newInstance(3);
                case 3:
                    return TocflListFragment.newInstance(4);
                case 4:
                    return TocflListFragment.newInstance(5);
                default:
                    return TocflListFragment.newInstance(1);
            }
        }

        @Override
        public int getItemCount() {
            // Five pages, positions 0 to 4, titled LEVEL 1 to LEVEL 5.
            return 5;
        }
    }


}
