/*
 * Inflates menu_listitem rows and binds each Entry's word to the title and its count, as a
 * resource id, to the icon. Each holder registers one click listener when it is created. That
 * listener reads the adapter's listener field at tap time, so a listener set after the rows exist
 * still receives taps.
 */
package app.adapter;

import app.dictionary.text.Entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.R;

import java.util.List;

/**
 * Rows of the navigation drawer. Each row shows Entry.word beside the icon whose drawable id is
 * held in Entry.count. A tap reports the row view and its index in the list.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder>
{
    /**
     * Read by MenuViewHolder on every tap; while it is null, taps are ignored.
     */
    MenuAdapter.MenuListener listener;

    private final List<Entry> items;

    public MenuAdapter(List<Entry> items)
    {
        this.items = items;
    }

    public void setListener(MenuListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, int position)
    {
        Entry item = items.get(position);
        holder.title.setText(item.word);
        // count is passed straight to setImageResource, so it must hold a drawable id, not a
        // number of items.
        holder.icon.setImageResource(item.count);
    }

    @Override
    public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_listitem, viewGroup, false);
        return new MenuAdapter.MenuViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Not static, so onItemClick can reach the enclosing adapter's listener field.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView icon;

        public MenuViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v)
        {
            if (listener != null)
            {
                // getAdapterPosition gives the row's current index. It can be
                // RecyclerView.NO_POSITION (-1) while the item is being removed or awaits layout,
                // and that value is passed on unchanged.
                listener.onNavigationItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface MenuListener
    {
        void onNavigationItemClick(View v, int index);
    }
}
