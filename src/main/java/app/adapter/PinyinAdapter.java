/*
 * Lists plain strings in a RecyclerView using the pinyin1 row layout, painting the selected
 * position red and the rest black. A click or long click on a row updates selected and refreshes
 * the previously and newly selected rows so they rebind with the right color. It then passes the
 * position to the OnItemClickListener. Each holder fixes its text size from sizeMode when it is
 * created, so setStyle has to run before the holders are made.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.R;

import java.util.List;

public class PinyinAdapter extends RecyclerView.Adapter<PinyinAdapter.WordHolder> {

    private final List<java.lang.String> words;
    Context context;
    OnItemClickListener clickListener;
    int sizeMode = 1;
    public int styleMode = 0;
    public int pendingIndex;
    /**
     * -1 means no row is selected. Otherwise it holds the adapter position that was last clicked
     * or long-clicked.
     */
    public int selected = -1;

    public PinyinAdapter(Context context, List<java.lang.String> words) {
        super();

        this.words = words;
        this.context = context;
    }

    /**
     * Only sizeMode affects drawing here, and only for holders created after the call.
     */
    public void setStyle(int s, int t) {
        styleMode = t;
        sizeMode = s;
    }

    @Override
    public void onBindViewHolder(WordHolder word1Holder, int i) {

        java.lang.String word;
        word = words.get(i);
        word1Holder.textView.setText(word);
        // Both branches are needed because a recycled holder keeps the color it had for its
        // previous item.
        if (i == selected) {
            word1Holder.textView.setTextColor(Color.RED);
        } else {
            word1Holder.textView.setTextColor(Color.BLACK);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public WordHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pinyin1_listitem, viewGroup, false);
        return new WordHolder(row);
    }

    @Override
    public int getItemCount() {

        return words.size();
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class WordHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public WordHolder(View view) {
            super(view);

            // The listeners capture the holder rather than a fixed position, so getAdapterPosition
            // at click time gives the item that is bound now.
            textView = view.findViewById(R.id.textview);
            textView.setTextColor(Color.BLACK);
            itemView.setOnClickListener((View v) -> {
                onItemClick(v);
            });
            itemView.setOnLongClickListener((View v) -> {
                return onItemLongClick(v);
            });

            // 0 maps to 14sp, 2 to 15sp, and anything else, such as the default 1, to 16sp.
            // Placing default in the middle does not change which values reach it.
            switch (sizeMode) {
                case 0:
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                default:
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 2:
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    break;
            }
        }

        private void onItemClick(View v) {
            int pos = getAdapterPosition();
            // Notifying the old position before selected is overwritten is what clears its red
            // color. The new position is then notified so it repaints red.
            if (selected != -1) { // show previously selected pos
                PinyinAdapter.this.notifyItemChanged(selected);
            }
            selected = pos;
            PinyinAdapter.this.notifyItemChanged(selected); // mark selected pos

            clickListener.onItemClick(v, getAdapterPosition());
        }

        private boolean onItemLongClick(View v) {

            int pos = getAdapterPosition();
            if (selected != -1) { // show previously selected pos
                PinyinAdapter.this.notifyItemChanged(selected);
            }
            selected = pos;
            PinyinAdapter.this.notifyItemChanged(selected); // mark selected pos

            clickListener.onItemLongClick(v, getAdapterPosition());

            // true marks the long press as handled, so no click follows it.
            return true;
        }
    }
}
