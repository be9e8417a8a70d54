/*
 * Fills cells inflated from layoutId with a Category's title, its colour and its size. Both public
 * fields are read on every getView, so the grid has to be redrawn after they change before the
 * cells show the new values.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.Category;

import info.thana.dictionarychinese.R;

import java.util.List;

/**
 * Grid cells of the vocabulary topics: each shows the category title.
 */
public class VocabAdapter extends ArrayAdapter<Category> {

    private final int layoutId;
    /**
     * Text size level 0/1/2 (any other value is large).
     */
    public int fontLevel;
    /**
     * 1 gives light text for a black background.
     */
    public int nightMode;

    public VocabAdapter(Context context, int layoutId, List<Category> items, int fontLevel) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.fontLevel = fontLevel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Category category = getItem(position);
        TextView titleView = cell.findViewById(R.id.title);
        // A null item shows an empty title instead of failing.
        titleView.setText(category == null ? "" : category.title);
        // Night mode 1 uses the text2 colour resource; every other value uses text.
        titleView.setTextColor(ContextCompat.getColor(getContext(), nightMode == 1 ? R.color.text2 : R.color.text));
        // The unit is explicitly sp: 0 gives 14, 1 gives 16, and 2 or any other value gives 18.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontLevel == 0 ? 14 : fontLevel == 1 ? 16 : 18);
        return cell;
    }
}
