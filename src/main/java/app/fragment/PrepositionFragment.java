/*
 * Shows every dictionary entry, in the order DictionaryFacade.getAllEntriesSorted returns them, in
 * a vertical RecyclerView. The list is styled by the host activity's night mode and text size, and
 * a separate view opens a learning page. onCreate loads the list, and onCreateView gives that same
 * list to a PrepositionAdapter. So a position reported by the adapter indexes both the adapter's
 * items and the fragment's words. Each row is bound by looking up the full entry by headword. Row
 * taps and pinyin taps go from the ViewHolder through the adapter's listener back to the fragment,
 * which opens the word or asks the activity to translate it.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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
import info.thana.dictionarychinese.activity.WebsActivity;

import java.util.List;

public class PrepositionFragment extends Fragment {

    /**
     * The host activity, cached in onCreate; onCreateView and every click handler read it, so none
     * of them can run before onCreate.
     */
    BaseActivity activity;
    PrepositionAdapter adapter;
    View rootView;
    RecyclerView recyclerView;
    /**
     * The one list both the adapter and the click handlers index by position; it is loaded once
     * per onCreate and not reloaded on resume.
     */
    List<WordEntry> words;
    WordEntry selectedWord;

    public PrepositionFragment(){
        // Required empty public constructor
    }

    /**
     * The Bundle is empty, and nothing in this class reads arguments back.
     */
    public static PrepositionFragment newInstance() {
        PrepositionFragment fragment = new PrepositionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity or this cast throws. Its nightMode and
        // textSizeMode fields style the list.
        activity = (BaseActivity) getActivity();
        // This is loaded before onCreateView, which hands this exact reference to the adapter.
        words = DictionaryFacade.getAllEntriesSorted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preposition, container, false);
        recyclerView = rootView.findViewById(R.id.list);

        TextView learnView = rootView.findViewById(R.id.learn);
        learnView.setOnClickListener(this::onLearnClick);

        int dividerId;
        // Only a nightMode of exactly 1 picks the dark divider and black background; any other
        // value, including 2, gets the light divider and white background.
        if(activity.nightMode==1) {
            dividerId = R.drawable.divider2;
            recyclerView.setBackgroundColor(0xff000000);
        }else{
            dividerId = R.drawable.divider;
            recyclerView.setBackgroundColor(0xffffffff);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new PrepositionAdapter(activity, words);
        // This must run before setAdapter. Each ViewHolder reads textSize only in its constructor,
        // so a later change would not resize holders that already exist. The value passed here is
        // textSizeMode.
        adapter.setStyle(activity.textSizeMode, activity.nightMode);
        recyclerView.setAdapter(adapter);

        Drawable divider = ContextCompat.getDrawable(activity, dividerId);
        DividerDecoration decoration = new DividerDecoration(divider);
        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll of more than 10 pixels in a single callback hides the
                // keyboard; small drifts and upward scrolls leave it open.
                if(dy>10) {
                    activity.hideKeyboard();
                }
            }
        });

        // The listener must be set before any row is tapped, because the ViewHolder calls it
        // without a null check.
        adapter.setOnItemActionListener(new OnItemActionListener(){
            public void onItemClick(View view, int position){
                // The position comes from getAdapterPosition, so it maps straight into words
                // because adapter and fragment share the list.
                selectedWord = words.get(position);
                if(selectedWord!=null){
                    // Only the headword is passed on; App.openWordNewTask resolves the rest of the
                    // entry.
                    App.openWordNewTask(activity, selectedWord.headword);
                }
            }
            public void onSpeakClick(View view, int position){
                WordEntry entry = words.get(position);
                // Sends the headword to the host activity with the fixed target code "zh-cn".
                activity.translateTo(entry.headword, "zh-cn");
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts WebsActivity with two fixed string extras; the "qx" and "tx" keys and values are
     * whatever WebsActivity expects.
     */
    private void onLearnClick(View view){
        Intent intent = new Intent(activity, WebsActivity.class);
        intent.putExtra("qx","-");
        intent.putExtra("tx","prep");
        activity.startActivity(intent);
    }

    /**
     * Holds the rows' style state (nightMode, textSize) and the current selection; its inner
     * ViewHolder reads these fields directly.
     */
    public static class PrepositionAdapter extends RecyclerView.Adapter<PrepositionAdapter.ViewHolder> {

        private final List<WordEntry> items;
        Context context;
        FrameLayout.LayoutParams wordParams, centeredParams;
        OnItemActionListener listener;
        /**
         * textSize starts at 1, so without a setStyle call holders use the middle size set (22sp
         * titles, 15sp body).
         */
        int positiveColor, textSize=1;
        public int nightMode = 0;
        /**
         * Starts as NO_POSITION, so the first click notifies that sentinel before any real row.
         */
        int selectedPosition = RecyclerView.NO_POSITION;

        public PrepositionAdapter(Context context, List<WordEntry> items) {
            this.items = items;
            this.context = context;
            wordParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            centeredParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            centeredParams.setMargins(0,-14,0,0);

            wordParams.gravity = Gravity.CENTER;
            centeredParams.gravity = Gravity.CENTER;
            positiveColor = ContextCompat.getColor(context, R.color.positive);
        }

        /**
         * The first argument becomes textSize, which only new ViewHolders read. nightMode is read
         * on every bind, so a change here recolours rows once they rebind.
         */
        public void setStyle(int textSize, int nightMode){
            this.nightMode = nightMode;
            this.textSize = textSize;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The list item supplies the meaning; the full entry from DictionaryFacade supplies
            // headword, traditional form and pinyin.
            WordEntry item = items.get(position);
            WordEntry entry = DictionaryFacade.getEntryByHeadword(item.headword);
            if(entry == null){
                // In this fallback the title shows the list item's traditional form, not its
                // headword, and the text colours are left as the recycled holder had them.
                holder.titleView.setText(item.traditional);
                holder.mean1View.setText(item.meaning);
                // A recycled row must not keep the previous row's subtitle and pinyin.
                holder.titleView2.setVisibility(View.GONE);
                holder.pinyinView.setText(null);
                // The tag is set on every path because onSpeakClicked casts it to int to find the
                // row.
                holder.pinyinView.setTag(position);
                return;
            }
            //get meaning from List<WordEntry>
            entry.meaning = item.meaning;

            String pinyin = entry.pinyin;
            if (pinyin != null) {
                pinyin = pinyin.toLowerCase();
            }
            holder.titleView.setText(entry.headword);
            // When the traditional form differs, e.g. headword 从 with traditional 從, the second
            // title shows 〔從〕 and the pinyin stands alone.
            if(entry.traditional!=null && !entry.traditional.equals(entry.headword)){
                holder.titleView2.setText("〔"+entry.traditional+"〕");
                holder.pinyinView.setText(pinyin);
            }else{
                // With no distinct traditional form, the pinyin gets a leading full-width space
                // (U+3000) instead.
                holder.pinyinView.setText("　"+pinyin);
            }
            holder.pinyinView.setTag(position);
            holder.mean1View.setText(entry.meaning);
            // Colours are set on each bind, so a recycled holder always takes the current
            // nightMode, with the same exact-1 rule as the fragment.
            if(nightMode==1) {
                holder.titleView.setTextColor(Color.WHITE);
                holder.titleView2.setTextColor(Color.WHITE);
                holder.mean1View.setTextColor(Color.LTGRAY);
                holder.mean2View.setTextColor(Color.LTGRAY);
            }else{
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleView2.setTextColor(Color.BLACK);
                holder.mean1View.setTextColor(Color.GRAY);
                holder.mean2View.setTextColor(Color.GRAY);
            }
            // The visibility test repeats the text condition above, so the second title is shown
            // exactly when it was given bracketed text.
            if(entry.traditional==null || entry.headword.equals(entry.traditional)){
                holder.titleView2.setVisibility(View.GONE);
            }else{
                holder.titleView2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_listitem, parent, false);
            return new ViewHolder(view);
        }

        public void setOnItemActionListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * An inner, non-static class, so each holder reads the enclosing adapter's textSize,
         * selectedPosition and listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView titleView2;
            TextView pinyinView;
            TextView mean1View;
            TextView mean2View;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                titleView2 = itemView.findViewById(R.id.title2);
                pinyinView = itemView.findViewById(R.id.pinyin);
                mean1View = itemView.findViewById(R.id.mean1);
                mean2View = itemView.findViewById(R.id.mean2);

                // Row click and long click both go through the methods below, which update the
                // selection before calling the listener.
                itemView.setOnClickListener(v -> onItemClicked(v));
                itemView.setOnLongClickListener(v -> onItemLongClicked(v));
                // Case 0 gives 18sp titles with 13sp body text, and case 1 gives 22/15sp. Any
                // other value falls to default, e.g. textSize 2 gives 24/17sp.
                switch (textSize) {
                    case 0:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        mean1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        mean2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        break;
                    case 1:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        mean1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        mean2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                    default:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        mean1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        mean2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        break;
                }
                // Pinyin taps are separate from row taps, and the clicked view carries the row
                // position in its tag.
                pinyinView.setOnClickListener(v -> onSpeakClicked(v));
            }
            private void onItemClicked(View view) {
                // getAdapterPosition can be NO_POSITION while the adapter's data is changing, and
                // that value is passed on unchecked.
                final int index = getAdapterPosition();
                // Notifying the old row and then the new one makes both rebind, so the previous
                // and the newly selected rows are redrawn.
                notifyItemChanged(selectedPosition);
                selectedPosition = index;
                notifyItemChanged(selectedPosition);
                listener.onItemClick(view, index);
            }
            /**
             * Runs the same selection update as a plain click, and returning true consumes the
             * long press so no ordinary click follows.
             */
            private boolean onItemLongClicked(View view) {
                final int index = getAdapterPosition();
                notifyItemChanged(selectedPosition);
                selectedPosition = index;
                notifyItemChanged(selectedPosition);
                listener.onItemLongClick(view, index);
                return true;
            }
            private void onSpeakClicked(View view) {
                // Uses the position stored in the tag at bind time rather than getAdapterPosition.
                int index = (int) view.getTag();
                listener.onSpeakClick(view, index);
            }
        }
    }


    /**
     * All three callbacks receive the clicked view and a position into the adapter's list; the
     * fragment implements all three in onCreateView.
     */
    public interface OnItemActionListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onSpeakClick(View view, int position);
    }
}
