/*
 * Shows the word list that DictionaryFacade.getEntriesByIndex returns for one level, in a
 * RecyclerView styled from the host BaseActivity. newInstance stores the level, onCreate reads it
 * and loads the list once, and onCreateView builds the list with WordListAdapter and wires its
 * callbacks. Row taps open the headword in a new task, pinyin taps ask the activity to translate
 * it, and classifier taps open ClassifierActivity, while long taps do nothing.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WordListAdapter;
import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.ClassifierActivity;

import java.util.ArrayList;
import java.util.List;

public class TocflListFragment extends Fragment {
    RecyclerView recyclerView;
    List<WordEntry> items;
    WordListAdapter adapter;
    WordEntry selectedItem;
    View rootView;

    /**
     * Stays 0 when the fragment is created without arguments, and 0 is then passed to
     * getEntriesByIndex.
     */
    private int level;
    BaseActivity activity;

    public static TocflListFragment newInstance(int level) {
        TocflListFragment fragment = new TocflListFragment();
        Bundle args = new Bundle();
        // The level is stored under "p" and read back under the same key in onCreate, so rename both
        // together.
        args.putInt("p", level);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            level = getArguments().getInt("p");
        }

        // The host must be a BaseActivity or this cast throws ClassCastException. onCreateView
        // relies on its nightMode, textSizeMode and hideKeyboard.
        activity= (BaseActivity) getActivity();
        // The same list is given to the adapter and indexed by the callbacks, so adapter positions
        // map straight onto it.
        items = DictionaryFacade.getEntriesByIndex(level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tocfl, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        int ic = R.drawable.divider;

        // nightMode 1 selects divider2 and a black background; any other value selects divider and
        // white.
        if(activity.nightMode==1){
            ic= R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);
        }else{
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WordListAdapter(activity, items);
        adapter.setDisplayMode(activity.textSizeMode,activity.nightMode);
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(activity, ic);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls of more than 10 pixels hide the keyboard.
                if (dy > 10)
                    activity.hideKeyboard();
            }
        });

        adapter.setOnItemClickListener(new WordListAdapter.WordListListener() {

            @Override
            public void onItemClick(View view, int position) {
                selectedItem = items.get(position);
                // Null entries are skipped; otherwise the headword opens in a new task through
                // App.
                if (selectedItem != null){
                    App.openWordNewTask(activity,selectedItem.headword);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onPinyinClick(View view, int position) {
                WordEntry item = items.get(position);
                activity.translateTo(item.headword, "zh-cn");
            }

            @Override
            public void onClassifierClick(View view, String classifier) {
                // A null classifier ends the tap without starting anything.
                if (classifier == null) {
                    return;
                }

                Intent i = new Intent(activity, ClassifierActivity.class);
                i.putExtra("cl", classifier);
                // CLEAR_TOP reuses an existing ClassifierActivity in the task and closes the
                // activities above it; App.pendingWords is emptied before the start when it is
                // set.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ArrayList<String> pendingWords = App.pendingWords;
                if (pendingWords != null)
                    pendingWords.clear();
                startActivity(i);
            }
        });
        return rootView;
    }
}
