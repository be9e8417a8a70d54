/*
 * Shows levelCount grid cells numbered 1 to levelCount. In mode 0 it marks progress against the
 * level read from PrefsStore.getMlv(): earlier levels get the correct icon, that level gets none,
 * later levels get the lock icon. Taps on the number and on the icon go to LevelListener through
 * separate handlers, each passing the 0-based position stored as the view's tag.
 */
package app.adapter;

import app.dictionary.text.PrefsStore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.R;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder>
{
    /**
     * Only mode 0 changes the icons during bind.
     */
    public int mode;
    public int currentLevel;
    public int levelCount;

    public LevelListener listener;
    Drawable lockIcon;
    Drawable correctIcon;

    public LevelAdapter(Context context, int mode, int levelCount, int currentLevel)
    {
        this.mode = mode;
        this.currentLevel = currentLevel;
        this.levelCount = levelCount;
        lockIcon = ContextCompat.getDrawable(context, R.drawable.lock);
        correctIcon = ContextCompat.getDrawable(context, R.drawable.correct);

    }

    /**
     * Both handlers skip the call when no listener is set. The tag holds the position, not the
     * level number, so level 1 arrives as 0.
     */
    private void handleLockedClick(View v)
    {
        if (listener != null)
        {
            Integer n = (Integer)v.getTag();
            listener.onLockedClicked(n);
        }
    }

     private void handleLevelClick(View v)
    {
        if (listener != null)
        {
            Integer n = (Integer)v.getTag();
            listener.onLevelClicked(n);
        }
    }

    @Override
    public void onBindViewHolder(LevelAdapter.LevelViewHolder holder, int position)
    {
        int level = position + 1;
        holder.title.setTag(position);
        holder.icon.setTag(position);

        // A tap on the icon reports onLockedClicked whether the cell shows the lock or the check.
        holder.title.setOnClickListener(this::handleLevelClick);
        holder.icon.setOnClickListener(this::handleLockedClick);

        holder.title.setText(String.valueOf(level));
        // Read on every bind, so a change to the stored level shows once the grid rebinds. Example
        // with mlv 3: levels 1 and 2 get the check, level 3 gets no icon, level 4 onward gets the
        // lock.
        int mlv = PrefsStore.getMlv();
        if (mode == 0)
        {
            if (level < mlv)
            {
                holder.icon.setImageDrawable(correctIcon);
                holder.icon.setVisibility(View.VISIBLE);
            }
            else if (level == mlv)
            {
                holder.icon.setVisibility(View.GONE);
            }
            else
            {
                holder.icon.setImageDrawable(lockIcon);
                holder.icon.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public LevelAdapter.LevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.level_griditem, viewGroup, false);
        return new LevelAdapter.LevelViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return levelCount;
    }

    public static class LevelViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView icon;

        public LevelViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
        }
    }

    public interface LevelListener
    {
        void onLockedClicked(int position);
        void onLevelClicked(int position);
    }
}
