/*
 * Lists AcademicEntry texts with one selected row, drawn in red while the others are black. A
 * click or long click moves the selection: it refreshes the old and new rows, then reports the
 * position to ComponentListener. Each holder reads textSizeMode once, in its constructor, so
 * setStyle must come before holders are created to apply to every row.
 */
package app.adapter;

import app.model.AcademicEntry;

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

public class ComponentAdapter2 extends RecyclerView.Adapter<ComponentAdapter2.ComponentViewHolder>
{
    ComponentListener listener;
    int textSizeMode = 1;

    /**
     * Index of the highlighted row; -1 means no row is selected yet.
     */
    public int selectedPosition = -1;
    public int colorMode = 0;

    /** List of items */
    private final List<AcademicEntry> items;
    Context context;

    public ComponentAdapter2(Context context, List<AcademicEntry> items)
    {
        this.items = items;
        this.context = context;
    }

    public void setStyle(int textSizeMode, int colorMode)
    {
        this.colorMode = colorMode;
        this.textSizeMode = textSizeMode;
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder holder, int position)
    {
        AcademicEntry ca = items.get(position);
        holder.titleView.setText(ca.text);
        // The color is set on every bind because holders are recycled, and a holder that showed
        // the selected row would otherwise stay red.
        if (position == selectedPosition)
        {
            holder.titleView.setTextColor(Color.RED);

        }
        else
            holder.titleView.setTextColor(Color.BLACK);

    }

    @Override
    public ComponentAdapter2.ComponentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_listitem, viewGroup, false);
        return new ComponentAdapter2.ComponentViewHolder(view);
    }

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Handles hit on specific item
     */
    public class ComponentViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView descView;

        public ComponentViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.textview);
            descView = view.findViewById(R.id.desc);
            titleView.setTextColor(Color.BLACK);
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);

            // Mode 0 gives 14 sp, mode 2 gives 15 sp, any other value 16 sp.
            switch (textSizeMode)
            {
                case 0: titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); break;
                case 2: titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); break;
                default: titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); break;

            }
        }

        /**
         * The old row is notified before selectedPosition changes, so it rebinds in black; the new
         * row is then notified and rebinds in red. Clicking the row that is already selected
         * notifies the same position twice. setListener must have been called first.
         */
        private void onItemClick(View v) {
            int newSelectedPosition = getAdapterPosition();
            ComponentAdapter2.this.notifyItemChanged(selectedPosition);
            selectedPosition = newSelectedPosition;
            ComponentAdapter2.this.notifyItemChanged(selectedPosition);
            listener.onItemClicked(v, getAdapterPosition());
        }

        private boolean onItemLongClick(View v)
        {
            int newSelectedPosition = getAdapterPosition();
            ComponentAdapter2.this.notifyItemChanged(selectedPosition);
            selectedPosition = newSelectedPosition;
            ComponentAdapter2.this.notifyItemChanged(selectedPosition);
            // The long click moves the selection the same way and returns true, so no click
            // follows it.
            listener.onItemLongClicked(v, getAdapterPosition());
            return true;
        }
    }

    public interface ComponentListener
    {
        void onItemLongClicked(View view, int position);
        void onItemClicked(View view, int position);
    }
}
