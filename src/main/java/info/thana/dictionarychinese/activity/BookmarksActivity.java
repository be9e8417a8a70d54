/*
 * Hosts a three-page favourites screen: a ViewPager2 of BookmarksFragment pages, each created with
 * its page index, is linked to a TabLayout whose titles come from tabTitle. The page last selected
 * is stored through PrefsStore and restored in onCreate, and the page callback that saves it is
 * registered only between onStart and onStop. The header wires a back button to onBackPressed and
 * a review button that opens ReviewActivity. Banner loading hands the two ad views found in
 * initViews to AdsHelper.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;
import app.fragment.BookmarksFragment;
import app.lookup.AdBaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.R;

public class BookmarksActivity extends AdBaseActivity implements View.OnClickListener {
    ViewPager2 pager;
    ViewPager2.OnPageChangeCallback pageListener;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ReviewActivity in the task to the front and
     * closes activities above it, instead of stacking a second copy.
     */
    private void openReview(View v) {
        Intent intent=new Intent(this, ReviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        topAdView = findViewById(R.id.banner1Primary);
        bottomAdView = findViewById(R.id.banner1Secondary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        ImageView back=findViewById(R.id.back_button);
        back.setOnClickListener((v)->goBack(v));
        Button review=findViewById(R.id.review);
        review.setOnClickListener((v)->openReview(v));
        TextView title=findViewById(R.id.textview);
        title.setText("❤ Favorites");


        pager = (ViewPager2) findViewById(R.id.view_pager);
        pager.setAdapter(new BookmarksPagerAdapter(this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        new TabLayoutMediator(tabLayout, pager, this::configureTab).attach();

        // A stored tab of 3 or more is ignored and the pager stays on page 0; for example a saved
        // 2 opens the ALL page directly. Passing false to setCurrentItem skips the scroll
        // animation.
        int startTab= PrefsStore.getBookmarksTab();
        if (startTab<3){
            pager.setCurrentItem(startTab, false);
        }

        // Remember the selected tab for the next visit
        pageListener =new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setBookmarksTab(position);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The restore in onCreate runs before this registration, so it does not write the
        // preference back; page changes are saved only while the activity is started.
        pager.registerOnPageChangeCallback(pageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        pager.unregisterOnPageChangeCallback(pageListener);
    }

    private void goBack(View v) {
        onBackPressed();
    }


    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabTitle(position));
    }

    /**
     * Positions match the three pages of BookmarksPagerAdapter; any other position gets an empty
     * title.
     */
    private CharSequence tabTitle(int position) {
        switch(position){
            case 0:
                return "\uD83C\uDDEC\uD83C\uDDE7 ENGLISH";
            case 1:
                return "\uD83C\uDDE8\uD83C\uDDF3 CHINESE";
            case 2:
                return "\uD83C\uDF0D ALL";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void loadAds() {
        // The top view is cast to AdView and the bottom view to BannerView, so the layout ids read
        // in initViews must hold those view types.
        AdsHelper.loadAdBanner(this, (AdView) topAdView, (BannerView) bottomAdView);
    }

    public interface ItemListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    /**
     * Always reports three pages, and BookmarksFragment.newInstance receives the page index, which
     * lines up with tab titles 0 to 2.
     */
    private static class BookmarksPagerAdapter extends FragmentStateAdapter {

        public BookmarksPagerAdapter(FragmentActivity fa) {
            super(fa);
        }
        @Override
        public Fragment createFragment(int position) {
            return BookmarksFragment.newInstance(position);
        }
        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
