/*
 * Shows the user's bookmarked words in a scrolling list, read from a database cursor one page at a
 * time. onCreate reads the filter mode from the arguments, and onCreateView builds the list,
 * adapter and scroll listener. Each onResume then calls reloadEntries, which opens a fresh cursor
 * for the filter and fills the first page. As the user scrolls, onLoadMore appends further rows
 * from the same cursor through loadEntries. The fragment owns the cursor: reloadEntries closes the
 * previous one and onDestroyView closes the last, while row presses come back through the
 * ItemListener methods and open the word elsewhere.
 */
package app.fragment;

import app.dictionary.text.DividerDecoration;
import app.dictionary.text.EndlessScrollListener;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;

import app.model.Bookmark;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.BookmarksActivity;
import info.thana.dictionarychinese.activity.TranslatorsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's ItemListener, so presses on rows reach onItemClick and onItemLongClick
 * here.
 */
public class BookmarksFragment extends Fragment implements BookmarksActivity.ItemListener {

    /**
     * Chooses the bookmark set in reloadEntries: 1 for Chinese, 0 for English, any other value for
     * all. onCreate sets it from the arguments, and it stays 0 when there are none.
     */
    int filterMode = 0;
    View rootView;
    RecyclerView recyclerView;
    BookmarkAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. loadEntries appends to it and
     * reloadEntries clears it, and each change must be followed by an adapter notification.
     */
    ArrayList<Bookmark> entries;
    /**
     * The host, cast in onCreate, so the fragment works only inside a BaseActivity; its prefs and
     * nightMode drive the styling.
     */
    BaseActivity activity;
    Context context;
    EndlessScrollListener scrollListener;
    FrameLayout frameLayout;
    /**
     * Open result of the bookmarks query. onLoadMore keeps reading pages from it, so it must stay
     * open while the view exists.
     */
    Cursor cursor;
    /**
     * 30. reloadEntries reads a shorter first page when there are fewer rows than that.
     */
    int pageSize = 30;

    /**
     * Passes the filter mode through the arguments, which the system keeps when it recreates the
     * fragment.
     */
    public static BookmarksFragment newInstance(int filter){
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putInt("ix", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here because onCreateView, which runs after onCreate, already reads activity.prefs
        // and activity.nightMode.
        activity = (BaseActivity) getActivity();
        context = activity;
        if(getArguments()!=null){
            filterMode = getArguments().getInt("ix");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        frameLayout = rootView.findViewById(R.id.frame_layout);
        // Text size mode 0, 1 or 2, with 1 used when the preference is unset; the adapter turns it
        // into sp sizes when binding.
        int fontSizeMode = activity.prefs.getInt(DictionaryFacade.textSizeKey, 1);

        ColorDrawable cd;

        // nightMode 1 gives a black background, any other value a white one.
        if(activity.nightMode == 1)
            cd = new ColorDrawable(Color.BLACK);
        else
            cd = new ColorDrawable(Color.WHITE);

        frameLayout.setBackground(cd);
        recyclerView = rootView.findViewById(R.id.list);
        // Starts empty; rows arrive only when onResume calls reloadEntries.
        entries = new ArrayList<>();
        adapter = new BookmarkAdapter(entries);
        adapter.setListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DividerDecoration dividerItemDecoration = new DividerDecoration(ContextCompat.getDrawable(activity, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Pages in more rows as the list nears its end, and hides the keyboard on downward
        // scrolls.
        scrollListener = new EndlessScrollListener(mLayoutManager) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll of more than 10 pixels closes the soft keyboard, so small
                // movements and upward scrolls leave it open.
                if(dy>10) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onLoadMore(int currPage, int offset, RecyclerView rv) {

                // Each further page holds up to PrefsStore.defaultCount rows, set apart from
                // pageSize, which only sizes the first page.
                int max = PrefsStore.defaultCount;
                int rows = cursor.getCount();
                // Returns once every row of the cursor is already in the list, so scrolling past
                // the end reads nothing.
                if(offset >= rows) return;

                // Clamps the page to the cursor's end. For example, with 45 rows, offset 40 and a
                // max of 30, end is 45 rather than 70.
                int end = (offset+max) >= rows ? rows : offset+max;
                int added = loadEntries(entries, cursor, offset, end);
                if(added >0) {
                    // The notification is posted to run after this scroll callback returns, so the
                    // adapter is not changed from inside the callback, which RecyclerView does not
                    // allow.
                    new Handler().post(()->{
                            notifyInserted(added);
                    });


                }
            }
            private void notifyInserted(int added){
                // The rows are already appended, so they start added before the end.
                adapter.notifyItemRangeInserted(entries.size() - added, added);
            }
        };

        // Adding scroll listener on RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        int textColor;
        int lookupColor;
        if(activity.nightMode == 1){
            textColor = ContextCompat.getColor(context, R.color.white);
            lookupColor = ContextCompat.getColor(context, R.color.gray0);
        } else {
            textColor = ContextCompat.getColor(context, R.color.black);
            lookupColor = ContextCompat.getColor(context, R.color.gray5);
        }
        // Must run before any row holder exists, because holders take their colors once, in their
        // constructor, while sizes are applied on every bind.
        adapter.setStyle(fontSizeMode, activity.nightMode, textColor, lookupColor);

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        Bookmark entry = entries.get(position);
        // Hands the translator screen the bookmarked word plus the code of its detected language,
        // packed into one SuggestionItem under the extra key w.
        SuggestionItem item = new SuggestionItem();
        item.label = entry.word;
        Intent intent;
        intent = new Intent(activity, TranslatorsActivity.class);

        Language fromLang = Language.detect(item.label,null);
        item.text = fromLang.code;

        intent.putExtra("w", item);
        startActivity(intent);

    }

    @Override
    public void onItemLongClick(View view, int position) {
        Bookmark entry = entries.get(position);
        // Opens the word through App.openWordNewTask instead of the translator screen that
        // onItemClick starts.
        App.openWordNewTask(context, entry.word);

    }

    /**
     * Binds Bookmark rows to two text views: the word, and its translation when it has one.
     * Styling comes from setStyle.
     */
    public static class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

        private final List<Bookmark> entries;
        BookmarksActivity.ItemListener listener;
        /**
         * Defaults to 1, which onBindViewHolder's switch treats like any unlisted mode.
         */
        int fontSizeMode = 1;
        int textColor;
        int lookupTextColor;
        int theme = 0;

        /**
         * Only stores the values. Rows already built keep their colors until new holders are
         * created, while sizes follow on their next bind.
         */
        public void setStyle(int fontMode, int theme, int textColor, int lookupTextColor){
            this.theme = theme;
            fontSizeMode = fontMode;
            this.textColor = textColor;
            this.lookupTextColor = lookupTextColor;

        }

        public class BookmarkViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView lookupTextView;

            public BookmarkViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textview);
                lookupTextView = itemView.findViewById(R.id.lookupTextView);
                // Colors are fixed here once per holder, not in onBindViewHolder.
                textView.setTextColor(textColor);
                lookupTextView.setTextColor(lookupTextColor);

                (itemView).setOnClickListener(v -> onItemClicked(v));
                (itemView).setOnLongClickListener(v -> onItemLongClicked(v));
            }

            private void onItemClicked(View view) {
                listener.onItemLongClick(view, getAdapterPosition());
            }

            private boolean onItemLongClicked(View view) {
                listener.onItemClick(view, getAdapterPosition());
                return true;
            }
        }

