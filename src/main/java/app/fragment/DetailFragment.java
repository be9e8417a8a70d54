/*
 * Shows a vertical list of word entries, fetched once in onCreate, in a RecyclerView whose
 * background and divider follow the host activity's night mode and whose text sizes follow its
 * text size mode. EntryAdapter binds each row by looking the entry's headword up again through
 * DictionaryFacade. When a record is found, the row shows that record's headword, traditional form
 * and pinyin; otherwise it shows the entry's own traditional form and meaning. Row and pinyin taps
 * go from EntryHolder through the ItemListener that onCreateView installs, which opens the tapped
 * headword or passes it to the activity for translation.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;

import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;

import java.util.List;

public class DetailFragment extends Fragment {

    /**
     * The same list object is handed to EntryAdapter, so the positions the adapter reports index
     * straight into it in the listener below.
     */
    List<WordEntry> entries;
    RecyclerView recyclerView;
    View rootView;
    EntryAdapter adapter;
    WordEntry selectedEntry;
    BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a BaseActivity; onCreateView and the listeners read
        // nightMode, textSizeMode, hideKeyboard and translateTo from it.
        activity = (BaseActivity) getActivity();
        entries = DictionaryFacade.getWordEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_det, container, false);
        ItemListener itemListener;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        int resId;
        // nightMode 1 picks the divider2 drawable on a black background; any other value picks the
        // plain divider on white. resId is used further down to build the DividerDecoration.
        if (activity.nightMode==1) {
            resId = R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);

        }
        else{
            resId = R.drawable.divider;
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new EntryAdapter(activity,entries);

        // The style is taken from the activity only here, at view creation; nothing else in this
        // fragment calls setStyle again.
        adapter.setStyle(activity.textSizeMode,activity.nightMode);
        recyclerView.setAdapter(adapter);

        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        DividerDecoration dividerItemDecoration = new DividerDecoration(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the vertical scroll in pixels since the last callback, so only downward
                // moves larger than 10 px hide the keyboard; upward scrolls and small jitters
                // leave it open.
                if (dy > 10) activity.hideKeyboard();
            }
        });

        itemListener = new ItemListener() {
            @Override
            public void onItemClick(View v, int adapterPosition) {
                // adapterPosition comes from getAdapterPosition in EntryHolder and indexes the
                // same entries list the adapter binds; a null element opens nothing.
                selectedEntry = entries.get(adapterPosition);
                if (selectedEntry != null) App.openWordNewTask(activity, selectedEntry.headword);
            }

            // A long press still moves the adapter's selection in handleItemLongClick, but this
            // fragment takes no further action.
            @Override
            public void onItemLongClick(View v, int adapterPosition) {
            }

            @Override
            public void onPinyinClick(View v, int adapterPosition) {
                WordEntry entry = entries.get(adapterPosition);
                // The position comes from the tag set in onBindViewHolder; the entry's headword
                // goes to translateTo with the "zh-cn" code.
                activity.translateTo(entry.headword, "zh-cn");
            }
        };

        adapter.setItemListener(itemListener);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The callback from rows to the fragment; each method receives the tapped view and the row's
     * adapter position.
     */
    public interface ItemListener {
        void onItemLongClick(View v, int adapterPosition);

        void onItemClick(View v, int adapterPosition);

        void onPinyinClick(View v, int adapterPosition);
    }

    public static class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryHolder> {
        ItemListener listener;
        /**
         * Both are centered wrap-content params; marginParams is pulled up through a negative top
         * margin of 14 px, since setMargins takes pixels.
         */
        FrameLayout.LayoutParams marginParams, wordParams;
        Context context;
        /**
         * selectedPosition -1 stands for no selected row; textSize starts at 1, the middle case of
         * EntryHolder's switch, until setStyle changes it.
         */
        int positiveColor, selectedPosition = -1, textSize = 1;
        public int nightMode = 0;
        private final List<WordEntry> entries;

        public EntryAdapter(Context context, List<WordEntry> entries) {
            this.entries = entries;
            this.context = context;

            wordParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            marginParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            marginParams.setMargins(0, -14, 0, 0);

            wordParams.gravity = Gravity.CENTER;
            marginParams.gravity = Gravity.CENTER;

            // The color is resolved once, when the adapter is built.
            this.positiveColor = ContextCompat.getColor(context, R.color.positive);
        }

        /**
         * Text size is read only in the EntryHolder constructor, so this must run before any
         * holder is created. onCreateView calls it before setAdapter. The first argument receives
         * activity.textSizeMode.
         */
        public void setStyle(int textSize, int nightMode) {
            this.textSize = textSize;
            this.nightMode = nightMode;
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            WordEntry entry = entries.get(position);
            // Every bind fetches the record again by headword, so the row shows the record's
            // current headword, traditional form and pinyin.
            WordEntry dict = DictionaryFacade.getEntryByHeadword(entry.headword);

            if (dict == null) {
                holder.titleView.setText(entry.traditional);
                holder.meaning1View.setText(entry.meaning);
                // A recycled row must not keep the previous row's subtitle and pinyin.
                holder.subtitleView.setVisibility(View.GONE);
                // Clearing the text alone would leave a stale subtitle; hiding the subtitle as
                // well keeps a recycled holder clean.
                holder.pinyinView.setText(null);
                holder.pinyinView.setTag(position);
            } else {
                // The looked-up record takes the list entry's meaning, so the row shows the
                // meaning carried by this list rather than the record's own.
                dict.meaning = entry.meaning;
                String pinyin = dict.pinyin;

                // A null pinyin is left as it is.
                if (pinyin != null) pinyin = pinyin.toLowerCase();

                holder.titleView.setText(dict.headword);
                // A distinct traditional form is shown in 〔〕 as the subtitle, with the pinyin as
                // it is. Otherwise the pinyin is prefixed with an ideographic space (U+3000). For
                // example, 学 with 學 shows 〔學〕 beside the plain pinyin, while 好 with 好 shows only
                // the spaced pinyin.
                if (dict.traditional != null && !dict.traditional.equals(dict.headword)) {
                    holder.subtitleView.setText("〔" + dict.traditional + "〕");
                    holder.pinyinView.setText(pinyin);
                } else {
                    holder.pinyinView.setText("\u3000"+pinyin);
                }

                // The tag is reset on every bind because holders are recycled; handlePinyinClick
                // reads it back as the row position.
                holder.pinyinView.setTag(position);

                holder.meaning1View.setText(dict.meaning);
                // Night mode 1 gives white titles and light gray meanings; any other value gives
                // black titles and gray meanings.
                if (nightMode == 1) {
                    holder.titleView.setTextColor(Color.WHITE);
                    holder.subtitleView.setTextColor(Color.WHITE);

                    holder.meaning1View.setTextColor(Color.LTGRAY);
                    holder.meaning2View.setTextColor(Color.LTGRAY);
                } else {
                    holder.titleView.setTextColor(Color.BLACK);
                    holder.subtitleView.setTextColor(Color.BLACK);

                    holder.meaning1View.setTextColor(Color.GRAY);
                    holder.meaning2View.setTextColor(Color.GRAY);
                }

                // This uses the same test as the branch above, so the subtitle is visible exactly
                // when its text was set for this row.
                if (dict.traditional == null || dict.headword.equals(dict.traditional)) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View listAdapter = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_listitem, parent, false);
            return new EntryHolder(listAdapter);
        }

        public void setItemListener(ItemListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * The holder is a non-static inner class, so it reads the adapter's textSize and
         * selectedPosition and calls the adapter's notify methods.
         */
        public class EntryHolder extends RecyclerView.ViewHolder {
            TextView titleView, subtitleView, pinyinView, meaning1View, meaning2View;

            public EntryHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.title2);
                pinyinView = (TextView) itemView.findViewById(R.id.pinyin);
                meaning1View = (TextView) itemView.findViewById(R.id.mean1);
                meaning2View = (TextView) itemView.findViewById(R.id.mean2);

                // Both handlers update selectedPosition before they call the fragment's listener.
                this.itemView.setOnClickListener(v -> handleItemClick(v));
                this.itemView.setOnLongClickListener(v -> handleItemLongClick(v));

                // Sizes in sp: 0 gives 18 for the titles and 13 for the rest, 1 gives 22 and 15,
                // and any other value gives 24 and 17.
                switch (textSize) {
                    case 0:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        break;
                    case 1:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                    default:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        break;
                }
                // The pinyin view gets its own listener, so a tap on it goes to handlePinyinClick
                // rather than to the row's click handler.
                pinyinView.setOnClickListener(v -> handlePinyinClick(v));
            }

            private void handleItemClick(View v) {
                // The old row and then the new row are notified so both rebind; moving from row 3
                // to row 7 rebinds rows 3 and 7.
                int adapterPosition = getAdapterPosition();
                EntryAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition = adapterPosition;
                EntryAdapter.this.notifyItemChanged(selectedPosition);
                listener.onItemClick(v, adapterPosition);
            }

            private boolean handleItemLongClick(View v) {
                int adapterPosition = getAdapterPosition();
                EntryAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition = adapterPosition;
                EntryAdapter.this.notifyItemChanged(selectedPosition);

                listener.onItemLongClick(v, adapterPosition);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }

            private void handlePinyinClick(View v) {
                // The tag is the Integer position stored in onBindViewHolder.
                listener.onPinyinClick(v, (Integer) v.getTag());
            }
        }
    }
}
