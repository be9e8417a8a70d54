/*
 * Lists AcademicEntry items as tappable titles, optionally with a pinyin line beneath, and paints
 * the selected row's title red. A tap or long tap moves selectedIndex, asks the RecyclerView to
 * rebind the old and the new row so their colors update, then passes the view and position to the
 * OnComponentClickListener. The text size is fixed when each holder is created, while showDesc and
 * the selection are applied on every bind.
 */
package app.adapter;

import app.dictionary.text.PinyinConverter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AcademicEntry;

import info.thana.dictionarychinese.R;

import java.util.List;

public class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.ComponentViewHolder> {

    public interface OnComponentClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    public class ComponentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;

        public ComponentViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.textview);
            descView = v.findViewById(R.id.desc);
            titleView.setTextColor(Color.BLACK);
            v.setOnClickListener(v2 -> onItemClick(v2));
            v.setOnLongClickListener(v2 -> onItemLongClick(v2));

            // textSizeMode is read only here, so setDisplayStyle affects only holders inflated
            // after it runs: 0 gives 14sp, 2 gives 15sp and any other value 16sp.
            if (textSizeMode == 0)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            else if (textSizeMode == 2)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }

        /**
         * Rebinding the old selectedIndex turns that row back to black; rebinding the new position
         * then paints it red in onBindViewHolder.
         */
        private void onItemClick(View v2) {
            int position = getAdapterPosition();
            notifyItemChanged(selectedIndex);
            selectedIndex = position;
            notifyItemChanged(position);
            listener.onItemClick(v2, position);
        }

        private boolean onItemLongClick(View v) {
            int position = getAdapterPosition();
            notifyItemChanged(selectedIndex);
            selectedIndex = position;
            notifyItemChanged(position);
            listener.onItemLongClick(v, position);
            // Consumes the long press, so no click is delivered after it.
            return true;
        }

    }

    OnComponentClickListener listener;
    private final List<AcademicEntry> items;
    /**
     * When true, each bind decodes the entry's pinyin with PinyinConverter into the description
     * line and shifts the title up.
     */
    public boolean showDesc;
    FrameLayout.LayoutParams descParams;
    FrameLayout.LayoutParams normalParams;
    /**
     * -1 means no row is selected, since no position equals it in onBindViewHolder.
     */
    public int selectedIndex = -1;
    public int textStyleMode = 0;
    int textSizeMode = 1;
    public int spacing;
    Context context;

    public ComponentAdapter(Context cn, List<AcademicEntry> entries) {
        items = entries;
        context = cn;
        normalParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The -14 pixel top margin pulls the title up toward the description line when both are
        // shown.
        descParams.setMargins(0,-14,0,0);
        normalParams.gravity = Gravity.CENTER;
        descParams.gravity = Gravity.CENTER;
    }

    /**
     * Call before holders are created, because the text size is applied only in the holder
     * constructor.
     */
    public void setDisplayStyle(int textSize, int textStyle) {
        textStyleMode = textStyle;
        textSizeMode = textSize;
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder holder, int position) {
        final AcademicEntry entry = items.get(position);
        String title = entry.text;
        holder.titleView.setText(title);

        if (showDesc) {
            PinyinConverter dec = new PinyinConverter(entry.pinyin);
            String sound = dec.toString();
            holder.descView.setText(sound);
            holder.descView.setVisibility(View.VISIBLE);
            // Every title shares one of these two LayoutParams objects, switching between centered
            // plain placement and centered placement with the negative margin.
            holder.titleView.setLayoutParams(descParams);
        }
        else {
            holder.descView.setVisibility(View.GONE);
            holder.titleView.setLayoutParams(normalParams);
        }

        if (position == selectedIndex) {
            holder.titleView.setTextColor(Color.RED);
        }
        else {
            holder.titleView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_listitem, parent, false);
        return new ComponentViewHolder(v);
    }

    public void setListener(OnComponentClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
