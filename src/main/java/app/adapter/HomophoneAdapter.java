/*
 * Shows homophone groups: each list item is a headword string, and each bind fetches its WordEntry
 * list from DictionaryFacade.getEntriesFor and builds one row per entry by hand inside the item's
 * LinearLayout. The first four rows are visible; later rows are added hidden behind a [MORE] link
 * that reveals them. Tapping a row's headword opens that word in a new task through App, and
 * tapping the group header asks the hosting HomophoneActivity to translate the first entry's
 * headword. setDisplayOptions supplies colors, padding and text size and should run before
 * binding.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.dictionary.text.Language;
import app.dictionary.text.PinyinConverter;
import app.dictionary.text.SelectionActionCallback;

import info.thana.dictionarychinese.activity.BaseActivity;

import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.HomophoneActivity;

import java.util.List;

public class HomophoneAdapter extends RecyclerView.Adapter<HomophoneAdapter.HomophoneViewHolder> {

    public static class HomophoneViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemsLayout;
        public TextView headwordView;

        public HomophoneViewHolder(View v) {
            super(v);
            headwordView = v.findViewById(R.id.text);
            itemsLayout = v.findViewById(R.id.linearLayout);
        }

    }

    Context context;
    /**
     * Base size in sp; it stays 16 until setDisplayOptions maps the size option to 18, 20 or 24.
     */
    int textSize = 16;
    int layoutMode = 0;
    private final List<String> items;
    private int headwordColor;
    private int indent;
    private int glossColor;
    /**
     * Multiplies only the gloss top margin, which is in pixels.
     */
    float scale = 1;

    public HomophoneAdapter(List<String> entries, Context cont) {
        items = entries;
        context = cont;
    }

    @Override
    public void onBindViewHolder(HomophoneViewHolder holder, int position) {
        final String headword = items.get(position);
        final List<WordEntry> values = DictionaryFacade.getEntriesFor(headword);
        int pad = indent;

        holder.headwordView.setPadding(pad, 0, pad, 0);
        // The header shows the headword after PinyinConverter.convertWords.
        holder.headwordView.setText(PinyinConverter.convertWords(headword));

        // Each row gets three times the indent as horizontal padding, e.g. indent 8 gives 24
        // pixels.
        int pad2x = indent * 3;
        String headTerm = null;
        // The holder is recycled, so rows from its previous group are removed before the new ones
        // are built.
        holder.itemsLayout.removeAllViews();
        int cnt = 0;

        for (WordEntry entity : values) {
            // At index 4 the [MORE] link is added before the row. Rows from index 4 onward are
            // added hidden.
            if (cnt == 4) {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(pad, pad, pad, pad);
                layout.gravity = Gravity.CENTER_HORIZONTAL;
                TextView moreTextView = new TextView(context);
                moreTextView.setTypeface(Typeface.DEFAULT_BOLD);
                moreTextView.setTextColor(ContextCompat.getColor(context, R.color.pos1));
                moreTextView.setText("[MORE]");
                moreTextView.setClickable(true);
                moreTextView.setOnClickListener(v -> showHiddenItems(holder, v));
                moreTextView.setLayoutParams(layout);
                moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                holder.itemsLayout.addView(moreTextView);
            }
            {

                // Keeps the first entry's headword for the header click. It stays null when the
                // list is empty.
                if (headTerm == null) {
                    headTerm = entity.headword;
                }

                String b1 = entity.headword;
                String b2 = entity.meaning;
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setBaselineAligned(false);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout2.setPadding(pad2x, pad, pad2x, pad);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, pad2x, 0);

                TextView headwordTextView = new TextView(context);
                headwordTextView.setClickable(true);
                // setTextSize(float) is in sp, so rows use textSize, glosses 0.7 of it and the
                // header 1.2 of it: with textSize 20 that is 20, 14 and 24.
                headwordTextView.setTextSize(1 * textSize);
                headwordTextView.setTextColor(headwordColor);
                headwordTextView.setTypeface(Typeface.DEFAULT_BOLD);
                headwordTextView.setMovementMethod(LinkMovementMethod.getInstance());
                headwordTextView.setText(b1);
                headwordTextView.setOnClickListener(v -> onHomophoneClick(entity, v));
                headwordTextView.setLayoutParams(layoutParams);
                linearLayout2.addView(headwordTextView);

                if (b2 != null) {
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The top margin lowers the smaller gloss, e.g. textSize 20 and scale 2 give
                    // (int)(20 * 0.3 * 2) = 12 pixels.
                    layoutParams2.setMargins(0, (int) (textSize * .3f * scale), 0, 0);
                    TextView glossTextView = new TextView(context);
                    glossTextView.setClickable(true);
                    glossTextView.setTextSize(textSize * .7f);
                    glossTextView.setTextColor(glossColor);

                    glossTextView.setTextIsSelectable(true);
                    // The custom selection actions need a BaseActivity, so other contexts keep the
                    // default selection menu.
                    if (context instanceof BaseActivity) {
                        BaseActivity activity = (BaseActivity) context;
                        glossTextView.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, glossTextView));
                    }

                    glossTextView.setText(b2);
                    glossTextView.setLayoutParams(layoutParams2);
                    linearLayout2.addView(glossTextView);
                }

                holder.itemsLayout.addView(linearLayout2);

                if (cnt >= 4) {
                    linearLayout2.setVisibility(View.GONE);
                }
            }

            cnt++;
        }

        holder.headwordView.setTextSize(1.2f * textSize);
        String firstHeadword = headTerm;
        // Copied into an effectively final local because headTerm is reassigned in the loop and a
        // lambda cannot capture it.
        holder.headwordView.setOnClickListener(v -> onHeadwordClick(firstHeadword, v));
    }

    /**
     * The layout holds four visible rows, the [MORE] link at index 4, then the hidden rows. With
     * six entries there are seven children: indices 4 to 6 are made visible, then the link is
     * removed, leaving six rows.
     */
    private static void showHiddenItems(HomophoneViewHolder holder, View v) {

        for (int i = 4; i < holder.itemsLayout.getChildCount(); i++) {
            holder.itemsLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }

        holder.itemsLayout.removeView(v);
    }

    @Override
    public HomophoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homophone_listitem, parent, false);
        return new HomophoneViewHolder(v);
    }

    private void onHomophoneClick(WordEntry entity, View v) {
        App.openWordNewTask(context, entity.headword);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Requires the context to be a HomophoneActivity. The language code comes from detecting the
     * headword's language.
     */
    private void onHeadwordClick(String headTerm, View v) {
        ((HomophoneActivity) context).translateTo(headTerm, Language.detect(headTerm, null).code);
    }

    /**
     * layoutMode 1 picks white headwords with gray glosses, and other values pick black with
     * gray4. The size option 0 maps to 18, 1 to 20 and any other value to 24 sp.
     */
    public void setDisplayOptions(int textSize, int layoutMode, int pad, float scale) {
        this.scale = scale;
        this.layoutMode = layoutMode;
        indent = pad;

        if (layoutMode == 1) {
            headwordColor = context.getColor(R.color.white);
            glossColor = context.getColor(R.color.gray);
        } else {
            headwordColor = context.getColor(R.color.black);
            glossColor = context.getColor(R.color.gray4);
        }

        if (textSize == 0) {
            this.textSize = 18;
        } else if (textSize == 1) {
            this.textSize = 20;
        } else {
            this.textSize = 24;
        }

    }
}
