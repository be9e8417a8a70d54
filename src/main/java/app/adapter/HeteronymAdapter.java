/*
 * Lists words that have several pronunciations; each row shows the word and, below it, one
 * horizontal line per dictionary entry found by prefix, with the pinyin in bold accent color and
 * the meaning in smaller selectable text. setDisplayOptions must run before binding, since the
 * bind reads the sizes, colors and padding it sets. Taps go back to the hosting HeteronymActivity:
 * a pinyin tap translates that reading's combined text, and a headword tap looks up the first
 * entry's headword.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.activity.BaseActivity;
import app.data.DictionaryFacade;
import app.dictionary.text.SelectionActionCallback;
import app.model.WordEntry;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.HeteronymActivity;

import java.util.List;

public class HeteronymAdapter extends RecyclerView.Adapter<HeteronymAdapter.HeteronymViewHolder> {

    private final List<String> items;
    /**
     * Must be a HeteronymActivity for the click handlers, which cast it without a check; if it is
     * also a BaseActivity, meanings get the custom selection menu.
     */
    Context context;
    /**
     * Base size in sp once setDisplayOptions maps the 0, 1 or other setting to 18, 20 or 24;
     * pinyin, meaning and headword sizes scale from it.
     */
    int textSize = 1;
    int themeMode = 0;
    private int accentColor, textColor, secondaryColor;
    private int padding;
    /**
     * Multiplier for the gap above each meaning line.
     */
    float lineSpacing = 1f;

    public HeteronymAdapter(final List<String> items, Context ctx) {
        this.items = items;
        context = ctx;
    }

    /**
     * Show the combined text of a specific pronunciation when user clicks the word
     */
    private void onWordClick(String reading, WordEntry entry, View v) {
        ((HeteronymActivity) context).translateToChineseAsync(DictionaryFacade.getCombinedText(reading, entry.headword));
    }

    /**
     * Show the given word when user clicks the headword
     */
    private void onHeadwordClick(String word, View v) {
        ((HeteronymActivity) context).showLookup(word);
    }

    /**
     * Example: textSize 1 becomes 20, giving 20sp pinyin, 14sp meanings and a 24sp headword.
     * themeMode 1 picks white and gray text, any other value black and gray4; the accent color is
     * the same in both.
     */
    public void setDisplayOptions(final int textSize, final int themeMode,
                                  final int padding, final float lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.themeMode = themeMode;

        if (textSize == 0) this.textSize = 18;
        else if (textSize == 1) this.textSize = 20;
        else this.textSize = 24;

        this.padding = padding;
        if (themeMode == 1) {
            textColor = context.getColor(R.color.white);
            secondaryColor = context.getColor(R.color.gray);
        } else {
            textColor = context.getColor(R.color.black);
            secondaryColor = context.getColor(R.color.gray4);
        }
        accentColor = context.getColor(R.color.sound);
    }

    @Override
    public void onBindViewHolder(final HeteronymViewHolder holder, final int position) {

        // Get word at a specific position in dataset
        final String word = items.get(position);
        // Queried on every bind, so scrolling repeats the lookup for each word that comes into
        // view.
        List<WordEntry> entries = DictionaryFacade.getEntriesByPrefix(word);

        holder.headwordText.setPadding(padding, 0, padding, 0);

        // Display the each word
        holder.headwordText.setText(word);
        holder.headwordText.setTextColor(textColor);

        // Entry rows use three times the base padding, e.g. padding 8 gives 24 on each side and as
        // the gap after the pinyin.
        int px2 = padding * 3;

        // Change the linearLayout so it displays the pronunciations for each word...
        LinearLayout finalLayout = holder.container;
        // Holders are recycled, so the previous word's entry rows must be removed before new ones
        // are added.
        finalLayout.removeAllViews();

        // Takes the headword of the first entry; stays null when the prefix lookup returns
        // nothing, and the headword tap then passes null.
        String firstWord = null;

        // Go through each definition and make new linearLayouts with its info
        for (WordEntry entry : entries) {
            if (firstWord == null) firstWord = entry.headword;

            String zh = entry.pinyin;
            String reading = entry.wordType;
            String eng = entry.meaning;

            // Create a master linearlayout to display item
            LinearLayout individualLayout = new LinearLayout(context);
            // Baseline alignment is off so the smaller meaning text is placed by its top margin
            // instead of lining up with the pinyin baseline.
            individualLayout.setBaselineAligned(false);
            individualLayout.setOrientation(LinearLayout.HORIZONTAL);
            individualLayout.setPadding(px2, padding, px2, padding);

            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Add padding between items
            layoutParams.setMargins(0, 0, px2, 0);

            TextView individualText = new TextView(context);
            individualText.setClickable(true);
            individualText.setTextSize(1F * textSize);
            individualText.setTextColor(accentColor);
            individualText.setTypeface(Typeface.DEFAULT_BOLD);
            individualText.setMovementMethod(LinkMovementMethod.getInstance());
            individualText.setText(zh);
            // Captures this entry and its wordType, so each pinyin view reports its own reading.
            individualText.setOnClickListener(v -> onWordClick(reading, entry, v));
            individualText.setLayoutParams(layoutParams);

            // Add view
            individualLayout.addView(individualText);

            // Check if there's any translation
            // If so, make a textView
            if (eng != null) {
                LinearLayout.LayoutParams layoutParams2
                        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Top offset in pixels: with textSize 20 and lineSpacing 1.5, 0.3 × 20 × 1.5 = 9;
                // the int cast truncates, so spacing 1.2 gives 7.
                layoutParams2.setMargins(0, (int) (0.3f * textSize * lineSpacing), 0, 0);

                TextView individualText2 = new TextView(context);
                individualText2.setClickable(true);
                individualText2.setTextSize(0.7F * textSize);
                individualText2.setTextColor(secondaryColor);
                individualText2.setTextIsSelectable(true);
                // Without a BaseActivity the meaning stays selectable but keeps the default
                // selection menu.
                if (context instanceof BaseActivity) {
                    individualText2.setCustomSelectionActionModeCallback(
                            new SelectionActionCallback((BaseActivity) context, individualText2));
                }
                individualText2.setText(eng);
                individualText2.setLayoutParams(layoutParams2);

                // Add view
                individualLayout.addView(individualText2);


            }
            // Add layout
            finalLayout.addView(individualLayout);
        }

        holder.headwordText.setTextSize(1.2F * textSize);
        // The copy exists because firstWord is reassigned in the loop, and a lambda can capture
        // only an effectively final variable.
        final String fWord = firstWord;
        holder.headwordText.setOnClickListener(v -> onHeadwordClick(fWord, v));

    }

    @Override
    public HeteronymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.heteronym_listitem, parent, false);
        HeteronymViewHolder rVH = new HeteronymViewHolder(view);
        return rVH;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // Provide a reference to the views for each data item
    public static class HeteronymViewHolder extends RecyclerView.ViewHolder {

        public TextView headwordText;
        public LinearLayout container;

        public HeteronymViewHolder(View v) {
            super(v);
            headwordText = (TextView) v.findViewById(R.id.text);
            container = (LinearLayout) v.findViewById(R.id.linearLayout);
        }
    }
}
