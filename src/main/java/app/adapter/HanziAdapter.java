/*
 * Binds a grid of Chinese characters, each showing its SVG in a WebView with pinyin, a rank, a
 * mark indicator and a typing button. Each bind stores the row position as a view tag, and the
 * click handlers read that tag back and forward it to one HanziListener, so the host decides what
 * each tap does. Text sizes follow textSizeMode. Marking a character first raises the app-wide
 * reload flags and only then calls the listener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

public class HanziAdapter extends RecyclerView.Adapter<HanziAdapter.HanziViewHolder> {

    /**
     * Backing list read by position on each bind; the constructor keeps the caller's list, so
     * changes to it need a matching notify call.
     */
    private final List<CharacterInfo> items;
    /**
     * Optional; every handler checks it for null and ignores the tap when unset.
     */
    public HanziListener listener;

    /**
     * 0 is small, 2 is large and any other value medium; read on each bind, so a change shows once
     * rows are rebound.
     */
    public int textSizeMode;

    public Dialog dialog = null;

    public HanziAdapter(List<CharacterInfo> items, int textSizeMode) {
        this.items = items;
        this.textSizeMode = textSizeMode;
    }

    /**
     * Sets the vocabulary, compose, pinyin and radical reload flags before notifying, so they are
     * already raised when the listener runs.
     */
    private void handleMark(View v) {
        if (listener != null) {
            Integer position = (Integer) v.getTag();

            App.reloadVocabularyPage = true;
            App.reloadComposePage = true;
            App.reloadPinyinPage = true;
            App.reloadRadicalPage = true;

            listener.onMarkClick(position);

        }
    }

    private void handleTyping(View v) {
        if (listener != null) {
            Integer position = (Integer) v.getTag();
            listener.onTypingClick(position);
        }
    }

    private void handlePinyin(View v) {
        if (listener != null) {
            Integer position = (Integer) v.getTag();
            listener.onPinyinClick(position);
        }
    }

    private void handleRank(View v) {
        if (listener != null) {
            Integer position = (Integer) v.getTag();
            listener.onRankClick(position);
        }
    }

    /**
     * Reads the keyed tag rather than the plain one, because onBindViewHolder stores the
     * container's position under R.string.tag_key_1.
     */
    private void handleTagKey(View v) {
        if (listener != null) {
            Integer position = (Integer) v.getTag(R.string.tag_key_1);

            listener.onTagKeyClick(position);
        }
    }

    /**
     * Reload the SVG HTML on touch down and report a tap on touch up.
     */
    private boolean handleWebTouch(WebView web, String html, int position, View v, MotionEvent event) {
        // A touch down reloads the SVG HTML; returning false leaves the event unconsumed so the
        // WebView still handles it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onWebTap(position);
                }
                break;
        }

        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final HanziViewHolder holder, final int position) {

        // Positions go into tags so the shared method-reference listeners need no per-row capture;
        // they are rewritten on every bind because holders are recycled.
        holder.rankText.setTag(position);
        holder.pinyinText.setTag(position);
        holder.typingText.setTag(position);
        holder.markText.setTag(position);
        holder.container.setTag(R.string.tag_key_1, position);

        holder.markText.setOnClickListener(this::handleMark);
        holder.typingText.setOnClickListener(this::handleTyping);
        holder.pinyinText.setOnClickListener(this::handlePinyin);
        holder.rankText.setOnClickListener(this::handleRank);
        holder.container.setOnClickListener(this::handleTagKey);

        CharacterInfo currentCharacter = items.get(position);

        holder.typingText.setText("\u2328\ufe0f");

        // The mark view stays visible in both branches, so an unmarked cell keeps its space in the
        // layout and shows a blank instead of the marker.
        if (currentCharacter.marked == 1) {
            holder.markText.setVisibility(View.VISIBLE);
            holder.markText.setText("\u2022");
        }
        else {
            holder.markText.setVisibility(View.VISIBLE);
            holder.markText.setText(" ");
        }

        // Example: mode 2 gives rank 11sp and pinyin 14sp, while mode 1 falls to the default of
        // 10sp and 13sp.
        switch (textSizeMode) {
            case 0:
                holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                holder.pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 2:
                holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                holder.pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            default:
                holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                holder.pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                break;
        }

        // Display the pinyin for each character
        String pinyinDisplay = currentCharacter.pinyin;
        holder.pinyinText.setText(pinyinDisplay);

        // Display the rank for each character
        int rank = currentCharacter.rank;
        String rankMessage = App.ordinalSuffix(rank);

        // Show rank only if it is below 9999
        if (rank < 9999) {
            holder.rankText.setText(rankMessage);
            holder.rankText.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a character ranked 9999 or above leaves no empty rank
            // slot.
            holder.rankText.setVisibility(View.GONE);
        }

        // Prepare & load webview to display SVG
        WebView web = holder.webView;
        // Built per bind from the character and captured by the touch listener, so a touch reloads
        // the same HTML this row loaded.
        final String htmlStringUrl = App.buildStaticSvgHtml(currentCharacter);

        // Load the HTML and reload it on touch
        web.loadDataWithBaseURL(null, htmlStringUrl, "text/html", "utf-8", null);
        // The lambda captures position from this bind, so onWebTap reports the index the row was
        // bound with.
        web.setOnTouchListener((v, event) -> handleWebTouch(web, htmlStringUrl, position, v, event));

    }

    @Override
    public HanziViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hanzi_griditem,
                parent, false);
        return new HanziViewHolder(view);
    }

    /**
     * Each callback receives the row position read from the tapped view's tag.
     */
    public interface HanziListener {

        void onRankClick(int position);

        void onPinyinClick(int position);

        void onTypingClick(int position);

        void onWebTap(int position);

        void onMarkClick(int position);

        void onTagKeyClick(int position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HanziViewHolder extends RecyclerView.ViewHolder {

        public TextView rankText;
        public TextView pinyinText;
        public TextView markText;
        public TextView typingText;
        public WebView webView;
        public ViewGroup container;

        public HanziViewHolder(View itemView) {
            super(itemView);

            rankText = (TextView) itemView.findViewById(R.id.rank);
            pinyinText = (TextView) itemView.findViewById(R.id.pinyin);
            typingText = (TextView) itemView.findViewById(R.id.typing);
            markText = (TextView) itemView.findViewById(R.id.mark);

            webView = (WebView) itemView.findViewById(R.id.webview);
            // Hardware layer for the SVG WebView, set once per holder rather than on each bind.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            container = (ViewGroup) itemView.findViewById(R.id.container);
        }
    }

}
