/*
 * Shows each AcademicEntry's pinyin as one row in a RecyclerView and tracks a single selected row,
 * which is drawn red while the others are black. A click or long click on a row moves the
 * selection. It then refreshes the old and new rows through notifyItemChanged so onBindViewHolder
 * repaints them, and reports the position to the registered OnItemClickListener. Each holder picks
 * its text size once, from sizeMode, so setStyle must be called before the list creates its
 * holders for it to have any effect.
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

import app.model.AcademicEntry;

import java.util.List;

public class DefinitionAdapter extends RecyclerView.Adapter<DefinitionAdapter.DefinitionHolder> {

    private final List<AcademicEntry> items;
    Context context;
    OnItemClickListener clickListener;
    int sizeMode = 1;
    public int styleMode = 0;
    /**
     * Adapter position of the highlighted row, or -1 before any row has been picked. Only the
     * holder's click handlers write it.
     */
    public int selected = -1;

    public DefinitionAdapter(Context context, List<AcademicEntry> items) {
        super();
        this.items = items;
        this.context = context;
    }

    /**
     * s becomes sizeMode and t becomes styleMode. Holders that already exist keep the text size
     * they were built with; only holders created after this call see the change.
     */
    public void setStyle(int s, int t) {
        styleMode = t;
        sizeMode = s;
    }

    @Override
    public void onBindViewHolder(DefinitionHolder definitionHolder, int i) {

        AcademicEntry entry = items.get(i);

        definitionHolder.textView.setText(entry.pinyin);
        // The color is set on every bind because holders are reused. Without the else branch, a
        // recycled row could stay red after it is bound to another item.
        if (i == selected) {
            definitionHolder.textView.setTextColor(Color.RED);
        } else {
            definitionHolder.textView.setTextColor(Color.BLACK);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DefinitionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pinyin2_listitem, viewGroup, false);
        return new DefinitionHolder(row);
    }

    @Override
    public int getItemCount() {

        return items.size();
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
    public class DefinitionHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public DefinitionHolder(View view) {
            super(view);

            // The handlers are attached once per holder and read getAdapterPosition only when they
            // fire, so they still act on the right item after the holder is rebound.
            textView = view.findViewById(R.id.textview);
            textView.setTextColor(Color.BLACK);
            itemView.setOnClickListener((View v) -> {
                onItemClick(v);
            });
            itemView.setOnLongClickListener((View v) -> {
                return onItemLongClick(v);
            });

            // default sits between the cases but is still taken only when no case matches. 0 gives
            // 14sp, 2 gives 15sp, and any other value, including the initial 1, gives 16sp.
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
            // Refreshing the old row first lets its rebind turn it back to black. Then the new
            // position is stored and refreshed so it binds in red.
            if (selected != -1) { // show previously selected pos
                DefinitionAdapter.this.notifyItemChanged(selected);
            }
            selected = pos;
            DefinitionAdapter.this.notifyItemChanged(selected); // mark selected pos

            clickListener.onItemClick(v, getAdapterPosition());
        }

        private boolean onItemLongClick(View v) {

            int pos = getAdapterPosition();
            if (selected != -1) { // show previously selected pos
                DefinitionAdapter.this.notifyItemChanged(selected);
            }
            selected = pos;
            DefinitionAdapter.this.notifyItemChanged(selected); // mark selected pos

            clickListener.onItemLongClick(v, getAdapterPosition());

            // Returning true consumes the long press, so the plain click handler does not also
            // run.
            return true;
        }
    }
}
