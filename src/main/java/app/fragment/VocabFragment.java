/*
 * Shows the vocabulary categories in a grid and opens the one tapped, either as a word list or as
 * a web page. onCreate registers the fragment on a MainActivity host and reads the unlock flag
 * from the app's preferences. onCreateView builds the grid over an empty list, which onResume
 * fills once from DictionaryFacade. A tap on a locked category while vocabulary is not unlocked
 * shows an upgrade dialog instead of opening the category. setFontOptions lets the host restyle
 * the grid after it exists.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.adapter.VocabAdapter;
import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.model.Category;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;
import info.thana.dictionarychinese.activity.VocabListActivity;
import info.thana.dictionarychinese.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class VocabFragment extends Fragment {

    View rootView;
    private List<Category> items;
    public VocabAdapter adapter;
    private MainActivity mainActivity = null;

    /**
     * Read once in onCreate from the "vocab" preference, with false as the default, so a later
     * change takes effect only when the fragment is created again.
     */
    boolean vocabUnlocked = false;
    /**
     * First visible grid index from the previous scroll callback, used to tell real scrolling
     * apart from repeated callbacks.
     */
    int lastFirstVisible = 0;

    private void onUpgradeDismissed(Activity activity, DialogInterface di) {
        ConfirmDialog dlg = (ConfirmDialog) di;
        // This listener runs on every dismissal; only a dialog whose confirmed flag is set opens
        // UpgradeActivity.
        if (dlg.confirmed) {

            Intent intent = new Intent(activity, UpgradeActivity.class);
            intent.putExtra("kid", "vocab");
            startActivity(intent);

        }
    }

    private void onVocabItemClick(AdapterView parent, View view,
                                  int position, long id) {

        Category category = items.get(position);

        //hide keyboard, if open
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String url = category.url;
        String lockCode = category.lockCode;

        // Only a lockCode equal to "l" locks a category. A null code or any other code opens
        // directly, as does any category once unlocked.
        if (!vocabUnlocked && lockCode != null && lockCode.equals("l")) {
            Activity activity = getActivity();

            Dialog dlg = new ConfirmDialog(activity, "Upgrade", "\uD83D\uDD11 Unlock All Vocabulary by Topic", "Unlock");
            dlg.setOnDismissListener(di -> onUpgradeDismissed(activity, di));
            dlg.show();


        } else {
            Intent intent;
            // Categories without a url open VocabListActivity with their title and id; categories
            // with a url open WebActivity on that url. Both kinds also get the category mode under
            // "mx".
            if (url == null) {
                intent = new Intent(getContext(), VocabListActivity.class);
                intent.putExtra("ttx", category.title);
                intent.putExtra("qx", category.categoryId);

            } else {
                intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("qx", category.title);
                intent.putExtra("tx", "rfx");
                intent.putExtra("ux", url);
            }
            intent.putExtra("mx", category.mode);
            startActivity(intent);
        }
    }


    public static VocabFragment newInstance() {
        VocabFragment fragment = new VocabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VocabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            // Registers this fragment on the activity as characterFragment; onDetach clears it
            // again so the activity does not keep a detached fragment.
            mainActivity.characterFragment = this;
        }

        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
            vocabUnlocked = prefs.getBoolean("vocab", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vocab, container, false);
        // Each new view starts with an empty list, which onResume fills.
        items = new ArrayList<>();

        GridView gridView = (GridView) rootView.findViewById(R.id.gridView);

        adapter = new VocabAdapter(getContext(), R.layout.vocabulary_griditem,
                items, 1);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> onVocabItemClick(parent, view, position, id));


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Hides the keyboard only when the first visible index changes to a non-zero
                // value; for example, scrolling from 0 to 3 hides it, but returning to 0 does not.
                if (firstVisibleItem != 0 && lastFirstVisible != firstVisibleItem && mainActivity != null) {
                    mainActivity.hideKeyboardAndClearFocus();
                }
                lastFirstVisible = firstVisibleItem;
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        if (mainActivity != null) mainActivity.characterFragment = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills the list only while it is empty, so resuming the same view does not load the
        // categories a second time.
        if (items.size() == 0) {
            items.addAll(DictionaryFacade.getCategories());
            adapter.notifyDataSetChanged();
        }
    }

    public void setFontOptions(int fontLevel, int nightMode) {
        // The null check lets the host call this before onCreateView has built the adapter; in
        // that case the call does nothing.
        if (adapter != null) {
            adapter.fontLevel = fontLevel;
            adapter.nightMode = nightMode;
            adapter.notifyDataSetChanged();
        }
    }

}
