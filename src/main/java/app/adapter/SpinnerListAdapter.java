/*
 * Backs a spinner or list with WordPair items supplied by the caller, showing each item's word
 * field. When a listener is set, tapping a row's title reports this adapter and that item through
 * OnSpinnerItemSelectedListener. Row views are recycled, with the TextView kept in a holder stored
 * as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dictionary.text.WordPair;

import info.thana.dictionarychinese.R;

import java.util.List;

public class SpinnerListAdapter extends BaseAdapter {

    public interface OnSpinnerItemSelectedListener {
        void onItemSelected(SpinnerListAdapter adapter, WordPair item);
    }

    public static class ItemViewHolder {
        TextView title;
    }

    /**
     * Checked on each getView, so rows bound before it is set get no click handler until they are
     * bound again.
     */
    public OnSpinnerItemSelectedListener listener;
    private final LayoutInflater inflater;
    private final List<WordPair> items;

    public SpinnerListAdapter(Context context, List<WordPair> array) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so getCount and getView read its current contents.
        items = array;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;

        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            holder.title = convertView.findViewById(R.id.title);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final WordPair item = items.get(position);
        holder.title.setText(item.word);

        // The lambda captures this position's item, so a recycled view reports the item it was
        // last bound to.
        if (listener != null)
            holder.title.setOnClickListener(v -> onItemClick(item, v));

        convertView.setTag(holder);
        return convertView;
    }

    private void onItemClick(final WordPair item, View v) {
        listener.onItemSelected(this, item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Each id is the position itself.
        return position;
    }

}
