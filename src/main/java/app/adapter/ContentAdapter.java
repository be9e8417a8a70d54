/*
 * Binds a list of WordSummary items to rows inflated from the layout id given to the constructor.
 * Recycled rows are reused through a holder kept in the view's tag. Each bind sets the title and
 * description text, sizes both from fontSize and colours the title from nightMode. It then
 * installs click and long-click handlers that pass the row position to the listener given through
 * setItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.WordSummary;

import info.thana.dictionarychinese.R;

import java.util.List;

/**
 * List adapter of the contents sections: each row shows a title over its description and reports
 * taps and long presses with the row's position.
 */
public class ContentAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class ItemViewHolder {
        TextView title;
        TextView description;
    }

    /**
     * Only 1 turns the title white; any other value keeps it black. It is read on every getView,
     * so a change shows only after the list redraws.
     */
    public int nightMode = 0;
    /** 0, 1 or 2: small, medium or large text. */
    public int fontSize = 1;
    private OnItemClickListener listener;
    private final int layoutId;
    private final List<WordSummary> items;
    private final LayoutInflater inflater;

    public ContentAdapter(int layoutId, List<WordSummary> items, Context context) {
        this.layoutId = layoutId;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ItemViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.description = convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            // A recycled row was inflated in the branch above, which stored its holder in the tag,
            // so no findViewById lookups are repeated.
            holder = (ItemViewHolder) convertView.getTag();
        }

        WordSummary item = items.get(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // setTextSize(float) takes sp. fontSize 1 gives 20 for the title and 16 for the
        // description; 0 gives 18 and 14; 2 gives 22 and 18.
        holder.title.setTextSize(18 + 2 * fontSize);
        holder.description.setTextSize(14 + 2 * fontSize);
        holder.title.setTextColor(nightMode == 1 ? Color.WHITE : Color.BLACK);
        holder.description.setTextColor(Color.GRAY);

        // The handlers are replaced on each bind, so a recycled row reports its current position.
        // The null check lets rows be tapped before any listener is set.
        convertView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, position);
        });
        convertView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(v, position);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
