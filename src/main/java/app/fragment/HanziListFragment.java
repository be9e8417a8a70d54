/*
 * Shows a grid of Chinese characters that is loaded off the main thread and remembers the user's
 * place in it. onCreateView builds the adapter over the items list and calls startLoading.
 * startLoading runs loadData on the fragment's executor; loadData fetches the characters, flags
 * the ones in FavoriteStore, and posts updateList to the main looper. updateList refills items in
 * place and scrolls back to the position from PrefsStore.getHzs. Taps on a cell and onPause both
 * write that position through PrefsStore.setHzs. onResume and refresh reload only while
 * App.reloadVocabularyPage is set.
 */
package app.fragment;

import app.adapter.HanziAdapter;
import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ThreadPools;
import app.model.CharacterInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.GridRecyclerView;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class HanziListFragment extends Fragment
{
    /**
     * This is the same list instance the adapter was built with. updateList changes its contents
     * instead of replacing it, so the adapter always sees the current data.
     */
    public List<CharacterInfo> items;
    public HanziAdapter adapter;
    /**
     * Created in onCreate and shut down in onDestroy; every load runs on it.
     */
    ExecutorService executor;
    View rootView;
    /**
     * Holds the last vertical scroll delta seen by the scroll listener, not an item position.
     */
    int lastScrollPosition=0;
    MainActivity activity;
    GridRecyclerView gridView;

    /**
     * Passes an empty argument bundle; no arguments are read back.
     */
    public static HanziListFragment newInstance()
    {

        HanziListFragment fragment= new HanziListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Lets MainActivity reach this fragment while it is active; onPause sets the field back to
        // null.
        if(activity != null)
            activity.vocabularyFragment = this;

        executor = ThreadPools.createSerialExecutor();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_hanzi, container, false);

        items = new ArrayList<>();

        gridView = rootView.findViewById(R.id.gridView);

        gridView.setHasFixedSize(true);
        // activity was set in onCreate, which runs before onCreateView, so its text size mode is
        // available here.
        adapter = new HanziAdapter(items, activity.textSizeMode);
        // Attach the adapter to the recyclerview to populate items
        gridView.setAdapter(adapter);

        // Each callback gets an adapter position and indexes items directly. Every callback except
        // onMarkClick stores that position with PrefsStore.setHzs, so the next load scrolls back
        // to the tapped cell.
        adapter.listener = new HanziAdapter.HanziListener() {
            @Override
            public void onTagKeyClick(int position) {
                activity.hideKeyboard();
                CharacterInfo item = items.get(position);
                activity.translateTo(item.hanzi, "zh-cn");
                PrefsStore.setHzs(position);
            }

            @Override
            public void onPinyinClick(int position) {
                CharacterInfo item = items.get(position);
                activity.translateTo(item.hanzi, "zh-cn");
                activity.hideKeyboard();
                PrefsStore.setHzs(position);
            }

            @Override
            public void onTypingClick(int position) {

                activity.hideKeyboard();
                CharacterInfo item = items.get(position);
                activity.appendQueryText(item.hanzi);
                PrefsStore.setHzs(position);
            }

            @Override
            public void onWebTap(int position) {

                activity.hideKeyboard();
                CharacterInfo item = items.get(position);
                App.openWordAndRecord(activity,item.hanzi);
                // Flags the item in memory and redraws just that cell.
                item.marked=1;
                adapter.notifyItemChanged(position);
                PrefsStore.setHzs(position);
            }

            @Override
            public void onRankClick(int position) {
                activity.hideKeyboard();
                CharacterInfo item = items.get(position);
                App.openZiListById(activity,item.rank);
                PrefsStore.setHzs(position);

            }

            @Override
            public void onMarkClick(int position) {

                CharacterInfo item = items.get(position);
                // Toggles between 1 and 0 and keeps FavoriteStore in step. Any value other than 1
                // counts as unmarked and becomes 1.
                if(item.marked ==1){
                    item.marked =0;
                    FavoriteStore.remove(item.hanzi);
                }
                else {
                    item.marked =1;
                    FavoriteStore.add(item.hanzi);
                }
                adapter.notifyItemChanged(position);
            }
        };

        // Add a scroll listener
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Hides the keyboard on vertical movement only when the delta differs from the
                // previous callback's. For example, dy 12 then 12 hides once, while 12 then 8
                // hides twice.
                if(dy != 0 && lastScrollPosition != dy)
                    activity.hideKeyboard();

                lastScrollPosition = dy;
            }
        };
        gridView.addOnScrollListener(scrollListener);

        // Cleared before the load starts, so onResume, which follows onCreateView, does not
        // schedule a second load.
        App.reloadVocabularyPage =false;
        startLoading();

        if (activity.nightMode == 1) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {

            rootView.setBackgroundColor(Color.GRAY);
        }

        return rootView;
    }

    private void startLoading()
    {
        // The handler is bound to the main looper so the worker thread can hand its result back
        // for view updates.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> loadData(handler));
    }


    private void loadData(Handler handler)
    {
        // Runs on the executor thread, so the dictionary and favorites queries do not block the
        // UI. Items are marked here before the list reaches the adapter.
        List<CharacterInfo> loadedItems = DictionaryFacade.getCharactersByLevel(5025);
        Set<String> favorites = FavoriteStore.getFavorites();

        for (CharacterInfo item : loadedItems)
            if (favorites.contains(item.hanzi))
                item.marked = 1;

        // Views are touched only from the main thread, through this post.
        handler.post(() -> updateList(loadedItems));
    }


    private void updateList(List<CharacterInfo> loadedItems)
    {
        items.clear();
        items.addAll(loadedItems);

        adapter.notifyDataSetChanged();

        int scrollPos = PrefsStore.getHzs();

        // Restores the saved cell. Positions 1 to 15 use the grid view's own scrollToPosition. Any
        // other value below items.size(), including 0, uses its layout manager. A value at or past
        // the end is ignored. For example, 10 takes the first branch, 200 the second, and 6000
        // against a shorter list neither.
        if(scrollPos >0 && scrollPos < 16)
            gridView.scrollToPosition(scrollPos);
        else if(scrollPos < items.size())
            gridView.gridLayoutManager.scrollToPosition(scrollPos);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDestroy() 
    {
        // Stops the executor so no further load runs once the fragment is destroyed.
        ThreadPools.shutdownService(executor);
        super.onDestroy(); 
    } 

    @Override
    public void onPause() 
    {

        // Re-reads activity from the current host, and only saves and clears the reference when
        // there is one.
        if ((activity = (MainActivity) getActivity()) != null)
        {
            if(gridView!= null)
            {
                // Saves the top visible cell so a later load scrolls back to it.
                int firstVisible = gridView.gridLayoutManager.findFirstVisibleItemPosition();
                PrefsStore.setHzs(firstVisible);
            }
            activity.vocabularyFragment = null;
        }

        super.onPause();
    }

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public HanziListFragment()
    {
    }

    /**
     * MainActivity calls this when the page is shown while App.reloadVocabularyPage is set: the grid is
     * loaded again, as in onResume, and the flag is cleared.
     */
    public void refresh() {
        startLoading();
        App.reloadVocabularyPage = false;
    }

    @Override
    public void onResume() {

        super.onResume();

        // A reload runs only when App.reloadVocabularyPage is set, and the flag is cleared after it is
        // scheduled.
        if (App.reloadVocabularyPage)
        {
            startLoading();
            App.reloadVocabularyPage = false;
        }

    }

}
