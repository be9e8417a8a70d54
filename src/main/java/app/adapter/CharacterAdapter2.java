/*
 * Binds a list of character strings to RecyclerView rows. Each bind looks the string up through
 * DictionaryFacade.findCharacter, fills the rank, pinyin, variant and favorite-mark views from the
 * result, and loads HTML built by App.buildSvgHtml into a WebView. onCreateViewHolder reads
 * layoutMode and each holder's constructor copies the three colors, so setStyles must run before
 * rows are created to take full effect. Text size and padding are reapplied on every bind. Row
 * clicks, pinyin clicks and long clicks go out through CharacterListener as adapter positions,
 * which index the items list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.data.FavoriteStore;

import app.model.CharacterInfo;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;
import java.util.Set;

public class CharacterAdapter2 extends RecyclerView.Adapter<CharacterAdapter2.CharacterViewHolder>
{
    /**
     * Receives all row callbacks; setListener must be called before any click, because the holder
     * calls it without a null check.
     */
    CharacterListener listener;
    int textSizeMode = 1;
    int layoutMode = 0;
    int headwordColor;
    int lookupColor;
    int pinyinColor;
    int paddingSize;

    /** List of items */
    private final List<String> items;
    Context context;
    /**
     * Favorite words, read once at construction; a row gets the mark dot when its hanzi equals one
     * of them.
     */
    public Set<String> markedWords;

    public CharacterAdapter2(List<String> items, Context context)
    {
        this.items = items;
        this.context = context;
        this.markedWords = FavoriteStore.getFavorites();
    }

    /**
     * Reloads the same HTML when the finger lifts, so each tap redraws the WebView content.
     * Returning false leaves the event unconsumed, so the WebView still handles the touch itself.
     */
    private static boolean onWebTouch(WebView webView, String svgHtml, View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            webView.loadDataWithBaseURL(null, svgHtml, "text/html", "utf-8", null);
        return false;
    }
    public void setStyles(int textSizeMode, int layoutMode, int headwordColor, int lookupColor, int pinyinColor, int paddingSize)
    {
        this.layoutMode = layoutMode;
        this.textSizeMode = textSizeMode;
        this.headwordColor = headwordColor;
        this.lookupColor = lookupColor;
        this.pinyinColor = pinyinColor;
        this.paddingSize = paddingSize;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(CharacterViewHolder holder, int position)
    {
        // The string in items is only the lookup key; each bind fetches the character again from
        // the dictionary.
        CharacterInfo item = DictionaryFacade.findCharacter(items.get(position));
        String itemVariant = item.getVariant();
        TextView tv;

        tv = holder.headwordView;
        tv.setPadding(paddingSize, 0, paddingSize, 0);
            
        int code = item.rank;

        // Linear scan of the favorites; the break stops the search at the first match.
        for (String fav : this.markedWords)
        {
            if (item.hanzi.equals(fav))
            {
                item.marked = 1;
                break;
            }
        }
        // A rank of 9999 or more hides the view. GONE must be set here because a recycled row may
        // still show the rank of an earlier item.
        if (code < 9999)
        {
            holder.headwordView.setText( App.ordinalSuffix(code));
            holder.headwordView.setVisibility(View.VISIBLE);

        } else
        {
            holder.headwordView.setVisibility(View.GONE);
        }

        // Each optional view is set in both branches because holders are recycled, and a row that
        // showed pinyin, a mark or a variant for an earlier item would otherwise keep it.
        if (item.pinyin != null)
        {
            holder.pinyinView.setText(item.pinyin);
            holder.pinyinView.setVisibility(TextView.VISIBLE);
        }
        else
            holder.pinyinView.setVisibility(View.GONE);

        if (item.marked == 1)
        {
            holder.markView.setVisibility(View.VISIBLE);
            holder.markView.setText("•");
        }
        else
        {
            holder.markView.setVisibility(View.GONE);
            holder.markView.setText("");

        }

        // An empty variant string is treated like null and hides the lookup view.
        if (itemVariant != null && itemVariant.length() > 0)
        {
            holder.lookupView.setText(itemVariant);
            holder.lookupView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.lookupView.setVisibility(View.GONE);
        }

        // The default label sits between the cases, but Java still matches case 2 exactly.
        // Pinyin/headword/lookup sizes are therefore 15/15/13 sp for mode 0, 19/19/15 sp for mode
        // 2, and 17/17/14 sp for any other value, including the initial 1.
        switch (this.textSizeMode)
        {
            case 0:
                holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                break;
            default:
                holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 2:
                holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                break;
        }
        String svgHtml = App.buildSvgHtml(item);

        final WebView webView = holder.webView;
        webView.loadDataWithBaseURL(null, svgHtml, "text/html", "utf-8", null);
        // The listener is replaced on every bind so that its captured svgHtml belongs to the item
        // now shown; otherwise a recycled holder would reload the previous item's HTML.
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return CharacterAdapter2.onWebTouch(webView, svgHtml, view, motionEvent);
            }
        });

    }

    @Override
    public CharacterAdapter2.CharacterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // layoutMode 1 inflates zi_listitem2 and any other value inflates zi_listitem; holders
        // that already exist keep their layout.
        int rid = layoutMode == 1 ? R.layout.zi_listitem2 : R.layout.zi_listitem;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rid, viewGroup, false);
        return new CharacterAdapter2.CharacterViewHolder(view);
    }

    public void setListener(CharacterListener listener) {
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
    public class CharacterViewHolder extends RecyclerView.ViewHolder
    {
        public TextView headwordView;
        public TextView pinyinView;
        public TextView lookupView;
        public TextView markView;
        public WebView webView;

        /**
         * As a non-static inner class the holder reads the adapter's colors and listener. Colors
         * are copied once here, so a later setStyles call recolors only holders created after it.
         */
        public CharacterViewHolder(View view)
        {
            super(view);
            headwordView = view.findViewById(R.id.textview);
            pinyinView = view.findViewById(R.id.pinyinTextView);
            lookupView = view.findViewById(R.id.lookupTextView);
            markView = view.findViewById(R.id.markTextView);
            webView = view.findViewById(R.id.webview);
            
            headwordView.setTextColor(headwordColor);
            lookupView.setTextColor(lookupColor);
            pinyinView.setTextColor(pinyinColor);
            pinyinView.setOnClickListener(this::onPinyinClick);
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);

        }

        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
         * removed, and the listener receives that value unchecked.
         */
        private void onPinyinClick(View v) {
            listener.onPinyinClicked(getAdapterPosition());
        }

        private void onItemClick(View v) {
            listener.onItemClicked(getAdapterPosition());
        }

        private boolean onItemLongClick(View v)
        {
            listener.onItemLongClicked(getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public interface CharacterListener
    {
        void onItemClicked(int position);
        void onPinyinClicked(int position);
        void onItemLongClicked(int position);
    }
}
