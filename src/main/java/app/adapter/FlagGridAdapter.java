/*
 * Fills each grid cell with a flag image, a label and a background for one TextEntry. A cell is
 * inflated from layoutResource only when no recycled view is passed in. The flag drawable is
 * looked up by name from the entry's tag after Language.normalizeCode.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dictionary.text.Language;
import app.dictionary.text.TextEntry;

import info.thana.dictionarychinese.R;

import java.util.List;

/**
 * Cells of ChangeLangsDialog: the flag of the language code (tag) and its name (label). A picked
 * entry is highlighted; a stored one (done) is shown in bold.
 */
public class FlagGridAdapter extends ArrayAdapter<TextEntry> {
    private final int layoutResource;

    public FlagGridAdapter(Activity activity, int layoutResource, List<TextEntry> items) {
        super(activity, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        TextEntry item = getItem(position);
        ImageView flag = convertView.findViewById(R.id.flag);
        TextView title = convertView.findViewById(R.id.title);
        // getIdentifier returns 0 when the package has no drawable of that name, and the view then
        // shows no image.
        flag.setImageResource(getContext().getResources().getIdentifier(
                Language.normalizeCode(item.tag), "drawable", getContext().getPackageName()));
        title.setText(item.label);
        title.setTypeface(null, item.done ? Typeface.BOLD : Typeface.NORMAL);
        // Both the selected and the transparent colour are set explicitly, because a recycled cell
        // may still carry another entry's highlight.
        convertView.setBackgroundColor(item.selected
                ? ContextCompat.getColor(getContext(), R.color.flag_selected)
                : ContextCompat.getColor(getContext(), android.R.color.transparent));
        return convertView;
    }
}
