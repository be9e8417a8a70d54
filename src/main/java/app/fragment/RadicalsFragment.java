/*
 * Shows radicals grouped by stroke count in a list and, for the chosen radical, its meaning,
 * pinyin, a drawing in a WebView and a grid of characters. Loading runs on the executor from
 * ThreadPools.createSerialExecutor: loadRadicals and loadWords query DictionaryFacade off the main
 * thread, then post to the main looper, where showRadicals and showWords refill the lists the
 * adapters hold. Tapping a radical fills the header and starts a character load. Grid callbacks
 * open, translate, type or toggle the favorite mark of a character through the activity, App and
 * FavoriteStore. The fragment registers itself on MainActivity from onCreate until onDetach, and
 * refreshTheme reapplies the activity's text size and night mode on each resume.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HanziAdapter;
import app.adapter.RadicalAdapter;

import app.data.DictionaryFacade;
import app.data.FavoriteStore;

import app.dictionary.text.ThreadPools;

import app.model.CharacterInfo;
import app.model.Radical;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.GridRecyclerView;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class RadicalsFragment extends Fragment {

    public TextView pinyinView, meaningView;
    public LinearLayout meaningContainer;
    public WebView webView;
    public RadicalAdapter radicalAdapter;
    RecyclerView radicalsView;
    /**
     * This list and words are the list objects the adapters hold; they are refilled in place with
     * clear and addAll on the main thread.
     */
    public List<Radical> radicals;
    public List<CharacterInfo> words;
    public HanziAdapter gridAdapter;
    MainActivity activity;
    ExecutorService executor;
    View rootView; // main fragment view
    GridRecyclerView gridView;

    /**
     * This is read once from the "hsk" preference in onCreate, with false as the default.
     */
    boolean hskEnabled = false;
    /**
     * Stays null until a radical is tapped; while it is null, onPinyinClick, onMeaningClick,
     * onResume and refresh load or open nothing.
     */
    Radical selectedRadical = null;

    /**
     * Holds the dy of the previous grid scroll callback, which the grid's scroll listener compares
     * against.
     */
    int scrollState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // onDetach clears this reference on the activity again.
        if (activity != null) activity.radicalFragment = this; // a global store on main activity

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences setting = activity.getSharedPreferences(DictionaryFacade.prefsFileName, 0);
        hskEnabled = setting.getBoolean("hsk", false);

        // This executor is shut down in onDestroy before super.onDestroy() runs.
        executor = ThreadPools.createSerialExecutor();
    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static RadicalsFragment newInstance() {
        RadicalsFragment fragment = new RadicalsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_radicals, container, false);
        RecyclerView.OnScrollListener scrollListener;
        HanziAdapter.HanziListener hanziListener;
        // Each new view starts with empty lists; the posted showRadicals and showWords calls fill
        // them later.
        words = new ArrayList<>();
        radicals = new ArrayList<>();

        pinyinView = (TextView) rootView.findViewById(R.id.pinyin);
        pinyinView.setOnClickListener(v -> onPinyinClick(v));

        meaningView = (TextView) rootView.findViewById(R.id.mean);
        meaningContainer = (LinearLayout) rootView.findViewById(R.id.container);

        meaningContainer.setOnClickListener(v -> onMeaningClick(v));

        webView = (WebView) rootView.findViewById(R.id.webview);

        radicalsView = (RecyclerView) rootView.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        radicalsView.setLayoutManager(layoutManager);
        radicalsView.setItemAnimator(new DefaultItemAnimator());

        radicalAdapter = new RadicalAdapter(activity, radicals);
        radicalAdapter.setDisplayOptions(activity.textSizeMode, activity.nightMode);
        radicalsView.setAdapter(radicalAdapter);

        radicalsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 10) activity.hideKeyboard();
            }
        });

        radicalAdapter.setOnRadicalClickListener(new RadicalAdapter.RadicalClickListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onItemClick(View v, int adapterPosition) {
                activity.hideKeyboard();
                // Every selected flag is cleared first, so only the tapped radical is left marked.
                for (Radical radical : radicals) {
                    radical.selected = false;
                }

                selectedRadical = radicals.get(adapterPosition);
                if (selectedRadical != null) {
                    selectedRadical.selected = true;
                    meaningContainer.setVisibility(View.VISIBLE);

                    meaningView.setText(selectedRadical.meaning);
                    pinyinView.setText(selectedRadical.pinyin);

                    // The character grid updates later, when loadWords posts showWords.
                    startLoadingWords(selectedRadical.hanzi);

                    final String html = App.buildSvgHtml(selectedRadical);

                    // There is no base URL or history URL; the HTML from App.buildSvgHtml is
                    // loaded as UTF-8 text.
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                    // Each radical tap replaces this listener, which captures that tap's html. A
                    // press reloads the drawing, and a release appends the selectedRadical current
                    // at touch time to the query. Returning false leaves the event to the WebView
                    // as well.
                    webView.setOnTouchListener((view, motionEvent) -> {
                        int action = motionEvent.getAction();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                break;
                            case MotionEvent.ACTION_UP:
                                activity.appendQueryText(selectedRadical.hanzi);
                                break;
                        }
                        return false;
                    });
                } else {
                    meaningContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemLongClick(View v, int adapterPosition) {
            }
        });

        gridView = (GridRecyclerView) rootView.findViewById(R.id.gridView);
        // The grid adapter holds the same words list that showWords refills.
        gridAdapter = new HanziAdapter(words, activity.textSizeMode);
        gridView.setAdapter(gridAdapter);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The keyboard hides only when dy is non-zero and differs from the previous
                // callback's dy. For example, dy values 12, 12, 5 hide it on the first 12 and on
                // the 5, but not on the repeated 12.
                if (dy == 0 || scrollState == dy) {
                    // do nothing
                } else {

                    activity.hideKeyboard();
                }
                scrollState = dy;
            }
        };
        gridView.addOnScrollListener(scrollListener);

        hanziListener = new HanziAdapter.HanziListener() {
            @Override
            public void onWebTap(int id) {
                activity.hideKeyboard();
                // id is the cell's position in words.
                CharacterInfo wd = words.get(id);
                App.openWordAndRecord(activity, wd.hanzi);

                // openWordAndRecord has already added the character to FavoriteStore; the mark
                // shows that on the cell.
                wd.marked = 1;
                gridAdapter.notifyItemChanged(id);
            }

            @Override
            public void onRankClick(int id) {
                activity.hideKeyboard();
                CharacterInfo wd = words.get(id);
                // The list is opened by the character's rank rather than by its text.
                App.openZiListById(activity, wd.rank);
            }

            @Override
            public void onTagKeyClick(int id) {
                activity.hideKeyboard();
                CharacterInfo wd = words.get(id);
                activity.translateTo(wd.hanzi, "zh-cn");
            }

            @Override
            public void onPinyinClick(int id) {
                activity.hideKeyboard();
                CharacterInfo wd = words.get(id);
                activity.translateTo(wd.hanzi, "zh-cn");
            }

            @Override
            public void onTypingClick(int id) {
                activity.hideKeyboard();
                CharacterInfo wd = words.get(id);
                activity.appendQueryText(wd.hanzi);
            }

            @Override
            public void onMarkClick(int id) {
                // The in-memory mark and the FavoriteStore entry are toggled together, and then
                // only that cell rebinds.
                CharacterInfo wd = words.get(id);
                if (wd.marked == 1) {
                    wd.marked = 0;
                    FavoriteStore.remove(wd.hanzi);
                } else {
                    wd.marked = 1;
                    FavoriteStore.add(wd.hanzi);
                }
                gridAdapter.notifyItemChanged(id);
            }

        };
        gridAdapter.listener = hanziListener;

        startLoadingRadicals();
        return rootView;
    }

    private void onPinyinClick(View v) {
        if (selectedRadical != null) {
            activity.translateTo(selectedRadical.hanzi, "zh-cn");
        }
    }

    private void onMeaningClick(View v) {
        if (selectedRadical != null) {
            App.openZiList(activity, selectedRadical.hanzi);
        }
    }

    /**
     * Runs on the executor thread. Characters found in the favorites set get marked = 1, and then
     * showWords is posted so the list and the adapter change only on the main thread.
     */
    private void loadWords(String info) {
        final List<CharacterInfo> result = DictionaryFacade.getCharactersFor(info);
        final Set<String> marks = FavoriteStore.getAll();

        for (CharacterInfo wd : result) {
            if (marks.contains(wd.hanzi)) wd.marked = 1;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showWords(result));
    }

    private void startLoadingRadicals() {
        // The handler is bound to the main looper and passed to loadRadicals, so its results come
        // back to the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> loadRadicals(handler));
    }

    private void startLoadingWords(String info) {
        executor.execute(() -> {
            loadWords(info);
        });
    }

    private void loadRadicals(Handler handler) {
        SparseArray<List<Radical>> radicals = DictionaryFacade.getStrokeGroups();

        // The initial capacity of 320 only presizes the ArrayList; it grows if there are more
        // entries.
        List<Radical> result = new ArrayList<>(320);
        final int max = 18;
        // For each stroke count from 1 to 17 (i < 18), a header Radical of type 1 carrying that
        // count is added, followed by that count's group. For count 3, for example, a header is
        // added and then group 3's radicals.
        for (int i = 1; i < max; i++) {
            Radical radical = new Radical();
            radical.type = 1;
            radical.strokeCount = i;

            result.add(radical);
            result.addAll(radicals.get(i));
        }

        handler.post(() -> showRadicals(result));
    }

    /**
     * Runs on the main thread through the posted handler call, and notifies the adapter after the
     * list is refilled.
     */
    private void showRadicals(List<Radical> set) {
        radicals.clear();
        radicals.addAll(set);
        radicalAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread through the handler posted in loadWords.
     */
    private void showWords(List<CharacterInfo> set) {
        words.clear();
        words.addAll(set);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The registration made in onCreate is removed only if the activity is still reachable.
        activity = (MainActivity) getActivity();
        if (activity != null) activity.radicalFragment = null;

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        ThreadPools.shutdownService(executor);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending reload reloads the selected radical's characters and clears the flag; with no
        // radical selected the flag stays set. refreshTheme runs on every resume either way.
        if (App.reloadRadicalPage && selectedRadical != null) {
            startLoadingWords(selectedRadical.hanzi);
            App.reloadRadicalPage = false;
        }
        refreshTheme();
    }

    /**
     * MainActivity calls this when the page is shown while App.reloadRadicalPage is set: the chosen
     * radical's characters load again, as in onResume, and the flag is then cleared.
     */
    public void refresh() {
        // With no radical selected, nothing loads and App.reloadRadicalPage stays set.
        if (selectedRadical != null) {
            startLoadingWords(selectedRadical.hanzi);
            App.reloadRadicalPage = false;
        }
    }

    /**
     * textSizeMode sets the text size of both adapters. nightMode 1 gives a black
     * background and any other value gray. This needs onCreateView to have run, because it uses
     * the adapters and rootView.
     */
    public void refreshTheme() {
        int fontsize = activity.textSizeMode;
        int mode = activity.nightMode;

        // The grid adapter's field is written directly, and a full rebind applies the new size to
        // every cell.
        gridAdapter.textSizeMode = fontsize;
        gridAdapter.notifyDataSetChanged();

        radicalAdapter.setDisplayOptions(fontsize, mode);
        radicalAdapter.notifyDataSetChanged();

        if (mode == 1) {
            rootView.setBackgroundColor(Color.BLACK);
        } else {
            rootView.setBackgroundColor(Color.GRAY);
        }
    }
}
