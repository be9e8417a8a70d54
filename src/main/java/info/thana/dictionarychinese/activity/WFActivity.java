/*
 * Shows two word-list pages in a ViewPager2 with matching tabs; both pages are WordListFragment
 * instances, with sort modes 0 and 1. The last selected page is restored from PrefsStore on
 * creation. The page listener is registered in onStart, after that restore, and removed in onStop,
 * so new selections are saved only while the activity is started.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.PrefsStore;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.fragment.WordListFragment;

import info.thana.dictionarychinese.R;

@SuppressWarnings("WeakerAccess")
public class WFActivity extends BaseActivity {

    ViewPager2 viewPager;
    ViewPager2.OnPageChangeCallback pageChangeListener;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wf);

        SortPagerAdapter sortPagerAdapter = new SortPagerAdapter(this);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sortPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab,position)
        ).attach();

        // Only positions above 0 are restored; 0 is already the pager's first page.
        int position = PrefsStore.getWp();
        if (viewPager.getCurrentItem() != position) {
            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
        }

        // The listener is created here but registered in onStart, so the restore above is not
        // written back to the preferences.
        pageChangeListener = new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                super.onPageSelected(position);

                PrefsStore.setWp(position);
            }
        };
    }

    @Override public void onStart() {
        super.onStart();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    @Override public void onStop() {
        super.onStop();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabTitle(position));
    }

    /**
     * Positions 0 and 1 have titles; any other position gets "-".
     */
    private CharSequence tabTitle(int position) {
        switch (position) {
            case 0:
                return "SORT BY CHINESE";
            case 1:
                return "SORT BY ENGLISH";
        }

        return "-";
    }

    private static class SortPagerAdapter extends FragmentStateAdapter {
        @Override public int getItemCount() {
            return 2;
        }

        /**
         * Any position other than 0 or 1 falls back to the mode 0 list, though getItemCount limits
         * the pager to two pages.
         */
        @NonNull @Override public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return WordListFragment.newInstance(0);
                case 1:
                    return WordListFragment.newInstance(1);
            }

            return WordListFragment.newInstance(0);
        }

        public SortPagerAdapter(@NonNull FragmentActivity fa) {
            super(fa);
        }
    }
}
