/*
 * Shows browsing history on six tabbed pages, each a HistoryFragment for one time range, and
 * offers to delete all history after a confirmation dialog. The selected tab is saved through
 * PrefsStore while the activity is started and restored in onCreate. Both onResume and a confirmed
 * delete call refresh, which hides the delete button when history is empty and reloads the visible
 * page through the adapter's map of created fragments.
 */
package info.thana.dictionarychinese.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.data.DictionaryFacade;

import app.dialog.ConfirmDialog;

import app.fragment.HistoryFragment;

import info.thana.dictionarychinese.R;

import java.util.HashMap;

import app.dictionary.text.PrefsStore;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    Button deleteButton;
    public HistoryPagerAdapter pagerAdapter;
    ViewPager2.OnPageChangeCallback pageChangeCallback;
    ViewPager2 viewPager;
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        final HistoryActivity ac = this;
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(v -> ac.onDeleteClick(v));
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> ac.onBackButtonClick(v));
        TextView ttv = findViewById(R.id.textview);
        ttv.setText("🕒 History");
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new HistoryPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Attaching here creates the six tabs, and the tab-count check below depends on them
        // already existing.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> ac.configureTab(tab, position)).attach();
        // Registered in onStart and removed in onStop, so only page changes made while the
        // activity is started get saved; the restoring setCurrentItem below runs before
        // registration and saves nothing.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setT2(position);
            }
        };
        int lpos = PrefsStore.getT2();
        // A stored index of 6 or more is not a valid tab, so it is reset to 0 instead.
        if (lpos < tabLayout.getTabCount()) viewPager.setCurrentItem(lpos, false);
        else  PrefsStore.setT2(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        refresh();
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
    private void onDeleteClick(final View view) {
        Dialog dialog = new ConfirmDialog(this, null, "Do you want to delete all history?", "Delete");
        final HistoryActivity activity = this;
        // The listener runs on every dismissal, so the ConfirmDialog's confirmed flag decides
        // whether anything is deleted; cancelling leaves history untouched.
        dialog.setOnDismissListener(dialogInterface -> activity.onDeleteConfirmed(dialogInterface));
        dialog.show();
    }
    private void onDeleteConfirmed(final DialogInterface dialogInterface) {
        boolean r = ((ConfirmDialog) dialogInterface).confirmed;
        if (r) {
            DictionaryFacade.clearHistory();
            refresh();
        }
    }
    public void refresh() {
        // Uses the total history count, so after a confirmed delete the button disappears.
        if (DictionaryFacade.getHistoryCount() == 0) deleteButton.setVisibility(View.GONE);
        else  deleteButton.setVisibility(View.VISIBLE);
        // Only the page on screen is reloaded.
        pagerAdapter.refreshFragment(viewPager.getCurrentItem());
    }
    private void onBackButtonClick(final View view) {
        onBackPressed();
    }
    private void configureTab(final TabLayout.Tab tab, final int position) {
        tab.setText(getTabTitle(position));
    }
    /**
     * Positions 0 to 5 match the six pages from getItemCount; any other position gets an empty
     * title.
     */
    public CharSequence getTabTitle(final int position) {
        switch (position) {
            case 0:  return "RECENT";
            case 1:  return "TODAY";
            case 2:  return "YESTERDAY";
            case 3:  return "WEEK";
            case 4:  return "MONTH";
            case 5:  return "YEAR";
            default: return "";
        }
    }
    @Override
    public void onClick(View v) {
    }
    public static class HistoryPagerAdapter extends FragmentStateAdapter {
        /**
         * Keeps the most recent fragment created for each position, replacing any earlier one at
         * that position. A page the pager restores after a rotation puts itself in when its view is made.
         */
        public HashMap<Integer, HistoryFragment> fragments = new HashMap<>();
        public HistoryPagerAdapter(final FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }
        @Override
        public int getItemCount() {
            // Must agree with the six titles in getTabTitle.
            return 6;
        }
        @Override
        public Fragment createFragment(int position) {
            HistoryFragment historyFragment = HistoryFragment.newInstance(position);
            fragments.put(position, historyFragment);
            return historyFragment;
        }
        public void refreshFragment(int position) {
            HistoryFragment historyFragment = fragments.get(position);
            // A position whose fragment has not been created yet is skipped without error.
            if (historyFragment != null) historyFragment.reloadEntries();
        }
    }
}
