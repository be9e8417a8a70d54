/*
 * Binds a numbered list of dictionary words, counting rows from 1 and showing either the full
 * entry (headword, traditional form, pinyin and meaning) or the headword with looked-up text,
 * depending on languageMode. The view holder fixes text sizes when it is created and routes item
 * clicks, long clicks and pinyin taps to one WordClickListener. Clicks and long clicks also move
 * selectedPosition and ask RecyclerView to redraw both the old and the new selected row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {

    private final List<WordEntry> items;
    /**
     * The holder's handlers call it without a null check, so it must be set before rows can be
     * tapped.
     */
    WordClickListener listener;
    Context context;
    /**
     * Read in the WordViewHolder constructor, so a change affects only holders created afterwards;
     * existing rows keep their sizes.
     */
    int textSizeMode = 1;
    /**
     * 1 gives white titles and light gray meanings, anything else black and gray; read on every
     * bind.
     */
    public int displayMode = 0;
    /**
     * 0 shows the full entry looked up from the headword; any other value shows the headword with
     * the text from getEntryByWord.
     */
    int languageMode;

    int positiveColor;
    FrameLayout.LayoutParams centerParams;
    FrameLayout.LayoutParams offsetParams;
    /**
     * Moved by the holder's click handlers, which notify both the old and new rows.
     */
    int selectedPosition = -1;       // no selection by default

    public WordAdapter(Context ctx, List<WordEntry> items, int languageMode) {
        this.items = items;
        context = ctx;
        centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        offsetParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        offsetParams.setMargins(0, -14, 0, 0);
        centerParams.gravity = Gravity.CENTER;
        offsetParams.gravity = Gravity.CENTER;
        positiveColor = ContextCompat.getColor(context, R.color.positive);
        this.languageMode = languageMode;
    }

    public interface WordClickListener {

        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);

        void onPinyinClick(View v, int position);
    }

    public void setOnWordClickListener(final WordClickListener listener) {
        this.listener = listener;
    }

    /**
     * displayMode takes effect on the next bind, textSizeMode only on holders created later.
     */
    public void setDisplayOptions(int textSizeMode, int displayMode) {
        this.displayMode = displayMode;
        this.textSizeMode = textSizeMode;
    }

    @Override
    public WordAdapter.WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.words_listitem, parent, false);
        WordViewHolder rVH = new WordViewHolder(view);
        return rVH;
    }

    @Override
    public void onBindViewHolder(final WordAdapter.WordViewHolder holder, final int position) {

        // Get specific hanzi/word at given position
        WordEntry currentItem = items.get(position);

        if (displayMode == 1) {
            holder.titleText.setTextColor(Color.WHITE);
            holder.title2Text.setTextColor(Color.WHITE);
            holder.mean1Text.setTextColor(Color.LTGRAY);
            holder.mean2Text.setTextColor(Color.LTGRAY);
        } else {
            holder.titleText.setTextColor(Color.BLACK);
            holder.title2Text.setTextColor(Color.BLACK);
            holder.mean1Text.setTextColor(Color.GRAY);
            holder.mean2Text.setTextColor(Color.GRAY);
        }

        // Change the item # of each entry...
        String rank = App.ordinalSuffix(position + 1);

        // Rows are numbered from 1, so position 0 shows ordinalSuffix(1); an empty result hides
        // the rank view.
        holder.rankText.setText(rank);

        if (rank.equals("")) holder.rankText.setVisibility(View.GONE);
        else holder.rankText.setVisibility(View.VISIBLE);

        if (languageMode == 0) {

            // Looks up the full entry on each bind, using the list item's headword as the key.
            WordEntry entry = DictionaryFacade.findEntryByPinyin(currentItem.headword);

            holder.titleText.setText(entry.headword);

            // Display the chinese character for each word entry and its traditional form (if any)
            if (entry.traditional != null && !entry.traditional.equals(entry.headword)) {
                // The traditional form is shown only when it exists and differs from the headword,
                // and the pinyin then goes into its own view without a prefix.
                holder.title2Text.setText("\u3014" + entry.traditional + "\u3015");
                holder.title2Text.setVisibility(View.VISIBLE);

                // Show pinyin in its own separate textView
                holder.pinyinText.setText(entry.pinyin);
            } else {
                // Without a separate traditional form, the pinyin gets a leading spacing character
                // and the second title is hidden.
                String pinyin = "\u3000".concat(entry.pinyin);
                holder.pinyinText.setText(pinyin);
                holder.title2Text.setVisibility(View.GONE);
            }
            // The tag lets handlePinyinClick report the position this row was bound with.
            holder.pinyinText.setTag(position);
            // Display the english definition for each word entry
            holder.mean1Text.setText(entry.meaning);
        } else {
            // Here the facade returns plain text, shown as the meaning under the headword.
            String entry = DictionaryFacade.getEntryByWord(currentItem.headword);
            holder.titleText.setText(currentItem.headword);

            holder.mean1Text.setText(entry);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {

        TextView rankText;
        TextView titleText;
        TextView title2Text;
        TextView pinyinText;
        TextView mean1Text;
        TextView mean2Text;

        public WordViewHolder(View itemView) {
            super(itemView);
            // Match TextViews of each ViewHolder to its ViewGroup

            rankText = (TextView) itemView.findViewById(R.id.rank);
            titleText = (TextView) itemView.findViewById(R.id.title);
            title2Text = (TextView) itemView.findViewById(R.id.title2);
            pinyinText = (TextView) itemView.findViewById(R.id.pinyin);
            mean1Text = (TextView) itemView.findViewById(R.id.mean1);
            mean2Text = (TextView) itemView.findViewById(R.id.mean2);

            itemView.setOnClickListener(this::handleClick);
            itemView.setOnLongClickListener(this::handleLongClick);

            // Example: textSizeMode 0 gives 18sp titles and 13sp pinyin and meanings; mode 1 gives
            // 20 and 15; any other value gives 22 and 17.
            switch (textSizeMode) {
                case 0:
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    title2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    mean1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    mean2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    break;
                case 1:
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    title2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    mean1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    mean2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    break;
                default:
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    title2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    mean1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    mean2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    break;
            }

            pinyinText.setOnClickListener(this::handlePinyinClick);
        }

        /**
         * Records the new selection, redraws the previously selected row and this one, then
         * reports the tapped position to the listener.
         */
        private void handleClick(View v) {
            int prev = selectedPosition;
            int pos = getAdapterPosition();
            selectedPosition = pos;
            WordAdapter.this.notifyItemChanged(prev);
            WordAdapter.this.notifyItemChanged(selectedPosition);
            listener.onItemClick(v, selectedPosition);
        }

        /**
         * Same selection update as a click; returning true consumes the long press so no click
         * follows.
         */
        private boolean handleLongClick(View v) {
            int prev = selectedPosition;
            int pos = getAdapterPosition();
            selectedPosition = pos;
            WordAdapter.this.notifyItemChanged(prev);
            WordAdapter.this.notifyItemChanged(selectedPosition);

            listener.onItemLongClick(v, selectedPosition);
            return true;
        }

        /**
         * Prefers the position stored in the tag at bind time and falls back to the current
         * adapter position when no tag is set.
         */
        private void handlePinyinClick(View v) {
            Object tag = v.getTag();
            listener.onPinyinClick(v, tag != null ? (Integer) tag : getAdapterPosition());
        }

    }

}
