/*
 * Lists the user's lookup history for one time window, paging rows out of a database cursor as the
 * list scrolls. Each onResume calls reloadEntries, which closes the old cursor, queries
 * DictionaryFacade for the window chosen by period, clears the entries list and loads the first
 * page. The EndlessScrollListener's onLoadMore then appends further pages from the same cursor and
 * notifies the adapter, which shares the entries list with the fragment. A tap on a row opens the
 * word in a new task. A long press shows a confirm dialog, which deletes the word and refreshes
 * the host HistoryActivity.
 */
package app.fragment;

import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.EndlessScrollListener;
import app.dictionary.text.PrefsStore;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import app.model.HistoryEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.HistoryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryActivity.ItemClickListener {
    View rootView;
    RecyclerView recyclerView;
    HistoryAdapter adapter;
    /**
     * Time window chosen through newInstance; it is also the key this fragment registers under in
     * the pager adapter.
     */
    int period = 0;
    /**
     * Rows loaded by the first page after each reload.
     */
    int pageSize = 30;
    /**
     * Shared with the adapter, which reads it directly; reloadEntries clears and refills it and
     * onLoadMore extends it.
     */
    ArrayList<HistoryEntry> entries;
    EndlessScrollListener scrollListener;
    FrameLayout frameLayout;
    /**
     * Query result for the current window; each reloadEntries reopens it, and it is closed there
     * and in onDestroyView.
     */
    Cursor cursor;
    HistoryActivity historyActivity;

    /**
     * Runs however the confirm dialog is dismissed; it deletes only when the dialog reports
     * confirmed, then has the activity refresh.
     */
    private void deleteIfConfirmed(String text, DialogInterface dialog) {
        if (!((ConfirmDialog) dialog).confirmed) {
            return;
        }
        DictionaryFacade.deleteHistoryEntry(text);
        this.historyActivity.refresh();
    }

    /**
     * The "ix" key must match the one read in onCreate. 0 selects the query with both bounds 0. 1 to 5
     * and other values select time windows.
     */
    public static HistoryFragment newInstance(int i) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("ix", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be HistoryActivity; its prefs, night mode and pager adapter are used in
        // onCreateView.
        historyActivity = (HistoryActivity) getActivity();

        if (getArguments() != null) {
            period = getArguments().getInt("ix");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // Registers this fragment under its period so the activity can reach it by that index.
        historyActivity.pagerAdapter.fragments.put(period, this);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // Text size mode from preferences, 1 when unset; the adapter applies it on every bind.
        int k = historyActivity.prefs.getInt(DictionaryFacade.textSizeKey, 1);

        ColorDrawable bg;

        if (historyActivity.nightMode == 1) {
            bg = new ColorDrawable(Color.BLACK);
        }
        else {
            bg = new ColorDrawable(Color.WHITE);
        }
        frameLayout.setBackground(bg);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        entries = new ArrayList<>();
        // The adapter keeps this same list, so rows added to entries appear once the adapter is
        // notified of them.
        adapter = new HistoryAdapter(entries);
        adapter.setOnItemClickListener(this);

        int textColor;
        int secTextColor;

        LinearLayoutManager layoutManager = new LinearLayoutManager(historyActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(historyActivity, R.drawable.divider);
        DividerDecoration dr = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dr);

        // EndlessScrollListener calls onLoadMore near the end of the list with the current item
        // count; its page state is reset by reloadEntries.
        scrollListener = new EndlessScrollListener(layoutManager) {
            private void notifyInserted(int newDataSize) {
                // The rows are already appended, so they start newDataSize before the end.
                adapter.notifyItemRangeInserted(entries.size() - newDataSize, newDataSize);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The recycler view scrolled
                int scrollY = dy;
                if (scrollY > 10) {
                    View view = historyActivity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) historyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Each extra page reads up to PrefsStore.defaultCount rows, capped at the cursor's
                // row count; once start reaches that count nothing more loads, so with 40 rows and
                // start 40 the call returns at once.
                int offset = PrefsStore.defaultCount;

                int start = totalItemsCount;
                int count = cursor.getCount();

                if (start >= count) {
                    return;
                }

                int x1 = start + offset;
                int total = x1 < count ? x1 : count;

                int loaded = loadEntries(entries, cursor, start, total);

                if (loaded > 0) {
                    // Posting defers the notification until this scroll callback has returned,
                    // rather than changing the adapter during it; loaded is assigned once, so the
                    // lambda can capture it.
                    new Handler().post(() -> notifyInserted(loaded));
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Primary and secondary text colors follow night mode.
        if (historyActivity.nightMode == 1) {
            textColor = ContextCompat.getColor(historyActivity, R.color.white);
            secTextColor = ContextCompat.getColor(historyActivity, R.color.gray0);
        }
        else {
            textColor = ContextCompat.getColor(historyActivity, R.color.black);
            secTextColor = ContextCompat.getColor(historyActivity, R.color.gray5);
        }
        // Colors must be in place before the first holder is built; holders appear only after
        // layout, once onResume has filled entries, so this call at the end of onCreateView comes
        // early enough.
        adapter.setDisplayOptions(k, historyActivity.nightMode, textColor, secTextColor);

        return rootView;
    }

    /**
     * Reached by a long press, because the view holder forwards long presses here; the dialog's
     * dismissal decides whether the word is deleted.
     */
    @Override
    public void onItemClick(View view, int position) {
        HistoryEntry entry = entries.get(position);
        String text = entry.word;
        // text is captured as a local value, so the handler deletes the word shown in the dialog
        // even if entries is reloaded first.
        DialogInterface.OnDismissListener dl = (DialogInterface dialog) -> deleteIfConfirmed(text, dialog);
        ConfirmDialog dialog = new ConfirmDialog(historyActivity, null, text, "Delete");
        dialog.setOnDismissListener(dl);
        dialog.show();
    }

    /**
     * Reached by a tap, because the view holder forwards taps here.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        HistoryEntry entry = entries.get(position);

        App.openWordNewTask(historyActivity, entry.word);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from a fresh cursor every time onResume runs.
        reloadEntries();
    }

    /**
     * Moves to start, then reads column 0 as the word and column 1 as the description. The loop
     * counts from 0 to end - start inclusive, so with start 0, end 30 and 100 rows it adds 31
     * rows. With 12 rows and end 12 it adds 12, because moveToNext fails after the last row.
     * Returns how many rows were added.
     */
    public int loadEntries(List<HistoryEntry> entries, Cursor cursor, int start, int end) {
        cursor.moveToPosition(start);

        int count = end - start;
        int loaded = 0;

        for (int j = 0; j <= count; j++) {
            HistoryEntry entry = new HistoryEntry();
            entry.word = cursor.getString(0);
            entry.description = cursor.getString(1);

            entries.add(entry);
            loaded++;

            if (!cursor.moveToNext()) {
                break;
            }
        }
        return loaded;
    }

    /**
     * Closes any previous cursor before replacing it. Period 0 passes 0 for both bounds; other
     * periods end now and reach back 1 day for 1, a week for 3, 30 days for 4, 365 days for 5, and
     * 90 days for any other value.
     */
    public void reloadEntries() {
        Calendar calendar = Calendar.getInstance();

        if (cursor != null) {
            cursor.close();
        }

        if (this.period == 0) {
            cursor = DictionaryFacade.getHistoryRange(0L, 0L);
        }
        else {
            long endTime = calendar.getTimeInMillis();

            // Move the calendar back to the start of the selected period
            switch (period) {
                case 1:
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case 2:
                    // endTime moves back one day before start does, so period 2 covers from two
                    // days ago to one day ago.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    endTime = calendar.getTimeInMillis();
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case 3:
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                    break;
                case 4:
                    calendar.add(Calendar.DAY_OF_MONTH, -30);
                    break;
                case 5:
                    calendar.add(Calendar.DAY_OF_MONTH, -365);
                    break;
                default:
                    calendar.add(Calendar.DAY_OF_MONTH, -90);
                    break;
            }

            long startTime = calendar.getTimeInMillis();
            cursor = DictionaryFacade.getHistoryRange(startTime, endTime);
        }
        int total = cursor.getCount();

        // The first page shrinks to the row count when there are fewer rows. For example, 12 rows
        // make it 12 for this load only; pageSize itself is kept for later reloads.
        int first = pageSize >= total ? total : pageSize;
        // Clearing first means the first page replaces the old rows instead of adding to them.
        entries.clear();
        // The list starts over, so the scroll listener counts its pages from the start again.
        scrollListener.resetState();

        // An empty cursor has no row to read, so loading is skipped and the list stays empty.
        if (total > 0) {
            loadEntries(entries, cursor, 0, first);
        }
        // A full rebind, since any row may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The cursor is released with the view; onResume opens a new one through reloadEntries.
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
     * Shows each word with an optional description line; text size is chosen on every bind, while
     * colors are fixed when each holder is built.
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        HistoryActivity.ItemClickListener listener;
        int textColor;
        int secondaryTextColor;
        int textSizeMode = 1;
        int nightMode = 0;
        private final List<HistoryEntry> items;

        public HistoryAdapter(List<HistoryEntry> items) {
            this.items = items;
        }

        /**
         * textSizeMode takes effect at the next bind; the colors reach only holders created after
         * this call.
         */
        public void setDisplayOptions(int textSizeMode, int nightMode, int textColor, int secTextColor){
            this.nightMode = nightMode;
            this.textSizeMode = textSizeMode;
            this.textColor = textColor;
            this.secondaryTextColor = secTextColor;
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, final int position) {
            HistoryEntry entry = items.get(position);
            holder.textView.setText(entry.word);
            String lk = entry.description;
            // The description line is hidden when null or empty; both branches set visibility
            // because views are reused.
            if (lk != null && lk.length() > 0) {
                holder.lookupTextView.setText(entry.description);
                holder.lookupTextView.setVisibility(View.VISIBLE);
            }
            else {
                holder.lookupTextView.setVisibility(View.GONE);
            }
            // 0 is small, 2 is large, and 1 or any other value is medium.
            switch (textSizeMode) {
                case 0:
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    holder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    break;
                case 1:
                default:
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                    holder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    break;
                case 2:
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
                    holder.lookupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    break;
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.history_listitem, viewGroup, false);
            return new HistoryViewHolder(v);
        }

        public void setOnItemClickListener(HistoryActivity.ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public TextView lookupTextView;

            public HistoryViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.textview);
                lookupTextView = (TextView) view.findViewById(R.id.lookupTextView);
                // Colors are copied from the adapter here, so a later setDisplayOptions does not
                // recolor existing rows.
                textView.setTextColor(textColor);
                lookupTextView.setTextColor(secondaryTextColor);
                itemView.setOnClickListener(v -> this.onItemClick(v));
                itemView.setOnLongClickListener(v -> this.onItemLongClick(v));
            }

            /**
             * A tap is forwarded as onItemLongClick, so in this fragment a tap opens the word.
             */
            private void onItemClick(View view) {
                listener.onItemLongClick(view, getAdapterPosition());
            }

            /**
             * A long press is forwarded as onItemClick, which asks to delete the word; returning
             * true consumes the press so no tap follows.
             */
            private boolean onItemLongClick(View view) {
                listener.onItemClick(view, getAdapterPosition());
                return true;
            }
        }
    }
}