        public BookmarkAdapter(List<Bookmark> entries) {
            // Keeps the caller's list itself, so the fragment's appends show up once it notifies
            // the adapter.
            this.entries = entries;
        }


        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bookmark_listitem, viewGroup, false);

            return new BookmarkViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(BookmarkViewHolder viewHolder, int position) {
            Bookmark entry = entries.get(position);
            TextView textView = viewHolder.textView;
            textView.setText(entry.word);
            // The translation line is hidden, not just emptied, when the translation is null or
            // empty, so such rows show only the word.
            if(entry.translation !=null && entry.translation.length() > 0) {
                viewHolder.lookupTextView.setText(entry.translation);
                viewHolder.lookupTextView.setVisibility(View.VISIBLE);
            } else{
                // Visibility is set in both branches because holders are recycled: a holder that
                // showed a translation must be hidden again.
                viewHolder.lookupTextView.setVisibility(View.GONE);
            }
            // Mode 0 gives 15 sp for the word and 13 sp for the translation, and mode 2 gives 19
            // and 15 sp. Any other value, including the default 1, gives 17 and 14 sp.
            switch (fontSizeMode) {
                case 0:
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    viewHolder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    break;
                case 2:
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    viewHolder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    break;
                default:
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    viewHolder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
            }



        }


        @Override
        public int getItemCount() {
            return entries.size();
        }

        public void setListener(BookmarksActivity.ItemListener listener){
            this.listener = listener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume call rebuilds the list from a fresh cursor, dropping any pages loaded before.
        reloadEntries();
    }

    @Override
    public void onDestroyView() {
        // Closed with the view, because the list and its scroll listener are what read from the
        // cursor. Setting it to null keeps reloadEntries from closing it a second time.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Appends Bookmarks taken from column 0 as the word and column 1 as the translation, starting
     * at row start and moving one row per entry. The loop also stops as soon as moveToNext fails,
     * so the return value counts the entries actually appended. The cursor must have a row at
     * start: reloadEntries checks rows > 0 and onLoadMore checks offset < rows.
     */
    public int loadEntries(List<Bookmark> list, Cursor cursor, int start, int end){
        int added = 0;
        cursor.moveToPosition(start);
        for(int i=0,rows=(end-start); i<= rows; i++){
            Bookmark entry = new Bookmark();
            entry.word = cursor.getString(0);
            entry.translation = cursor.getString(1);
            list.add(entry);
            added +=1;
            if(!cursor.moveToNext()) break;
        }
        return added;
    }

    public void reloadEntries(){
        app.model.Language s;
        switch (filterMode){
            case 1:
                s = app.model.Language.kChinese;
                break;
            case 0:
                s= app.model.Language.kEnglish;
                break;
            default:
                s= app.model.Language.kAll;
        }
        // Closes the cursor from the previous resume before replacing it, since each resume opens
        // a new one.
        if(cursor != null)
            cursor.close();
        cursor = DictionaryFacade.getBookmarksCursor(s);
        int rows = cursor.getCount();
        // For example, 12 rows make the first page 12 for this load; pageSize itself is kept.
        int first = pageSize >= rows ? rows : pageSize;

        // Clears in place because the adapter holds this same list object.
        entries.clear();
        // The list starts over, so the scroll listener counts its pages from the start again.
        scrollListener.resetState();
        // An empty result skips loadEntries, which would otherwise read a row from a cursor that
        // has none; the list then shows nothing after the refresh.
        if(rows >0){
            loadEntries(entries, cursor, 0, first);
        }

        // A full refresh, because the list was rebuilt rather than appended to.
        adapter.notifyDataSetChanged();
    }
}
