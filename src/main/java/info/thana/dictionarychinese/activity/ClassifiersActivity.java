/*
 * Shows classifier pages in a ViewPager2 joined to a TabLayout, each page a ClassifiersFragment
 * created with its position. The page count is fixed when the adapter is built: one page offline
 * and four when App.isNetworkConnected is set, so pages after the first appear only when a
 * connection is flagged at that moment. Page 0 is titled "CLASSIFIER" and pages 1 to 3 get their
 * own fixed titles.
 */
package info.thana.dictionarychinese.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.fragment.ClassifiersFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

public class ClassifiersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifiers);

        ViewPager2 pager = (ViewPager2) findViewById(R.id.view_pager);
        pager.setAdapter(new ClassifiersPagerAdapter(this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        new TabLayoutMediator(tabLayout, pager, this::configureTab).attach();
    }


    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabTitle(position));
    }

    private CharSequence tabTitle(int position) {
        switch(position){
            case 1:
                return "\uD83D\uDCD8";
            case 2:
                return "\uD83D\uDCD7";
            case 3:
                return "\uD83C\uDF9E\uFE0F";
        }
        return "CLASSIFIER";
    }

    private static class ClassifiersPagerAdapter extends FragmentStateAdapter {
        /**
         * Defaults to one page; the network flag is read once in the constructor and later changes
         * do not alter the count.
         */
        int pageCount=1;

        public ClassifiersPagerAdapter(FragmentActivity fa) {
            super(fa);

            if (App.isNetworkConnected){
                pageCount=4;
            }
        }
        @Override
        public Fragment createFragment(int position) {
            return ClassifiersFragment.newInstance(position);
        }
        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}
