/*
 * Binds a list of radicals where each row is either an SVG drawing in a WebView or a plain
 * stroke-count label, chosen by the radical's type. Clicks, long clicks and WebView touches all go
 * to one RadicalClickListener, which must be set through setOnRadicalClickListener before the user
 * can tap, since no handler checks it for null. Text size follows textSizeMode, set with
 * setDisplayOptions.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Radical;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class RadicalAdapter extends RecyclerView.Adapter<RadicalAdapter.RadicalViewHolder> {

    /**
     * 0 gives a 12sp stroke label, 2 gives 13sp and any other value 14sp, so the initial 1 means
     * 14sp.
     */
    int textSizeMode = 1;
    public int displayMode = 0;
    public int highlightMode;
    private final List<Radical> items;
    RadicalClickListener listener;
    Context context;

    public RadicalAdapter(Context ctx, List<Radical> items) {
        this.items = items;
        context = ctx;
    }

    /**
     * Only stores the values; rows pick them up when they are next bound.
     */
    public void setDisplayOptions(int textSizeMode, int displayMode) {
        this.displayMode = displayMode;
        this.textSizeMode = textSizeMode;
    }

    /**
     * Reload the SVG HTML on touch down and report a click on touch up.
     */
    private boolean onWebTouch(WebView web, String html, int position, View v, MotionEvent event) {
        // Down reloads the SVG; up reports a click with the WebView itself as the view. Returning
        // false lets the WebView keep handling the touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                break;
            case MotionEvent.ACTION_UP:
                listener.onItemClick(web, position);
                break;
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final RadicalViewHolder holder, final int position) {

        Radical currentRadical = items.get(position);
        int strokes = currentRadical.strokeCount;

        // Type 0 rows show the drawing; any other type shows only the stroke count. Both branches
        // set all three visibilities, because a recycled holder may still carry the other layout.
        if (currentRadical.type == 0) {

            // Load the radical's SVG HTML into the WebView
            final String htmlStringUrl = App.buildSvgHtml(currentRadical);

            WebView web = holder.detailWeb;
            web.loadDataWithBaseURL(null, htmlStringUrl, "text/html", "utf-8", null);

            // Position is captured at bind time, unlike the row click, which reads the adapter
            // position when tapped.
            web.setOnTouchListener((v, event) -> onWebTouch(web, htmlStringUrl, position, v, event));

            // Hide the regular text box
            holder.strokeText.setVisibility(View.GONE);

            // Show the webview
            holder.detailWeb.setVisibility(View.VISIBLE);
            holder.webContainer.setVisibility(View.VISIBLE);


        } else {

            switch (textSizeMode) {
                case 0:
                    holder.strokeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    break;
                case 2:
                    holder.strokeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    break;
                default:
                    holder.strokeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    break;
            }

            // Display the # strokes for each radical
            String strokeCount;
            // Example: 1 gives "1 stroke", while 0 or 3 give "0 strokes" and "3 strokes".
            if (strokes == 1) strokeCount = (strokes + " stroke");
            else strokeCount = (strokes + " strokes");

            holder.strokeText.setText(strokeCount);

            // Show stroke count in regular text box...
            holder.strokeText.setVisibility(View.VISIBLE);
            // and hide the webview
            holder.detailWeb.setVisibility(View.GONE);
            holder.webContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public RadicalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radical_listitem, parent, false);
        RadicalViewHolder rVH = new RadicalViewHolder(view);
        return rVH;
    }

    public interface RadicalClickListener {

        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);

    }

    public void setOnRadicalClickListener(final RadicalClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner rather than static so its click handlers can reach the adapter's listener.
     */
    public class RadicalViewHolder extends RecyclerView.ViewHolder{

        public TextView strokeText;
        public WebView detailWeb;
        public View webContainer;

        public RadicalViewHolder(View itemView) {
            super(itemView);
            strokeText = (TextView) itemView.findViewById(R.id.textview);

            detailWeb = (WebView)itemView.findViewById(R.id.webview);
            webContainer = (View)itemView.findViewById(R.id.webviewContainer);

            // Set once per holder; no bind changes this color.
            strokeText.setTextColor(Color.BLACK);

            itemView.setOnClickListener(this::handleClick);
            itemView.setOnLongClickListener(this::handleLongClick);
        }

        /**
         * Uses getAdapterPosition at tap time, so the reported index reflects changes made since
         * the bind.
         */
        private void handleClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }

        /**
         * Returns true to consume the long press, so no plain click follows it.
         */
        private boolean handleLongClick(View v) {
            listener.onItemLongClick(v, getAdapterPosition());
            return true;
        }
    }

}
