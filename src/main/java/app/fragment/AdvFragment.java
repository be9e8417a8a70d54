/*
 * Lists words by rank level under five tabs and opens a word, or translates it, when its row is
 * tapped. onCreate loads the level-1 words into the items list. onCreateView wires the tabs, the
 * learn button, the RecyclerView and the click callbacks around that same list. Switching tabs
 * refills the list in place and tells AdvAdapter to rebind. AdvAdapter looks up each row's
 * headword again at bind time to get its pinyin and traditional form, and it reports taps through
 * a ConjunctionFragment.ItemClickListener that the fragment supplies.
 */
package app.fragment;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.data.DictionaryFacade;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.WebsActivity;

import java.util.List;

public class AdvFragment extends Fragment {

    BaseActivity activity;

    View rootView;

    RecyclerView recyclerView;
    AdvAdapter adapter;
    WordEntry selectedItem;
    com.google.android.material.tabs.TabLayout tabLayout;
    /**
     * Rank level shown now, from 1 to 5; tab index is always level minus 1, so tab 0 is level 1.
     */
    int level = 1;
    /**
     * The adapter holds this same list object, so it must be changed in place, never replaced, for
     * the adapter to see new data.
     */
    List<WordEntry> items;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = (BaseActivity) getActivity();
        items = DictionaryFacade.getWordsByRank(level);
    }

    /**
     * Opens WebsActivity with the fixed extras "qx" = "-" and "tx" = "adv"; no row data is passed.
     */
    private void onLearnClick(View view) {
        Intent intent = new Intent(activity, WebsActivity.class);
        intent.putExtra("qx", "-");
        intent.putExtra("tx", "adv");
        activity.startActivity(intent);

    }

    public static AdvFragment newInstance() {
        AdvFragment fragment = new AdvFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_adv, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);


        tabLayout = rootView.findViewById(R.id.tabs3);
        tabLayout.addTab(tabLayout.newTab().setText("Level 1"));
        tabLayout.addTab(tabLayout.newTab().setText("Level 2"));
        tabLayout.addTab(tabLayout.newTab().setText("Level 3"));
        tabLayout.addTab(tabLayout.newTab().setText("Level 4"));
        tabLayout.addTab(tabLayout.newTab().setText("Level 5"));
        // The current tab is selected before the listener is added, so this selection does not
        // reload the list that onCreate already filled. Because level is kept in a field, a
        // re-created view reopens on the same tab.
        tabLayout.getTabAt(level - 1).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Converts the zero-based tab index into a rank; for example, the third tab
                // (position 2) loads level 3.
                level = position +1;

                // Clears and refills rather than assigning a new list, because AdvAdapter keeps
                // its own final reference to items; notifyDataSetChanged then rebinds every row.
                items.clear();
                List<WordEntry> level1items = DictionaryFacade.getWordsByRank(level);
                items.addAll(level1items);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        TextView btn = rootView.findViewById(R.id.learn);

        btn.setOnClickListener((view) -> onLearnClick(view));

        int resId;
        // Night mode 1 picks a black background and the divider2 drawable; any other value picks
        // white and the divider drawable.
        if (activity.nightMode == 1) {
            recyclerView.setBackgroundColor(Color.BLACK);
            resId = R.drawable.divider2;

        } else {
            recyclerView.setBackgroundColor(Color.WHITE);
            resId = R.drawable.divider;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AdvAdapter(activity, items);
        // textSizeMode is passed as fontLevel, which sets text sizes when each holder is built. It is
        // set before setAdapter so that the first holders already use it.
        adapter.setDisplayOptions(activity.textSizeMode, activity.nightMode);
        recyclerView.setAdapter(adapter);

        Drawable divider = ContextCompat.getDrawable(activity, resId);
        app.dictionary.text.DividerDecoration dividerDecoration = new app.dictionary.text.DividerDecoration(divider);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 10) activity.hideKeyboard();
            }
        });

        // Positions given to these callbacks index into items, the same list the adapter binds, so
        // items.get(position) is the row that was tapped.
        adapter.setOnItemClickListener(new ConjunctionFragment.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onPinyinClick(View view, int position) {
                WordEntry entry = items.get(position);
                // Translates the row's headword with the "zh-cn" language code through the host
                // activity.
                activity.translateTo(entry.headword, "zh-cn");
            }

            @Override
            public void onItemClick(View view, int position) {
                selectedItem = items.get(position);
                if (selectedItem != null) {
                    App.openWordNewTask(activity, selectedItem.headword);
                }
            }
        });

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
     * Binds WordEntry rows into simple_listitem views and sends row and pinyin taps to the
     * listener. Text sizes are fixed when each holder is built; colours and visibility are set on
     * each bind.
     */
    public static class AdvAdapter extends RecyclerView.Adapter<AdvAdapter.ItemHolder> {

        private final List<WordEntry> items;
        Context context;

        ConjunctionFragment.ItemClickListener listener;
        /**
         * Read only in the ItemHolder constructor, so a change reaches only holders built
         * afterwards; 0 is small, 1 is medium and any other value is large.
         */
        int fontLevel = 1;
        public int nightMode = 0;
        /**
         * Index of the last clicked row, or -1 before any click; a click rebinds both the old and
         * the new index.
         */
        int selectedPosition = -1;
        FrameLayout.LayoutParams centeredParams, marginedParams;
        int positiveColor;

        public void setDisplayOptions(int fontLevel, int nightMode) {
            this.nightMode = nightMode;
            this.fontLevel = fontLevel;

        }

        public AdvAdapter(Context context, List<WordEntry> items) {
            this.items = items;
            this.context = context;

            centeredParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            marginedParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both sets of parameters are centred, and this one also gets a top margin of -14.
            marginedParams.setMargins(0, -14, 0, 0);

            centeredParams.gravity = Gravity.CENTER;
            marginedParams.gravity = Gravity.CENTER;

            positiveColor = ContextCompat.getColor(context, R.color.positive);
        }


        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_listitem, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            WordEntry entry = items.get(position);
            // Each bind fetches a fresh entry by headword for its pinyin and traditional form. A
            // null result falls back to the list entry's own fields.
            WordEntry translation = DictionaryFacade.getEntryByHeadword(entry.headword);
            if (translation == null) {
                // Fallback row: the title shows the traditional form and the meaning stays
                // visible. Colours are not set in this branch.
                holder.titleView.setText(entry.traditional);
                holder.meaningView1.setText(entry.meaning);
                holder.meaningView1.setVisibility(View.VISIBLE);
                // A recycled row must not keep the previous row's subtitle and pinyin.
                holder.subtitleView.setVisibility(View.GONE);
                holder.pinyinView.setText(null);
                holder.pinyinView.setTag(position);
            } else {
                // Copies the ranked entry's meaning onto the looked-up entry, so the text shown is
                // the list's meaning and not the lookup's.
                translation.meaning = entry.meaning;
                String pinyin = translation.pinyin;
                if (pinyin != null) pinyin = pinyin.toLowerCase();
                holder.titleView.setText(translation.headword);
                // A traditional form that differs from the headword goes into the subtitle; for
                // example, 学 with 學 gives the subtitle "〔學〕" and plain pinyin.
                if (translation.traditional != null && !translation.traditional.equals(translation.headword)) {
                    holder.subtitleView.setText("〔" + translation.traditional + "〕");
                    holder.pinyinView.setText(pinyin);
                } else {
                    holder.pinyinView.setText("　" + pinyin);
                }

                // The position is stored on the pinyin view because onPinyinClick reads it back
                // from the tag instead of asking the holder.
                holder.pinyinView.setTag(position);
                holder.meaningView1.setText(translation.meaning);


                if (nightMode == 1) {
                    holder.titleView.setTextColor(Color.WHITE);
                    holder.subtitleView.setTextColor(Color.WHITE);
                    holder.meaningView1.setTextColor(Color.LTGRAY);
                    holder.meaningView2.setTextColor(Color.LTGRAY);

                } else {
                    holder.titleView.setTextColor(Color.BLACK);
                    holder.subtitleView.setTextColor(Color.BLACK);
                    holder.meaningView1.setTextColor(Color.GRAY);
                    holder.meaningView2.setTextColor(Color.GRAY);
                }

                if (translation.traditional == null || translation.headword.equals(translation.traditional)) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }
                // In the found branch both meaning views are hidden, so the row shows only the
                // title, the optional subtitle and the pinyin.
                holder.meaningView1.setVisibility(View.GONE);

                holder.meaningView2.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setOnItemClickListener(ConjunctionFragment.ItemClickListener listener) {
            this.listener = listener;
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            TextView titleView, meaningView1, meaningView2, pinyinView, subtitleView;

            public ItemHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.title2);
                pinyinView = (TextView) itemView.findViewById(R.id.pinyin);
                meaningView1 = (TextView) itemView.findViewById(R.id.mean1);
                meaningView2 = (TextView) itemView.findViewById(R.id.mean2);

                itemView.setOnClickListener(view -> onItemClick(view));
                itemView.setOnLongClickListener(view -> onItemLongClick(view));

                // The default label falls through to case 2, so any fontLevel other than 0 or 1
                // gets the large sizes; for example, level 1 gives a 22sp title and 15sp for the
                // rest.
                switch (fontLevel) {
                    case 0: {
                        //small
                        titleView.setTextSize(COMPLEX_UNIT_SP, 18);
                        subtitleView.setTextSize(COMPLEX_UNIT_SP, 18);
                        pinyinView.setTextSize(COMPLEX_UNIT_SP, 13f);
                        meaningView1.setTextSize(COMPLEX_UNIT_SP, 13f);
                        meaningView2.setTextSize(COMPLEX_UNIT_SP, 13f);
                        break;
                    }
                    case 1: {
                        //medium
                        titleView.setTextSize(COMPLEX_UNIT_SP, 22);
                        subtitleView.setTextSize(COMPLEX_UNIT_SP, 22);
                        pinyinView.setTextSize(COMPLEX_UNIT_SP, 15f);
                        meaningView1.setTextSize(COMPLEX_UNIT_SP, 15f);
                        meaningView2.setTextSize(COMPLEX_UNIT_SP, 15f);
                        break;
                    }
                    default:
                    case 2: {
                        //large
                        titleView.setTextSize(COMPLEX_UNIT_SP, 24);
                        subtitleView.setTextSize(COMPLEX_UNIT_SP, 24);
                        pinyinView.setTextSize(COMPLEX_UNIT_SP, 17f);
                        meaningView1.setTextSize(COMPLEX_UNIT_SP, 17f);
                        meaningView2.setTextSize(COMPLEX_UNIT_SP, 17f);
                        break;
                    }

                }

                pinyinView.setOnClickListener(view -> onPinyinClick(view));

            }

            private void onItemClick(View view) {
                // getAdapterPosition gives the row's current index. The old selectedPosition is
                // refreshed first so it redraws as unselected.
                int position = getAdapterPosition();
                AdvAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                AdvAdapter.this.notifyItemChanged(position);
                listener.onItemClick(view, position);
            }

            private boolean onItemLongClick(View view) {
                int position = getAdapterPosition();
                AdvAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                AdvAdapter.this.notifyItemChanged(position);
                listener.onItemLongClick(view, position);

                // Returning true consumes the long press, so no normal click is delivered after
                // it.
                return true;
            }


            private void onPinyinClick(View view) {
                // Uses the tag written in onBindViewHolder, which is the position at the last
                // bind.
                int position = (Integer) view.getTag();
                listener.onPinyinClick(view, position);
            }


        }


    }
}
