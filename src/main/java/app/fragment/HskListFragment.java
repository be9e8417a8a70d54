/*
 * Shows the word list for one level from DictionaryFacade.getEntriesByLevel, or an upgrade screen
 * instead when the level is above 2 and the "hsk" preference is not set. newInstance packs the
 * level and an optional word into arguments, and onCreate reads them and loads the list.
 * onCreateView then either shows the upgrade frame or builds a styled RecyclerView with
 * WordListAdapter, wires its callbacks and scrolls to the given word. Row taps open the headword,
 * pinyin taps translate it, and classifier taps open ClassifierActivity.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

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

public class HskListFragment extends Fragment {
    RecyclerView recyclerView;
    List<WordEntry> items;
    WordListAdapter adapter;
    WordEntry selectedItem;
    View rootView;

    private String word;
    /**
     * Read from the "p" argument; stays 0 when the fragment has no arguments.
     */
    private int level;
    BaseActivity activity;

    public static HskListFragment newInstance(int level,String word) {
        HskListFragment fragment = new HskListFragment();
        Bundle args = new Bundle();
        // Level goes under "p" and the word under "w", and onCreate reads both back. The word must not
        // be null, since onCreateView calls equals on it; pass "-" for no word.
        args.putInt("p", level);
        args.putString("w", word);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, level stays 0 and word stays null, and onCreateView's equals call
        // needs a non-null word.
        if (getArguments() != null) {
            level = getArguments().getInt("p");
            word = getArguments().getString("w");
        }

        activity= (BaseActivity) getActivity();
        // Loaded once in onCreate; the adapter and the callbacks below share this list, so
        // positions index it directly.
        items = DictionaryFacade.getEntriesByLevel(level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hsk, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        int ic = R.drawable.divider;

        // nightMode 1 picks the second divider and a black background; other values pick the first
        // divider and white.
        if(activity.nightMode==1){
            ic= R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);
        }else{
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        // Without the "hsk" flag, levels above 2 show the upgrade screen instead of the list
        SharedPreferences settings=activity.getSharedPreferences(DictionaryFacade.prefsFileName,0);
        // Read each time the view is created, so a changed flag takes effect the next time the
        // view is built.
        boolean prem = settings.getBoolean("hsk",false);
        if(!prem){
            if(level>2){
                recyclerView.setVisibility(View.GONE);

                FrameLayout frameLayout=(FrameLayout) rootView.findViewById(R.id.frame_layout);
                frameLayout.setVisibility(View.VISIBLE);

                Button button=(Button) rootView.findViewById(R.id.upgrade);
                button.setOnClickListener(this::onUpgradeClick);
                // Returning here leaves adapter null and skips the list setup, the scroll listener
                // and the scroll to the word.
                return rootView;
            }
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
                // activities above it instead of stacking another; App.pendingWords is emptied
                // first when it is set.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ArrayList<String> pendingWords = App.pendingWords;
                if (pendingWords != null)
                    pendingWords.clear();
                startActivity(i);
            }
        });
        // Scroll to the requested word, "-" means none
        if(!word.equals("-")){
            // pos stays 0 when no headword matches, so an unknown word scrolls to the top, and
            // only the first match counts; for headwords A, B, C and word "B", pos becomes 1.
            int pos=0;
            for(int j=0;j<items.size();j++){
                WordEntry obj=items.get(j);
                if(obj.headword.equals(word))
                {
                    pos=j;
                    break;
                }
            }
            recyclerView.scrollToPosition(pos);
        }
        return rootView;
    }

    private void onUpgradeClick(View view) {
        // Passes the same "hsk" key that the preference check in onCreateView reads.
        App.openUpgrade(activity,"hsk");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
