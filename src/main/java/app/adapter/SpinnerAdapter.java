/*
 * Backs a spinner with a list built from a string array, wrapping each string in a WordPair and
 * showing its word field. getView reuses recycled row views, keeping each row's TextView in a
 * holder stored as the view's tag.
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

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<WordPair> items;

    public static class SpinnerViewHolder {
        TextView title;
    }

    /**
     * The array is copied into a new list once, so later changes to the array do not reach the
     * adapter.
     */
    public SpinnerAdapter(Context context, String[] array) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>(array.length);

        for (String item: array) {
            items.add(new WordPair(item));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SpinnerViewHolder holder;

        if (convertView == null) {
            holder = new SpinnerViewHolder();
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            holder.title = convertView.findViewById(R.id.title);
        } else {
            // A recycled view was tagged with its holder on an earlier getView, so findViewById is
            // not repeated.
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        final WordPair item = items.get(position);
        holder.title.setText(item.word);
        convertView.setTag(holder);

        return convertView;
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
