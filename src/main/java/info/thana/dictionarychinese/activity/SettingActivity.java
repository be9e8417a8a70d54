/*
 * Hosts a two-tab settings screen with UI and voice settings fragments and two banner ads, and
 * remembers the chosen tab in PrefsStore. onCreate wires the back and keyboard buttons, builds the
 * pager and tab titles, and restores the saved tab. It also creates a page-change callback that is
 * registered in onStart and removed in onStop. Leaving through onBackPressed restarts the app when
 * PrefsStore reports that a restart is required. The keyboard button leaves this screen and opens
 * the store listing for the pinyin input method.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.fragment.UiSettingsFragment;
import app.fragment.VoiceSettingFragment;

import app.lookup.AdBaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

public class SettingActivity extends AdBaseActivity {

    private void openInputMethodSettings(View button) {

        // Going back first means the restart check runs and this screen closes before the store
        // page is opened.
        onBackPressed();

        // The market: scheme needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException and the http store address is opened instead.
        try {
            this.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.inputmethod.pinyin")));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.inputmethod.pinyin")));

        }
    }

    @Override
    public void initViews() {
        // Only looks up the two banner views here; loadAds casts them to their ad classes.
        topAdView = findViewById(R.id.banner1Primary);
        bottomAdView = findViewById(R.id.banner1Secondary);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the screen is already finishing when the restart is triggered.
        super.onBackPressed();

        // restart
        if (PrefsStore.isRestartRequired()) {
            // The flag is cleared before restarting so the restart does not fire again on the next
            // back from this screen.
            PrefsStore.setRestartRequired(false);
            App.restartApp(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        Button keyboardButton = findViewById(R.id.keyboard);
        keyboardButton.setOnClickListener(this::openInputMethodSettings);

        // header
        TextView headerTextView = findViewById(R.id.textview);
        headerTextView.setText("\uD83D\uDEE0\uFE0F Settings");

        viewPager = findViewById(R.id.view_pager);

        SettingFragmentAdapter fragmentAdapter = new SettingFragmentAdapter(this);
        viewPager.setAdapter(fragmentAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();

        int savedTab = PrefsStore.getSy();
        // Saved values below 2 are passed to the pager; 2 or more leaves it on its first page.
        if (savedTab < 2) {
            viewPager.setCurrentItem(savedTab, false);
        }

        // Records each later tab change with PrefsStore.setSy, but only once onStart has
        // registered it, so the restore above is not saved again.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setSy(position);
            }
        };

    }

    ViewPager2 viewPager;
    ViewPager2.OnPageChangeCallback pageChangeCallback;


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

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }

    private CharSequence getTabTitle(int position) {
        switch (position) {
            case 0:
                return "UI";
            case 1:
                return "VOICE";
            default:
                // The adapter has only positions 0 and 1, so any other position just gets an empty
                // title.
                return "";
        }
    }

    @Override
    public void loadAds() {
        // The views found in initViews are cast here. The layout's banner1Primary and
        // banner1Secondary must be of these two banner classes, or the cast throws
        // ClassCastException.
        AdsHelper.loadAdBanner(this,
                (com.google.android.gms.ads.AdView) topAdView,
                (com.huawei.hms.ads.banner.BannerView) bottomAdView);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private static class SettingFragmentAdapter extends FragmentStateAdapter {
        public SettingFragmentAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 1 is voice settings; every other position, including 0, falls to UI
            // settings. A new fragment is built on each call.
            switch (position) {
                case 1:
                    return VoiceSettingFragment.newInstance();
                default:
                    return UiSettingsFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            // Two pages, matching the UI and VOICE titles.
            return 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
