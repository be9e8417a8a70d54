package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.dictionary.text.Language;
import app.dictionary.text.RecordEntry;

import info.thana.dictionarychinese.R;

import java.util.List;

/**
 * Rows of ChangeLangDialog: the flag of the language code (note), its name (label), and a radio
 * mark for the checked entry.
 */
public class FlagListAdapter extends ArrayAdapter<RecordEntry> {
    private final int layoutResource;

    public FlagListAdapter(Context context, int layoutResource, List<RecordEntry> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        RecordEntry item = getItem(position);
        ImageView flag = convertView.findViewById(R.id.flag);
        TextView title = convertView.findViewById(R.id.title);
        RadioButton check = convertView.findViewById(R.id.checkbox);
        // An unknown code ("all") finds no drawable: id 0 clears the image.
        flag.setImageResource(getContext().getResources().getIdentifier(
                Language.normalizeCode(item.note), "drawable", getContext().getPackageName()));
        title.setText(item.label);
        check.setChecked(item.checked != null && item.checked);
        return convertView;
    }
}
