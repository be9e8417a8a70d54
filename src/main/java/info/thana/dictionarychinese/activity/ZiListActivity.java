/*
 * Shows a scrolling list of character entries read from a database cursor: either the history list
 * (mode "m2") or the characters under one radical (mode "m1"), which also gets a header card for
 * the radical. onCreate styles the adapter and builds the header, then calls reloadCursor, which
 * swaps the cursor and fills items with the first page through loadItems. As the user scrolls, the
 * EndlessScrollListener appends further pages from the same cursor. The cursor, items and adapter
 * are shared by all these steps, and savedChars decides which rows are marked and whether the
 * clear button shows.
 */
package info.thana.dictionarychinese.activity;

import app.adapter.CharacterAdapter;
import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.dialog.ConfirmDialog;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.EndlessScrollListener;
import app.dictionary.text.PrefsStore;
import app.model.CharacterInfo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ZiListActivity extends BaseActivity implements CharacterAdapter.OnCharacterActionListener {
    /**
     * mode comes from the "m" extra; radical stays null outside radical mode.
     */
    String mode, radical = null;
    Cursor cursor;
    /**
     * reloadCursor lowers this to the row count and onCreate raises it to reach a restored
     * position; the changed value stays for later reloads.
     */
    int pageSize = 30;
    float density;
    /**
     * Filled from FavoriteStore.getAll in onCreate before the first reloadCursor, because
     * loadItems reads it.
     */
    Set<String> savedChars;
    Button clearButton;
    CharacterAdapter adapter;
    ArrayList<CharacterInfo> items;
    RecyclerView recyclerView;
    EndlessScrollListener scrollListener;
    Drawable buttonBackground;
    FrameLayout headerContainer;

    /**
     * Runs on every dismissal but acts only when the user confirmed. It sets App's reload flags
     * for four other pages and empties both the local set and FavoriteStore.
     */
    private void onClearConfirmed(DialogInterface dialog) {
        ConfirmDialog d = (ConfirmDialog) dialog;
        if (d.confirmed) {
            App.reloadVocabularyPage = true;
            App.reloadComposePage = true;
            App.reloadRadicalPage = true;
            App.reloadPinyinPage = true;
            savedChars.clear();
            FavoriteStore.clearAll();

            // With savedChars now empty, reloading from row 0 rebuilds items with no marked rows.
            reloadCursor(mode, radical);
            clearButton.setVisibility(View.GONE);
        }
    }

    private void showClearDialog(View v) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, null, "Do you want to remove all • ?", "Remove");
        confirmDialog.setOnDismissListener(this::onClearConfirmed);
        confirmDialog.show();
    }

    // Reads the rows from start up to endLimit (inclusive) into the list
    public int loadItems(List<CharacterInfo> list, Cursor cursor, int start, int endLimit) {
        int count = 0;
        // On a load from the first row the clear button is hidden first and shown again only if a
        // row read in this call is in savedChars.
        if (start == 0)
            clearButton.setVisibility(View.GONE);
        // Positions the cursor at start, then reads at most endLimit - start + 1 rows, stopping
        // early once moveToNext fails. Example: with 100 rows, start 0 and endLimit 30 read rows 0
        // to 30, which is 31 rows. With 5 rows, endLimit 5 reads rows 0 to 4 and returns 5.
        cursor.moveToPosition(start);
        for (int i = 0, m = endLimit - start; i <= m; i++) {
            final CharacterInfo ci = new CharacterInfo();
            // Column order is fixed: 0 character, 1 traditional, 2 pinyin, 3 definition, 4
            // strokes, 5 radical, 6 decomposition, 7 etymology hint, 8 rank. Both DictionaryFacade
            // cursors must return this layout.
            String word = ci.hanzi = cursor.getString(0);
            ci.pinyin = cursor.getString(2);
            ci.traditional = cursor.getString(1);
            ci.meaning = cursor.getString(3);
            ci.strokes = cursor.getString(4);
            ci.radical = cursor.getString(5);
            ci.decomposition = cursor.getString(6);
            ci.hint = cursor.getString(7);
            ci.rank = cursor.getInt(8);
            list.add(ci);
            count++;

            // A row found in savedChars is marked and shows the clear button; other rows keep the
            // default value of marked.
            if (savedChars.contains(word)) {
                ci.marked = 1;
                clearButton.setVisibility(View.VISIBLE);
            }
            if (!cursor.moveToNext())
                break;
        }
        // onLoadMore uses this count to size the insertion notice.
        return count;
    }

    public void reloadCursor(String mode, String radical) {
        // The previous cursor is closed before it is replaced, and onDestroy closes the last one.
        if (cursor != null) {
            cursor.close();
        }

        // "m2" reads the history cursor; any other mode reads the entries for radical.
        if (mode.equals("m2"))
            cursor = DictionaryFacade.getHistoryCursor();
        else
            cursor = DictionaryFacade.getEntryCursor(radical);

        int count = cursor.getCount();
        // Caps pageSize at the row count; e.g. 12 rows turn 30 into 12.
        if (pageSize >= count) {
            pageSize = count;
        }

        items.clear();

        // An empty cursor leaves items empty, and loadItems is skipped since there is no row 0 to
        // read.
        if (count > 0) {
            loadItems(items, cursor, 0, pageSize);
        }

        // A full refresh is needed because items was cleared and refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        CharacterInfo item = items.get(position);
        // Saves the character and marks this item directly. savedChars is not changed, so the mark
        // lives on the item object.
        FavoriteStore.add(item.hanzi);

        App.openWordAndRecord(this, item.hanzi);

        App.reloadComposePage = true;
        App.reloadVocabularyPage = true;
        App.reloadPinyinPage = true;
        App.reloadRadicalPage = true;

        item.marked = 1;

        clearButton.setVisibility(View.VISIBLE);

        adapter.notifyItemChanged(position);
    }

    @Override
    public void onPinyinClick(int position) {
        CharacterInfo entry = items.get(position);
        // The character is always spoken through the "zh-cn" path of translateTo, which uses the
        // Chinese voice.
        translateTo(entry.hanzi, "zh-cn");
    }

    @Override
    public void onItemLongClick(int position) {
        CharacterInfo item = items.get(position);
        SuggestionItem suggestionItem = new SuggestionItem();
        suggestionItem.label = item.hanzi;

        Intent intent = new Intent(this, TranslatorsActivity.class);
        // The character goes in the "w" extra, with text set to "en" when
        // DictionaryFacade.buildSearchKey flags it as English and "th" otherwise.
        if (DictionaryFacade.buildSearchKey(suggestionItem.label).isEnglish)
            suggestionItem.text = "en";
        else
            suggestionItem.text = "th";

        intent.putExtra("w", suggestionItem);
        startActivity(intent);

        // A long press also saves and marks the row, but it sets no App reload flags and does not
        // show the clear button.
        item.marked = 1;
        FavoriteStore.add(item.hanzi);
        adapter.notifyItemChanged(position);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it assigns prefs and nightMode, which are read
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_list);

        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this::showClearDialog);

        density = getResources().getDisplayMetrics().density;

        recyclerView = findViewById(R.id.list);

        Intent intent = getIntent();
        // A missing "m" extra leaves mode null, and the mode.equals calls below would then throw.
        mode = intent.getStringExtra("m");

        items = new ArrayList<>();
        adapter = new CharacterAdapter(items, this);
        adapter.setListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerDecoration itemDecoration = new DividerDecoration(divider);
        recyclerView.addItemDecoration(itemDecoration);

        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);

        TextView textview = findViewById(R.id.textview);

        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int start, RecyclerView view) {
                int loadLimit = PrefsStore.defaultCount;
                // Later pages read from the cursor that reloadCursor opened; a start at or past
                // the row count means every row is already loaded.
                int maxCount = cursor.getCount();

                if (start >= maxCount)
                    return;

                // Example: with 100 rows, start 90 and a load limit of 30, limit is capped from
                // 120 to 100. loadItems then reads rows 90 to 99 and returns 10.
                int limit = start + loadLimit;
                if (limit >= maxCount) {
                    limit = maxCount;
                }

                int itemsLoaded = loadItems(items, cursor, start, limit);

                if (itemsLoaded > 0) {
                    // The notice is posted to the current thread's handler rather than sent from
                    // inside the scroll callback, so the adapter hears of the change after the
                    // callback returns.
                    new Handler().post(() -> notifyItemsLoaded(itemsLoaded));
                }
            }

            private void notifyItemsLoaded(int itemsLoaded) {
                // The new rows sit at the end; e.g. 61 items after appending 30 gives a range that
                // starts at 31 and spans 30 items.
                adapter.notifyItemRangeInserted(items.size() - itemsLoaded, itemsLoaded);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Reads the size setting again into a local that shadows the field, from the same key with
        // the same default of 1.
        int textSizeMode = prefs.getInt(DictionaryFacade.textSizeKey, 1);

        int textColor;
        int textColor2;
        int soundColor;
        int paddingMultiple;
        Drawable rowBackground;

        // Only nightMode 1 selects the dark colours and button drawable.
        if (nightMode == 1) {
            buttonBackground = ContextCompat.getDrawable(this, R.drawable.button_np2);
            textColor = ContextCompat.getColor(this, R.color.white);
            textColor2 = ContextCompat.getColor(this, R.color.gray0);
            soundColor = ContextCompat.getColor(this, R.color.sound);
            rowBackground = new ColorDrawable(Color.BLACK);

        } else {
            buttonBackground = ContextCompat.getDrawable(this, R.drawable.button_np);
            textColor = ContextCompat.getColor(this, R.color.black);
            textColor2 = ContextCompat.getColor(this, R.color.gray5);
            soundColor = ContextCompat.getColor(this, R.color.sound);
            rowBackground = new ColorDrawable(Color.WHITE);
        }

        if (textSizeMode == 0)
            paddingMultiple = 18;
        else if (textSizeMode == 1)
            paddingMultiple = 21;
        else
            paddingMultiple = 26;

        // The division is done on ints before scaling, so 18, 21 and 26 give 6, 7 and 8; at
        // density 2.0 the results are 10, 12 and 14 pixels after subtracting 2.
        int padding = (int) ((paddingMultiple / 3) * density) - 2;

        adapter.setStyle(textSizeMode, nightMode, textColor, textColor2, soundColor, padding);
        recyclerView.setBackground(rowBackground);

        int pageIndex = 0;
        savedChars = FavoriteStore.getAll();

        if (mode.equals("m2")) {
            textview.setText("All Characters");
            // A non-zero value is a list position to restore, applied after the mode branches.
            pageIndex = intent.getIntExtra("m2", 0);
            findViewById(R.id.divider).setVisibility(View.GONE);

        } else if (mode.equals("m1")) {
            // Radical List Mode
            radical = intent.getStringExtra("m1");
            String py = "";
            // The header card is built only when the radical's entry is found; otherwise only the
            // title is set.
            CharacterInfo r = DictionaryFacade.findCharacter(radical);
            if (r != null) {
                py = r.pinyin;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);

                View view;
                if (nightMode == 1)
                    view = View.inflate(this, R.layout.zi_listitem2, null);
                else
                    view = View.inflate(this, R.layout.zi_listitem, null);

                view.setLayoutParams(layoutParams);
                view.setOnClickListener((View v1) -> onRadicalItemClick(r, v1));

                TextView zi = view.findViewById(R.id.textview);
                zi.setPadding(padding, 0, padding, 0);
                zi.setBackground(buttonBackground);

                TextView pinyin = view.findViewById(R.id.pinyinTextView);
                TextView english = view.findViewById(R.id.lookupTextView);
                WebView webView = view.findViewById(R.id.webview);

                zi.setTextColor(textColor);
                english.setTextColor(textColor2);
                pinyin.setTextColor(soundColor);

                String html = r.getShortTranslation();
                int k = r.rank;
                // Ranks below 9999 show as an ordinal; 9999 and above hide the rank view.
                if (k < 9999)
                    zi.setText(App.ordinalSuffix(k));
                else
                    zi.setVisibility(View.GONE);

                if (py != null)
                    pinyin.setText(r.pinyin);
                if (html != null && html.length() > 0) {
                    english.setText(html);
                    english.setVisibility(View.VISIBLE);
                } else
                    english.setVisibility(View.GONE);

                // Size mode 0 picks the small sizes, 2 the large ones, and any other value the
                // middle ones.
                if (textSizeMode == 0) {
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    zi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    english.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else if (textSizeMode != 2) {
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    zi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    english.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    zi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    english.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }

                String svg = App.buildSvgHtml(r);
                webView.loadDataWithBaseURL(null, svg, "text/html", "utf-8", null);

                // Reload the page on release so the drawing restarts
                webView.setOnTouchListener((v, event) -> {
                    // Returning false leaves the touch event to the WebView's own handling.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        webView.loadDataWithBaseURL(null, svg, "text/html", "utf-8", null);

                    return false;
                });

                headerContainer = findViewById(R.id.header);
                headerContainer.addView(view);
                headerContainer.setBackground(rowBackground);
            }

            // A missing pinyin or a missing "m1" extra becomes an empty string so the title can
            // still be built.
            if (py == null)
                py = "";

            if (radical == null)
                radical = "";

            textview.setText("RADICAL ".concat(radical).concat(" ").concat(py));
        }

        if (pageIndex != 0) {
            // Loads enough rows to cover the restored position with 16 to spare; e.g. pageIndex 40
            // gives pageSize 56, reads rows 0 to 56 and scrolls to position 39.
            pageSize = pageIndex + 16;
            reloadCursor(mode, radical);
            recyclerView.scrollToPosition(pageIndex - 1);

        } else
            reloadCursor(mode, radical);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onRadicalItemClick(CharacterInfo r, View view1) {
        App.openWordAndRecord(this, r.hanzi);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Closes the cursor that reloadCursor opened last.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
