/*
 * Shows SelectableItem titles in an ArrayAdapter and paints a row gray when its item is selected,
 * transparent otherwise. Rows are reused through an ItemHolder stored in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package app.adapter;

import app.dictionary.text.SelectableItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.thana.dictionarychinese.R;

import java.util.List;

public class ColoredArrayAdapter extends ArrayAdapter<SelectableItem>
{
    private final Context context;
    private final int layoutResource;
    private final List<SelectableItem> items;
    int backgroundColor;

    public static class ItemHolder {
        public TextView titleView;
    }

    public ColoredArrayAdapter(Context context, int layoutResource, List<SelectableItem> items)
    {
        super(context, layoutResource, items);

        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
        backgroundColor = Color.parseColor("#AAAAAA");
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ColoredArrayAdapter.ItemHolder holder;

        // A null convertView means there is no row to recycle: inflate one and cache its title
        // view in the tag. A recycled row already carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, null);
            holder = new ColoredArrayAdapter.ItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ColoredArrayAdapter.ItemHolder) convertView.getTag();
        }

        SelectableItem item = items.get(position);
        holder.titleView.setText(item.title);

        // Both branches set the background because a recycled row keeps the color of the item it
        // showed before.
        if (item.selected)
        {
            convertView.setBackground(new ColorDrawable(backgroundColor));
        }
        else
        {
            convertView.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }

        return convertView;
    }
}
