/*
 * Shows a list of initial letters, the entries for the tapped letter, and the compound words for
 * the tapped entry. A letter tap runs fetchChars on the background executor, and the result is
 * posted back to the main thread to refill charItems. An entry tap (selectChar) rebuilds the row
 * of related cells and header, stores selectedChar, and runs fetchWords, which flags favourites
 * before posting to wordItems. onCreate must run before onCreateView, because the views use the
 * activity, click listener, drawables and executor it sets up. onResume and refresh reload the
 * words of selectedChar while App.reloadPinyinPage is set.
 */
package app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DefinitionAdapter;
import app.adapter.HanziAdapter;
import app.adapter.PinyinAdapter;

import app.data.DictionaryFacade;
import app.data.FavoriteStore;

import app.dictionary.text.DividerDecoration;
import app.dictionary.text.ThreadPools;

import app.model.AcademicEntry;
import app.model.CharacterInfo;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.GridRecyclerView;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class PinyinFragment extends Fragment {

    /**
     * The letters shown by pinyinAdapter, filled once at the end of onCreateView.
     */
    public List<String> pinyinList;

    public PinyinAdapter pinyinAdapter;

    /**
     * Grid adapter over wordItems; its cells report taps through the HanziListener set in
     * onCreateView.
     */
    public HanziAdapter wordAdapter;

    public DefinitionAdapter charAdapter;

    /**
     * Backs wordAdapter, and each CharacterInfo's marked flag drives the favourite display; only
     * changed on the main thread.
     */
    public List<CharacterInfo> wordItems;

    /**
     * Backs charAdapter and is refilled in place by showChars, so the adapter keeps the same list
     * object.
     */
    public List<AcademicEntry> charItems;

    // GridView
    GridRecyclerView gridView;

    RecyclerView pinyinRecycler;

    RecyclerView charRecycler;

    ViewGroup detailContainer;

    View rootView;

    MainActivity activity;

    TextView pinyinView;

    /**
     * Loaded from the "hsk" key of the preferences file in onCreate.
     */
    boolean hskOnly = false;

    String selectedPinyin = null;

    View.OnClickListener itemClickListener;

    int soundColor;

    Drawable selectedBackground;

    Drawable normalBackground;

    float density;

    int margin;

    TableRow charRow;

    /**
     * The entry whose words the grid shows; set to null on a letter tap so that a late fetchWords
     * result is dropped.
     */
    AcademicEntry selectedChar = null;

    /**
     * The dy of the previous grid scroll event, compared by the grid's scroll listener.
     */
    int lastScrollY = 0;

    /**
     * Created in onCreate by ThreadPools.createSerialExecutor and shut down in onDestroy; both
     * fetch methods run on it.
     */
    ExecutorService executor;

    public PinyinFragment() {

    }

    /**
     * Must run on the main thread because it notifies the adapter; clear plus addAll keeps the
     * list reference charAdapter was built with.
     */
    private void showChars(List list) {
        charItems.clear();
        charItems.addAll(list);
        charAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the executor; the lookup stays off the UI thread and only the list update is posted
     * back.
     */
    private void fetchChars(String pinyinStr, Handler handler) {
        List in = DictionaryFacade.getPhraseExamples(pinyinStr);
        handler.post(() -> showChars(in));
    }

    private void showWords(List list) {
        wordItems.clear();
        wordItems.addAll(list);
        wordAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the executor, so the favourites lookup and flagging happen before the main thread
     * sees the list.
     */
    private void fetchWords(String chosenPinyin, Handler handler) {
        List in = DictionaryFacade.findCharacterCompounds(chosenPinyin);
        Set<String> favoriteHzids = FavoriteStore.getAll();
        // flag the words that are already favourites
        for (Object item : in) {
            CharacterInfo info = (CharacterInfo) item;
            if (favoriteHzids.contains(info.hanzi)) {
                info.marked = 1;
            }
        }
        handler.post(() -> {
            // A lookup for an entry that is no longer selected is dropped.
            if (selectedChar != null && chosenPinyin.equals(selectedChar.pinyin)) {
                showWords(in);
            }
        });
    }

    /**
     * Handles taps on the row cells and the header: the entry is selected, then the text from
     * getPinyinOf for its code is passed to translateTo with "zh-cn".
     */
    private void onPinyinItemClick(View v) {

        // The clicked view's tag must hold an AcademicEntry. The row cells and the header pinyin
        // get one in showCharRow.
        AcademicEntry record = (AcademicEntry) (v.getTag());
        selectChar(record);
        String hz0 = DictionaryFacade.getPinyinOf(record.code);
        activity.translateTo(hz0, "zh-cn");
    }

    private void loadChars(final String pinyinStr) {
        // Bound to the main looper so the posted showChars touches the adapter on the UI thread.
        final Handler handler = new Handler(android.os.Looper.getMainLooper());
        executor.execute(() -> fetchChars(pinyinStr, handler));
    }

    private void loadWords(final String chosenPinyin) {
        final Handler handler = new Handler(android.os.Looper.getMainLooper());
        executor.execute(() -> fetchWords(chosenPinyin, handler));
    }

    /**
     * Arguments are an empty Bundle; all state is built in onCreate and onCreateView.
     */
    public static PinyinFragment newInstance() {

        PinyinFragment fragment = new PinyinFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also registers this fragment on the activity, which onDetach undoes.
        activity = (MainActivity) getActivity();

        if (activity != null)
            activity.pinyinFragment = this;
        Resources resources = activity.getResources();
        density = resources.getDisplayMetrics().density;

        // Four density-independent pixels in screen pixels, e.g. density 2.0 gives 8 px, and
        // margin / 2 gives 4 px.
        margin = (int) (4 * density);

        SharedPreferences sharedPref = activity.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        hskOnly = sharedPref.getBoolean("hsk", false);

        soundColor = ContextCompat.getColor(activity, R.color.sound);

        // One listener shared by the header and every row cell; each view's tag supplies the
        // entry.
        itemClickListener = v -> onPinyinItemClick(v);

        selectedBackground = ContextCompat.getDrawable(activity, R.drawable.rect_frame);
        normalBackground = ContextCompat.getDrawable(activity, R.drawable.rect_frame2);

        executor = ThreadPools.createSerialExecutor();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML
        rootView = inflater.inflate(R.layout.fragment_pinyin, container, false);

        // The lists are created before the adapters below, which are handed these same objects.
        wordItems = new ArrayList<CharacterInfo>();
        pinyinList = new ArrayList<String>();
        charItems = new ArrayList<AcademicEntry>();

        detailContainer = rootView.findViewById(R.id.container);
        charRow = rootView.findViewById(R.id.row);
        pinyinView = rootView.findViewById(R.id.pinyin);

        pinyinView.setOnClickListener(itemClickListener);

        pinyinRecycler = rootView.findViewById(R.id.list1);
        charRecycler = rootView.findViewById(R.id.list2);

        BaseActivity ba = activity;
        Drawable divider = ContextCompat.getDrawable(ba, ba.nightMode == 1 ? R.drawable.divider2 : R.drawable.divider);

        // One decoration instance serves both lists.
        DividerDecoration divderDecoration = new DividerDecoration(divider);

        LinearLayoutManager mLayout;
        mLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        pinyinRecycler.setLayoutManager(mLayout);
        mLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        charRecycler.setLayoutManager(mLayout);
        pinyinRecycler.addItemDecoration(divderDecoration);
        charRecycler.addItemDecoration(divderDecoration);
        pinyinRecycler.setItemAnimator(new DefaultItemAnimator());
        charRecycler.setItemAnimator(new DefaultItemAnimator());

        pinyinAdapter = new PinyinAdapter(activity, pinyinList);
        pinyinAdapter.setStyle(activity.textSizeMode, activity.nightMode);

        charAdapter = new DefinitionAdapter(activity, charItems);
        charAdapter.setStyle(activity.textSizeMode, activity.nightMode);

        pinyinRecycler.setAdapter(pinyinAdapter);
        charRecycler.setAdapter(charAdapter);

        pinyinRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward step above 15 px hides the keyboard; upward scrolls give
                // negative dy and are ignored.
                if (dy > 15) {
                    activity.hideKeyboardAndClearFocus();

                }
            }
        });

        charRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 15) {
                    activity.hideKeyboardAndClearFocus();

                }
            }
        });

        pinyinAdapter.setOnItemClickListener(new PinyinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new letter hides the detail row and empties the grid, and clearing
                // selectedChar makes fetchWords drop any result still in flight.
                clearWords();
                selectedChar = null;
                selectedPinyin = pinyinList.get(position);
                loadChars(selectedPinyin);
                // Resets the highlighted row because the list is about to be replaced.
                charAdapter.selected = -1;
                activity.hideKeyboardAndClearFocus();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        charAdapter.setOnItemClickListener(new DefinitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                activity.hideKeyboardAndClearFocus();
                // Guards against a position that is stale after charItems was refilled.
                if (position < charItems.size()) {
                    AcademicEntry item = charItems.get(position);
                    selectChar(item);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Reset here so that a flag left over from before this view existed does not trigger the
        // reload in onResume.
        App.reloadPinyinPage = false;

        gridView = rootView.findViewById(R.id.gridView);
        wordAdapter = new HanziAdapter(wordItems, activity.textSizeMode);
        gridView.setAdapter(wordAdapter);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            // hide the keyboard only when the scroll delta changes
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Uses the non-short-circuit | on two booleans; the keyboard hides only when dy is
                // non-zero and differs from the last event, e.g. 12 then 12 does nothing, 12 then
                // 14 hides it.
                if (dy == 0 | lastScrollY == dy) {

                } else {
                    activity.hideKeyboardAndClearFocus();
                }
                lastScrollY = dy;

            }

        };

        gridView.addOnScrollListener(onScrollListener);

        wordAdapter.listener = new HanziAdapter.HanziListener() {
            @Override
            public void onWebTap(int position) {


                activity.hideKeyboardAndClearFocus();
                // Marks the item in memory and redraws that one cell; openWordAndRecord adds it
                // to FavoriteStore.
                if (position < wordItems.size()) {
                    CharacterInfo item = wordItems.get(position);
                    App.openWordAndRecord(activity, item.hanzi);
                    // Set after the call so the redrawn cell shows as a favourite without a
                    // reload.
                    item.marked = 1;
                    wordAdapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onRankClick(int position) {
                activity.hideKeyboardAndClearFocus();
                if (position < wordItems.size()) {
                    CharacterInfo item = wordItems.get(position);
                    // Opens the list by the item's rank value.
                    App.openZiListById(activity, item.rank);
                }
            }

            @Override
            public void onTypingClick(int position) {

                activity.hideKeyboardAndClearFocus();

                if (position < wordItems.size()) {
                    CharacterInfo record = wordItems.get(position);
                    activity.appendQueryText(record.hanzi);
                }

            }

            // Unlike the other callbacks, this one leaves the keyboard as it is.
            @Override
            public void onMarkClick(int position) {

                if (position >= wordItems.size()) {
                    return;
                }
                CharacterInfo record = wordItems.get(position);

                // Toggles between 1 and 0, keeping FavoriteStore in step with the in-memory flag.
                if (record.marked == 1) {
                    record.marked = 0;
                    FavoriteStore.remove(record.hanzi);
                } else {
                    record.marked = 1;
                    FavoriteStore.add(record.hanzi);
                }
                wordAdapter.notifyItemChanged(position);
            }

            @Override
            public void onPinyinClick(int position) {
                activity.hideKeyboardAndClearFocus();
                if (position < wordItems.size()) {
                    CharacterInfo record = wordItems.get(position);
                    activity.translateTo(record.hanzi, "zh-cn");
                }

            }

            @Override
            public void onTagKeyClick(int position) {

                // Same action as onPinyinClick but without hiding the keyboard.
                if (position < wordItems.size()) {
                    CharacterInfo record = wordItems.get(position);
                    activity.translateTo(record.hanzi, "zh-cn");
                }

            }
        };

        // The fixed set of 23 letters; i, u and v are not in it.
        for (String spinner : new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "j",
                "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"}) {

            pinyinList.add(spinner);
        }

        // A single notify after the loop refreshes the list once rather than per item.
        pinyinAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the executor so no further fetches start after the fragment is destroyed.
        ThreadPools.shutdownService(executor);
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        // Reads the activity again because the field may be out of date by detach time.
        activity = (MainActivity) getActivity();

        if (activity != null)
            activity.pinyinFragment = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If selectedChar is null the flag is left set, so a later resume or refresh can still act
        // on it.
        if (App.reloadPinyinPage && selectedChar != null) {
            loadWords(selectedChar.pinyin);
            App.reloadPinyinPage = false;
        }
        // Runs on every resume so text size and night mode changes made elsewhere take effect.
        applyTheme(activity.textSizeMode, activity.nightMode);
    }

    /**
     * MainActivity calls this when the page is shown while App.reloadPinyinPage is set: the words of
     * the selected entry load again, as in onResume, and the flag is then cleared.
     */
    public void refresh() {
        if (selectedChar != null) {
            loadWords(selectedChar.pinyin);
            App.reloadPinyinPage = false;
        }
    }

    /**
     * Empties the grid and hides the detail row together, so no stale words show under another
     * entry.
     */
    public void clearWords() {
        wordItems.clear();
        wordAdapter.notifyDataSetChanged();
        detailContainer.setVisibility(View.GONE);
    }

    /**
     * The row is rebuilt first, then selectedChar is set before loadWords, so the check in
     * fetchWords compares against this entry.
     */
    public void selectChar(AcademicEntry record) {
        showCharRow(record);
        // Stored so that onResume can reload the words for this entry later.
        selectedChar = record;
        loadWords(record.pinyin);
    }

    /**
     * Rebuilds the row of cells from scratch, one TextView per entry returned for the code minus
     * its last character, e.g. code "abc" gives the key "ab".
     */
    public void showCharRow(AcademicEntry selected) {
        charRow.removeAllViews();
        String str = selected.code;
        List<AcademicEntry> meanings = DictionaryFacade.getPhrasesByWord(str.substring(0, str.length() - 1));

        // Shared by middle cells only: half margins at the sides give a full margin between
        // neighbours, e.g. margin 8 gives 4 + 4 = 8 px.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        params.setMargins(margin / 2, margin, margin / 2, margin);
        int size = meanings.size();
        for (int i = 0; i < size; i++) {
            AcademicEntry item = meanings.get(i);
            TextView text = new TextView(activity);
            // Entries are matched by code, so only the selected one gets the highlighted frame.
            if (item.code.equals(selected.code)) {
                text.setBackground(selectedBackground);
            } else {
                text.setBackground(normalBackground);
            }
            text.setTextColor(soundColor);
            text.setText(item.pinyin);
            // onPinyinItemClick casts this tag back to AcademicEntry.
            text.setTag(item);
            text.setOnClickListener(itemClickListener);
            // A lone cell gets full margins on both sides; the first and last cells get a full
            // outer margin and a half inner one.
            if (size == 1) {
                TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params1.setMargins(margin, margin, margin, margin);
                text.setLayoutParams(params1);
            } else if (i == 0) {
                TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params2.setMargins(margin, margin, margin / 2, margin);
                text.setLayoutParams(params2);
            } else if (i == size - 1) {
                TableRow.LayoutParams params3 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params3.setMargins(margin / 2, margin, margin, margin);
                text.setLayoutParams(params3);
            } else {
                text.setLayoutParams(params);
            }
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setPadding(0, margin, 0, margin);
            charRow.addView(text);

        }
        pinyinView.setText(selected.pinyin);
        pinyinView.setTextColor(soundColor);
        // A tap on the header selects the shown entry again and speaks it, as its cells do.
        pinyinView.setTag(selected);

        // The detail row is shown only after it is filled, and clearWords hides it again.
        detailContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the letter list is restyled here; a styleMode of 1 gives a black background and any
     * other value gives gray.
     */
    public void applyTheme(int fontIndex, int styleMode) {
        pinyinAdapter.setStyle(fontIndex, styleMode);
        pinyinAdapter.notifyDataSetChanged();
        if (styleMode == 1) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);
    }

}
