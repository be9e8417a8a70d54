/*
 * Fills list rows from WordSummary items, showing displayText and an optional subtitle, with
 * colors chosen by highlighted and sizes by textSizeMode. Each getView reuses the row it is given
 * when there is one. It rewires the speak icon and the row's inner LinearLayout to the current
 * position and forwards taps, long presses and speak taps to OnItemActionListener when one is set.
 * Changes to highlighted or textSizeMode show up as rows are next drawn.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.thana.dictionarychinese.R;

import app.model.WordSummary;

import java.util.List;

public class WordListAdapter2 extends ArrayAdapter<WordSummary> {

    private final Context context;
    private final int layoutId;
    OnItemActionListener listener;
    /**
     * 1 selects the alternate text2 and word_c2 colors; any other value uses the normal text and
     * word_c colors.
     */
    public int highlighted = 0;
    /**
     * 0, 1 and 2 map to 15/13, 17/14 and 19/15 sp for the title and subtitle. Any other value
     * keeps the defaults of 17/14.
     */
    public int textSizeMode = 0;

    public interface OnItemActionListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onSpeakClick(int pos);
    }

    public WordListAdapter2(int layoutId, List<WordSummary> entries, Context context) {

        super(context, layoutId, entries);

        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * With no listener set, speak taps are dropped.
     */
    private void onSpeakClick(int pos, View view) {
        if (listener != null) {
            listener.onSpeakClick(pos);
        }
    }

    private void onItemClick(View root, int pos, View v) {
        if (listener != null) {
            listener.onItemClick(root, pos);
        }
    }

    /**
     * This returns true even without a listener, so the long press is always consumed and no click
     * follows it.
     */
    private boolean onItemLongClick(View root, int pos, View v) {
        if (listener != null) {
            listener.onItemLongClick(root, pos);
        }
        return true;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        final int position = pos;
        View row = v;
        LayoutInflater inflater;
        // The recycled row is reused when one is given; a new row is inflated only when v is null.
        if (row == null) {
            inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(layoutId, null);
        }

        final WordSummary wordentry = getItem(position);
        if (wordentry != null) {
            float fontsize1 = 17, fontsize2 = 14;
            TextView t1 = row.findViewById(R.id.textView);
            TextView t2 = row.findViewById(R.id.textView2);
            ((ImageView) row.findViewById(R.id.speak)).setOnClickListener((V) -> {
                onSpeakClick(position, V);
            });
            LinearLayout linearLayout = row.findViewById(R.id.linearLayout);
            final View root = row;
            linearLayout.setOnClickListener((View V) -> {
                onItemClick(root, position, V);
            });
            linearLayout.setOnLongClickListener((View V) -> {
                return onItemLongClick(root, position, V);
            });
            // The null checks let layouts that lack one of the two text views still bind.
            if (t1 != null) {
                t1.setText(wordentry.displayText);
                // Color is set on each call so that reused rows pick up the current highlighted
                // value.
                if (highlighted == 1) {
                    t1.setTextColor(ContextCompat.getColor(context, R.color.text2));
                } else {
                    t1.setTextColor(ContextCompat.getColor(context, R.color.text));
                }
                switch (textSizeMode) {
                    case 0:
                        fontsize1 = 15;
                        break;
                    case 1:
                        fontsize1 = 17;
                        break;
                    case 2:
                        fontsize1 = 19;
                        break;
                }
                t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize1);
            }

            if (t2 != null) {
                String t2_txt = wordentry.subtitle;
                // The subtitle is hidden when it is null or empty. Setting VISIBLE in the other
                // branch is needed because a reused row may have been hidden earlier.
                if (t2_txt != null && t2_txt.length() >= 1) {
                    t2.setText(wordentry.subtitle);
                    t2.setVisibility(View.VISIBLE);
                } else {
                    t2.setVisibility(View.GONE);
                }
                if (highlighted == 1) {
                    t2.setTextColor(ContextCompat.getColor(context, R.color.word_c2));
                } else {
                    t2.setTextColor(ContextCompat.getColor(context, R.color.word_c));
                }
                // A textSizeMode outside 0–2 leaves fontsize2 at its initial 14.
                switch (textSizeMode) {
                    case 0:
                        fontsize2 = 13;
                        break;
                    case 1:
                        fontsize2 = 14;
                        break;
                    case 2:
                        fontsize2 = 15;
                        break;
                }
                t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize2);
            }
        }
        return row;
    }
}
