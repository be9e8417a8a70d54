/*
 * Shows CharacterInfo items in a RecyclerView, each row with a WebView of HTML, a label built from
 * the item's rank, pinyin, a mark bullet and a short translation. Values passed to setStyle are
 * used in three places: the layout choice in onCreateViewHolder, the colors and padding fixed in
 * each CharacterViewHolder constructor, and the text sizes applied on every bind. Taps, long taps
 * and pinyin taps are passed to the one OnCharacterActionListener as adapter positions, so
 * setListener must be called before the user can touch a row.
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

import app.model.CharacterInfo;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class CharacterAdapter extends RecyclerView.Adapter<CharacterAdapter.CharacterViewHolder> {

    /**
     * Every callback receives the holder's getAdapterPosition, an index into the list given to the
     * constructor.
     */
    public interface OnCharacterActionListener {
        void onItemClick(int position);

        void onPinyinClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Colors and horizontal padding are read from the adapter only here, so a later setStyle
     * reaches only holders created after it.
     */
    public class CharacterViewHolder extends RecyclerView.ViewHolder {

        public TextView lookupView;
        public TextView headwordView;
        public TextView markView;
        public TextView pinyinView;
        public WebView webView;

        public CharacterViewHolder(View itemView) {
            super(itemView);
            headwordView = itemView.findViewById(R.id.textview);
            pinyinView = itemView.findViewById(R.id.pinyinTextView);
            lookupView = itemView.findViewById(R.id.lookupTextView);
            markView = itemView.findViewById(R.id.markTextView);
            webView = itemView.findViewById(R.id.webview);

            headwordView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            headwordView.setTextColor(headwordColor);
            lookupView.setTextColor(lookupColor);
            pinyinView.setTextColor(pinyinColor);

            // The pinyin view has its own click handler, so a pinyin tap reports onPinyinClick
            // instead of onItemClick.
            pinyinView.setOnClickListener(v -> onPinyinClick(v));
            itemView.setOnClickListener(v -> onEntryClick(v));
            itemView.setOnLongClickListener(v -> onEntryLongClick(v));
        }

        private void onEntryClick(View v) {
            int position = getAdapterPosition();
            listener.onItemClick(position);
        }

        private boolean onEntryLongClick(View v) {
            int position = getAdapterPosition();
            listener.onItemLongClick(position);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }



        private void onPinyinClick(View v) {
            listener.onPinyinClick(getAdapterPosition());
        }

    }

    /**
     * Read on each bind: 0 gives the small sizes, 2 the large ones, and any other value the medium
     * ones.
     */
    int textSizeMode = 1;
    /**
     * Read in onCreateViewHolder: 1 selects zi_listitem2, and any other value selects zi_listitem.
     */
    int layoutStyle = 0;
    int headwordColor;
    int lookupColor;
    int pinyinColor;
    int paddingHorizontal;
    OnCharacterActionListener listener;
    private final List<CharacterInfo> items;
    Context context;

    /**
     * The list is kept by reference, so getItemCount and binding read the caller's current
     * contents.
     */
    public CharacterAdapter(List<CharacterInfo> entries, Context cont) {
        items = entries;
        context = cont;
    }

    /**
     * On ACTION_UP the WebView reloads the same HTML string. Returning false leaves the event
     * unconsumed, so the WebView still handles the touch.
     */
    private static boolean reloadHtmlOnTouch(WebView w, String html, View v, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_UP) {
            w.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        return false;
    }

    /**
     * Call before the RecyclerView first creates holders, because layoutStyle, the colors and the
     * padding are read only at holder creation, while textSize is read on every bind.
     */
    public void setStyle(int textSize, int layoutStyle, int headwordColor, int lookupColor, int pinyinColor, int paddingHorizontal) {
        this.layoutStyle = layoutStyle;
        this.textSizeMode = textSize;
        this.headwordColor = headwordColor;
        this.lookupColor = lookupColor;
        this.pinyinColor = pinyinColor;
        this.paddingHorizontal = paddingHorizontal;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(CharacterViewHolder holder, int position) {
        final CharacterInfo item = items.get(position);
        String html = App.buildSvgHtml(item);
        String primaryTerm = item.getShortTranslation();
        int ordinal = item.rank;

        // Ranks below 9999 are shown through App.ordinalSuffix and 9999 or more hide the label,
        // e.g. rank 12 is shown and rank 9999 is not.
        if (ordinal < 9999) {
            holder.headwordView.setText(App.ordinalSuffix(ordinal));
            holder.headwordView.setVisibility(View.VISIBLE);
        } else {
            holder.headwordView.setVisibility(View.GONE);
        }

        String pinyin = item.pinyin;

        if (pinyin != null) {
            holder.pinyinView.setText(pinyin);
            holder.pinyinView.setVisibility(View.VISIBLE);
        }
        else {
            holder.pinyinView.setVisibility(View.GONE);
        }

        // Only the value 1 shows the bullet; otherwise the text is also cleared, so a recycled row
        // keeps no bullet.
        if (item.marked == 1) {
            holder.markView.setVisibility(View.VISIBLE);
            holder.markView.setText("\u2022");
        } else {
            holder.markView.setVisibility(View.GONE);
            holder.markView.setText("");
        }

        if (primaryTerm != null && !primaryTerm.isEmpty()) {
            holder.lookupView.setText(primaryTerm);
            holder.lookupView.setVisibility(View.VISIBLE);
        } else {
            holder.lookupView.setVisibility(View.GONE);
        }

        // Sizes in sp for pinyin, headword and lookup: mode 0 gives 15, 15 and 13, mode 2 gives
        // 19, 19 and 15, and any other mode gives 17, 17 and 14.
        if (textSizeMode == 0) {
            holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
        else if (textSizeMode == 2) {
            holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
            holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
            holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        else {
            holder.pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            holder.headwordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            holder.lookupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }

        WebView webView = holder.webView;
        // The touch listener below captures this bind's html, replacing any listener left from an
        // earlier bind of this recycled holder.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Reload the HTML on touch
        webView.setOnTouchListener((v, me) -> reloadHtmlOnTouch(webView, html, v, me));
    }

    @Override
    public CharacterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId;

        if (layoutStyle == 1) {
            resId = R.layout.zi_listitem2;
        } else {
            resId = R.layout.zi_listitem;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new CharacterViewHolder(v);
    }

    public void setListener(OnCharacterActionListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
