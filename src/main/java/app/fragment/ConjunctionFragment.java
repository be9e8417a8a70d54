/*
 * Shows every entry from DictionaryFacade.getAllEntries in a vertical list and lets the user open
 * an entry, translate its headword or open a learning page. onCreate loads the list and the host
 * activity. onCreateView builds the RecyclerView, styles it from the activity's nightMode and
 * textSizeMode, and wires the nested ConjunctionAdapter to an ItemClickListener. The adapter
 * fetches each row's full entry again by headword when binding, and its view holder turns taps
 * into listener calls carrying a row position that indexes the list the fragment and adapter
 * share.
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

public class ConjunctionFragment extends Fragment {
    RecyclerView recyclerView;
    List<WordEntry> items;
    ConjunctionAdapter adapter;
    /**
     * Set on each row tap to the tapped entry.
     */
    WordEntry selectedItem;
    View rootView;

    /**
     * The host activity, cast once in onCreate; onCreateView and the callbacks rely on its
     * nightMode, textSizeMode, hideKeyboard and translateTo.
     */
    BaseActivity activity;

    /**
     * The argument bundle is empty, and onCreate reads nothing from it.
     */
    public static ConjunctionFragment newInstance() {
        ConjunctionFragment fragment = new ConjunctionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity= (BaseActivity) getActivity();
        // Loaded once per fragment instance; the same list is handed to the adapter, so row
        // positions index it.
        items = DictionaryFacade.getAllEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conjunction, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        TextView learn=(TextView) rootView.findViewById(R.id.learn);
        learn.setOnClickListener(this::onLearnClick);

        int ic = R.drawable.divider;
        // nightMode 1 switches to the second divider drawable and a black background; any other
        // value keeps the first divider and a white background.
        if(activity.nightMode==1){
            ic= R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);
        }else{
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ConjunctionAdapter(activity, items);
        // Must run before the adapter creates view holders, since each holder reads textSizeMode
        // only in its constructor.
        adapter.setDisplayMode(activity.textSizeMode,activity.nightMode);
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(activity, ic);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls of more than 10 pixels hide the keyboard; small moves and
                // upward scrolls leave it shown.
                if (dy > 10)
                    activity.hideKeyboard();
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                selectedItem = items.get(position);
                // Opens the headword in a new task through App; a null entry in the list is
                // skipped.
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
        });
        return rootView;
    }

    private void onLearnClick(View view) {
        // Starts WebsActivity with the fixed extras "qx" set to "-" and "tx" set to "conj"; no
        // entry data is passed.
        Intent i=new Intent(activity,WebsActivity.class);
        i.putExtra("qx","-");
        i.putExtra("tx","conj");
        activity.startActivity(i);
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
     * Callbacks from ConjunctionAdapter rows; each gets the tapped view and a row position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onPinyinClick(View view, int position);
    }
    /**
     * Each row looks up the full entry by headword. When the lookup returns null, only the title
     * (from traditional) and the first meaning are set.
     */
    public static class ConjunctionAdapter extends RecyclerView.Adapter<ConjunctionAdapter.ItemViewHolder> {

        private final List<WordEntry> items;
        /**
         * Position of the last tapped row, -1 before any tap; each tap rebinds the old row and the
         * new one.
         */
        int selectedPosition=-1;
        public int nightMode = 0;
        int textSizeMode = 1;
        Context context;
        ItemClickListener listener;
        int positiveColor;
        FrameLayout.LayoutParams titleParams;
        FrameLayout.LayoutParams subtitleParams;

        public ConjunctionAdapter(Context context, List<WordEntry> items) {
            this.items = items;
            this.context = context;
            titleParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            subtitleParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            subtitleParams.setMargins(0, -14, 0, 0);
            titleParams.gravity = Gravity.CENTER;
            subtitleParams.gravity = Gravity.CENTER;
            positiveColor= ContextCompat.getColor(context, R.color.positive);
        }

        /**
         * Only stores the values; rows already bound keep their look until rebound, and the text
         * size reaches only holders created afterwards.
         */
        public void setDisplayMode(int textSizeMode, int nightMode) {
            this.nightMode = nightMode;
            this.textSizeMode=textSizeMode;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            WordEntry item = items.get(position);
            // The list entry supplies the headword and meaning, while the lookup supplies the
            // headword, traditional form and pinyin shown in the row.
            WordEntry item2 = DictionaryFacade.getEntryByHeadword(item.headword);
            if(item2==null){
                holder.title.setText(item.traditional);
                holder.meaning1.setText(item.meaning);
                // A recycled row must not keep the previous row's subtitle and pinyin.
                holder.subtitle.setVisibility(View.GONE);
                holder.pinyin.setText(null);
                holder.pinyin.setTag(position);
                return;
            }

            // Copies the list entry's meaning onto the looked-up object, so the row shows the
            // meaning from the list rather than from the lookup.
            item2.meaning=item.meaning;
            // Pinyin is lowercased when present; a null pinyin stays null.
            String py=item2.pinyin;
            if(py!=null)
                py=py.toLowerCase();

            holder.title.setText(item2.headword);
            if(item2.traditional==null || item2.traditional.equals(item2.headword)){
                // Ideographic space keeps the pinyin aligned when no alternate form is shown
                holder.pinyin.setText("　"+py);
            }else{
                // For example, headword 学习 with traditional 學習 gives the subtitle 〔學習〕 and pinyin
                // without the leading ideographic space.
                holder.subtitle.setText("〔"+item2.traditional+"〕");

                holder.pinyin.setText(py);
            }

            // The tag carries the bind-time position for onPinyinClick, which reads it back
            // instead of asking the adapter.
            holder.pinyin.setTag(position);

            holder.meaning1.setText(item2.meaning);
            // nightMode 1 uses white titles and light grey meanings; any other value uses black
            // titles and grey meanings.
            if (nightMode == 1) {
                holder.title.setTextColor(Color.WHITE);
                holder.subtitle.setTextColor(Color.WHITE);
                holder.meaning1.setTextColor(Color.LTGRAY);
                holder.meaning2.setTextColor(Color.LTGRAY);
            } else {
                holder.title.setTextColor(Color.BLACK);
                holder.subtitle.setTextColor(Color.BLACK);
                holder.meaning1.setTextColor(Color.GRAY);
                holder.meaning2.setTextColor(Color.GRAY);
            }
            // The subtitle is hidden when both forms are equal or the alternate form is null.
            if(item2.traditional==null || item2.headword.equals(item2.traditional)) {
                holder.subtitle.setVisibility(View.GONE);
            }else {
                holder.subtitle.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_listitem, parent, false);
            return new ItemViewHolder(v);
        }

        public void setOnItemClickListener(ItemClickListener clickListener) {
            this.listener = clickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the five text views of simple_listitem and turns clicks on the row and on its
         * pinyin into ItemClickListener calls.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView pinyin;
            TextView subtitle;
            TextView meaning1;
            TextView meaning2;

            public ItemViewHolder(View view) {
                super(view);

                title = (TextView) view.findViewById(R.id.title);
                subtitle = (TextView) view.findViewById(R.id.title2);
                pinyin = (TextView) view.findViewById(R.id.pinyin);
                meaning1 = (TextView) view.findViewById(R.id.mean1);
                meaning2 = (TextView) view.findViewById(R.id.mean2);

                // The click handlers call the listener without a null check, so
                // setOnItemClickListener must run before any row is tapped.
                view.setOnClickListener(this::onItemClick);
                view.setOnLongClickListener(this::onItemLongClick);

                // Sizes are fixed when the holder is created: mode 0 gives 18sp titles and 13sp
                // text, mode 1 gives 22sp and 15sp, and mode 2 or any other value gives 24sp and
                // 17sp.
                switch (textSizeMode) {
                    case 0:
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        meaning1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        meaning2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        break;
                    case 2:
                    default:
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        meaning1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        meaning2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        break;
                    case 1:
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        meaning1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        meaning2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                }

                pinyin.setOnClickListener(this::onPinyinClick);
            }
            private void onItemClick(View view) {
                // Rebinds the previously selected row and then the new one, and passes the
                // holder's current adapter position to the listener.
                int position=getAdapterPosition();
                ConjunctionAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition=position;
                ConjunctionAdapter.this.notifyItemChanged(position);

                listener.onItemClick(view, position);
            }

            private boolean onItemLongClick(View view) {
                int position=getAdapterPosition();
                ConjunctionAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition=position;
                ConjunctionAdapter.this.notifyItemChanged(position);

                listener.onItemLongClick(view, position);
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }

            private void onPinyinClick(View view) {
                // Uses the position stored in the tag during onBindViewHolder.
                listener.onPinyinClick(view, (Integer) view.getTag());
            }
        }
    }
}
