/*
 * Shows the category pages in a ViewPager2 with tabs titled by CategoryPagerAdapter. It then opens
 * the page for the level given in the lv extra, which defaults to 1.
 */
package info.thana.dictionarychinese.activity;

import app.adapter.CategoryPagerAdapter;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.R;

public class HSKActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsk);
        int lv = getIntent().getIntExtra("lv", 1);
        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(this, false);
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(CategoryPagerAdapter.getTabTitle(position));
        }).attach();
        // Levels start at 1 and pages at 0, so lv 3 jumps to page 2 without animation, while lv 1
        // or less leaves the pager on its first page.
        int idx = lv - 1;
        if (viewPager.getCurrentItem() != idx) {
            if (idx > 0) viewPager.setCurrentItem(idx, false);
        }
    }
}
