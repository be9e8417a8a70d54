/*
 * Shows WordEntry items in rows inflated from hsk_listitem. Text sizes are fixed once per holder
 * from textSizeMode when it is created, while colours follow nightMode on every bind. Each bind
 * also asks DictionaryFacade.getSuggestions for the headword and turns every result into a
 * tappable span on the classifier line. Row taps, long presses, pinyin taps and classifier taps
 * all go to one WordListListener, with the row position or the classifier label.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.model.ClickableTextSpan;
import app.model.WordEntry;

import info.thana.dictionarychinese.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a level word list (HSK, TOCFL): headword, a differing traditional form in 〔〕, pinyin,
 * meaning and a line of tappable classifiers.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.ItemHolder> {

    private final List<WordEntry> items;
    Context context;
    WordListListener listener;
    /**
     * 0 small, 1 medium, any other value large. Read when a holder is created.
     */
    int textSizeMode = 1;
    public int nightMode = 0;
    /**
     * Resolved once in the constructor and used to draw every classifier span.
     */
    int positiveColor;

    public interface WordListListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onPinyinClick(View view, int position);
        void onClassifierClick(View view, String classifier);
    }

    public WordListAdapter(Context context, List<WordEntry> items) {
        this.context = context;
        this.items = items;
        positiveColor = ContextCompat.getColor(context, R.color.positive);
    }

    /**
     * Holders that already exist keep their text sizes; only nightMode takes effect, on the next
     * bind.
     */
    public void setDisplayMode(int textSizeMode, int nightMode) {
        this.textSizeMode = textSizeMode;
        this.nightMode = nightMode;
    }

    public void setOnItemClickListener(WordListListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hsk_listitem, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        WordEntry entry = items.get(position);

        holder.titleView.setText(entry.headword);
        // The subtitle is shown only when a traditional form exists and differs from the headword.
        // Otherwise it is set to GONE, so it takes no space. The else branch is needed because a
        // recycled holder may still show a previous subtitle.
        if (entry.traditional != null && !entry.traditional.equals(entry.headword)) {
            holder.subtitleView.setText("〔" + entry.traditional + "〕");
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        holder.pinyinView.setText(entry.pinyin);
        // The position is kept in the tag so that the pinyin listener, set once in ItemHolder, can
        // find which row was tapped.
        holder.pinyinView.setTag(position);
        holder.meaning1View.setText(entry.meaning);

        if (nightMode == 1) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.subtitleView.setTextColor(Color.WHITE);
            holder.meaning1View.setTextColor(Color.LTGRAY);
        } else {
            holder.titleView.setTextColor(Color.BLACK);
            holder.subtitleView.setTextColor(Color.BLACK);
            holder.meaning1View.setTextColor(Color.GRAY);
        }

        // Each classifier ("x|y" shows y) becomes a tappable span followed by an ideographic space.
        List<String> classifiers = DictionaryFacade.getSuggestions(entry.headword);
        StringBuilder builder = new StringBuilder();
        List<ClickableTextSpan> spans = new ArrayList<>();
        for (String item : classifiers) {
            // split takes a regular expression, so the pipe is escaped. An item with no pipe
            // yields a single part and is shown whole.
            String[] parts = item.split("\\|");
            String label = parts.length > 1 ? parts[1] : parts[0];
            ClickableTextSpan span = new ClickableTextSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(positiveColor);
                }

                @Override
                public void onClick(View widget) {
                    // word is assigned the label below before any tap, so the listener receives
                    // the displayed text rather than the raw item.
                    if (listener != null) listener.onClassifierClick(widget, word);
                }
            };
            // Each span covers its label plus the trailing space. For example, labels "A" and "BC"
            // give the ranges 0 to 2 and 2 to 5.
            span.start = builder.length();
            builder.append(label).append('\u3000');
            span.end = builder.length();
            span.word = label;
            spans.add(span);
        }
        // Spans are attached only after the whole string is built, because a SpannableString's
        // text is fixed once it is created.
        SpannableString text = new SpannableString(builder.toString());
        for (ClickableTextSpan span : spans) {
            text.setSpan(span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.classifierView.setText(text);
        // The text is still set when there are no classifiers, so a recycled holder drops its old
        // spans before being hidden.
        holder.classifierView.setVisibility(spans.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView, subtitleView, pinyinView, meaning1View, meaning2View, classifierView;

        public ItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.title2);
            pinyinView = view.findViewById(R.id.pinyin);
            meaning1View = view.findViewById(R.id.mean1);
            meaning2View = view.findViewById(R.id.mean2);
            classifierView = view.findViewById(R.id.cl);
            // The movement method makes taps on the clickable spans reach their onClick; without
            // it the classifier line would not respond.
            classifierView.setMovementMethod(LinkMovementMethod.getInstance());

            // textSizeMode 0 gives 16 and 13 sp, and 1 gives 19 and 15. Any other value gives 22
            // and 17.
            float big = textSizeMode == 0 ? 16f : textSizeMode == 1 ? 19f : 22f;
            float small = textSizeMode == 0 ? 13f : textSizeMode == 1 ? 15f : 17f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, big);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, big);
            classifierView.setTextSize(TypedValue.COMPLEX_UNIT_SP, big);
            pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, small);
            meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, small);
            meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, small);

            view.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(v, getAdapterPosition());
            });
            view.setOnLongClickListener(v -> {
                if (listener != null) listener.onItemLongClick(v, getAdapterPosition());
                return true;
            });
            pinyinView.setOnClickListener(v -> {
                // Reads the position stored by onBindViewHolder, not getAdapterPosition.
                if (listener != null) listener.onPinyinClick(v, (Integer) v.getTag());
            });
        }
    }
}
