/*
 * Lists AcademicEntry items, each expanded into the words DictionaryFacade.getSimilarWords returns
 * for it. For every similar word a bind adds a WebView with HTML from App.buildSvgHtml to the
 * character row. It also adds to the detail column a label row with headword forms and pinyin,
 * followed by a short translation. All views are rebuilt on each bind and the previous WebViews
 * are destroyed; label taps open a word in a new task, while pinyin taps ask the hosting
 * SimilarsActivity to translate, so the constructor's context must be that activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.dictionary.text.Language;
import app.dictionary.text.SelectionActionCallback;

import app.model.AcademicEntry;
import app.model.CharacterInfo;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.SimilarsActivity;

import java.util.List;

public class SimilarsAdapter extends RecyclerView.Adapter<SimilarsAdapter.SimilarsViewHolder> {

    public static class SimilarsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout charLayout;
        public LinearLayout detailLayout;
        public FrameLayout frameLayout;

        public SimilarsViewHolder(View v) {
            super(v);
            detailLayout = v.findViewById(R.id.linearLayout2);
            charLayout = v.findViewById(R.id.linearLayout);
            frameLayout = v.findViewById(R.id.frame_layout);
        }

    }

    SimilarsActivity activity;
    /**
     * Holds 1 until setDisplayOptions sets 18, 20 or 24. It drives every text size and the label
     * row margin.
     */
    int textSizeBase = 1;
    private final List<AcademicEntry> items;
    int displayMode = 0;
    /**
     * Scales the WebView size and the padding unit, both in pixels.
     */
    float scale = 1;
    private int textColor;

    public SimilarsAdapter(List<AcademicEntry> entries, Context context) {
        items = entries;
        // The cast happens here, so a context that is not a SimilarsActivity fails in the
        // constructor.
        activity = (SimilarsActivity) context;
    }

    /**
     * On ACTION_UP clears form data, cache and animation, then reloads the WebView. Returning
     * false lets the WebView handle the touch as well.
     */
    private static boolean reloadWebViewOnTouch(WebView w, View v, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_UP) {
            w.clearFormData();
            w.clearCache(true);
            w.clearAnimation();
            w.reload();
        }
        return false;
    }

    public void setDisplayOptions(int textSize, int displayMode, float scale) {
        this.scale = scale;
        this.displayMode = displayMode;

        if (textSize == 0) {
            textSizeBase = 18;
        } else if (textSize == 1) {
            textSizeBase = 20;
        } else {
            textSizeBase = 24;
        }

        // Color for the pinyin text, read only here.
        textColor = activity.getColor(R.color.sound);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(SimilarsViewHolder holder, int position) {
        final AcademicEntry entry = items.get(position);
        // The integer division comes first: textSizeBase 20 and scale 1.5 give (20 / 2) * 1.5 = 15
        // pixels, while base 1 gives 0.
        int pad = (int)((textSizeBase/2) * scale);
        List<String> values = DictionaryFacade.getSimilarWords(entry.word);

        // Only the first item gets top padding, so the gaps between items are not doubled.
        if (position == 0) {
            holder.frameLayout.setPadding(16,16,16,16);
        }
        else {
            holder.frameLayout.setPadding(16, 0, 16, 16);
        }

        int factor;
        // Children are removed one at a time so each WebView can be destroyed after it leaves the
        // layout, before new ones are built.
        while (holder.charLayout.getChildCount() > 0) {
            View child = holder.charLayout.getChildAt(0);
            holder.charLayout.removeViewAt(0);
            if (child instanceof WebView) {
                ((WebView) child).destroy();
            }
        }
        holder.detailLayout.removeAllViews();

        // More than three words get smaller WebViews: four words at scale 2 give 120 pixels
        // square, and three words give 168.
        if (values.size() > 3) {
            factor = 60;
        }
        else {
            factor = 84;
        }

        for (String value : values) {
            CharacterInfo info = DictionaryFacade.findCharacter(String.valueOf(value));
            String html = App.buildSvgHtml(info);

            // When the character is found, its hanzi replaces the raw word for the labels and
            // clicks below.
            if (info != null) {
                value = info.hanzi;
            }

            LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams((int)(factor * scale), (int)(factor * scale));
            wvParams.setMargins(8, 8, 8, 8);
            // A fresh WebView is built for each word on every bind. It is removed and destroyed
            // on the next bind.
            WebView charWebView = new WebView(activity);
            charWebView.setLayoutParams(wvParams);
            charWebView.setId(View.generateViewId());
            // Clear the cache and reload on touch
            charWebView.setOnTouchListener((v, me) -> reloadWebViewOnTouch(charWebView, v, me));
            charWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            holder.charLayout.addView(charWebView);
            LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Top margin in pixels equal to the label size, e.g. 25 for base 20.
            headLayoutParams.setMargins(0,textSizeBase+5,0,0);
            LinearLayout detail1 = new LinearLayout(activity);
            detail1.setOrientation(LinearLayout.HORIZONTAL);
            detail1.setGravity(Gravity.CENTER_HORIZONTAL);
            detail1.setLayoutParams(headLayoutParams);
            holder.detailLayout.addView(detail1);

            WordEntry homophone = DictionaryFacade.findCharacterDetails(value);
            // With no entry, or when the headword equals its traditional form, a single label is
            // shown. Otherwise both forms are shown separately, each opening its word.
            if ((homophone == null) || homophone.headword.equals(homophone.traditional)) {
                TextView headwordTextView = new TextView(activity);
                headwordTextView.setTextColor(Color.BLACK);
                headwordTextView.setText(value);
                headwordTextView.setTextSize(textSizeBase+5);
                String word = value;
                headwordTextView.setOnClickListener(v -> onSimilarClick(word, v));
                detail1.addView(headwordTextView);
            }
            else {
                TextView headwordTextView = new TextView(activity);
                headwordTextView.setTextColor(Color.BLACK);
                headwordTextView.setText(homophone.headword);
                headwordTextView.setTextSize(textSizeBase+5);
                // The headword label opens the headword and the second label opens the traditional
                // form.
                headwordTextView.setOnClickListener(v -> onHeadwordClick(homophone.headword, v));
                detail1.addView(headwordTextView);

                TextView pronounceTextView = new TextView(activity);
                pronounceTextView.setTextColor(Color.BLACK);
                pronounceTextView.setText(homophone.traditional);
                pronounceTextView.setTextSize(textSizeBase+5);
                pronounceTextView.setPadding(pad, 0,0,0);
                pronounceTextView.setOnClickListener(v -> onPinyinClick(homophone.traditional, v));
                detail1.addView(pronounceTextView);
            }

            // Pinyin and translation need the CharacterInfo, so a word that is not found gets only
            // its label row.
            if (info != null) {
                String pinyin = info.pinyin;

                if (pinyin != null) {
                    TextView pronounceTextView = new TextView(activity);
                    pronounceTextView.setPadding(pad,pad,pad,pad);
                    // Sizes in sp relative to the base: labels +5, pinyin +8, translation -4, e.g.
                    // 25, 28 and 16 for base 20.
                    pronounceTextView.setTextSize(textSizeBase + 8);
                    pronounceTextView.setTextColor(textColor);
                    String word = value;
                    pronounceTextView.setOnClickListener(v -> onDefinitionClick(word, v));
                    pronounceTextView.setText(pinyin);
                    detail1.addView(pronounceTextView);
                }

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                TextView headwordTextView = new TextView(activity);
                headwordTextView.setLayoutParams(linearParams);
                headwordTextView.setTextColor(Color.DKGRAY);
                headwordTextView.setText(info.getShortTranslation());
                headwordTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                headwordTextView.setTextSize(textSizeBase - 4);
                headwordTextView.setPadding(0, 0, 0, 3);
                headwordTextView.setPadding(0, 0, 0, 3);
                headwordTextView.setTextIsSelectable(true);

                if (activity != null) {
                    headwordTextView.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, headwordTextView));
                }

                // Added to the detail column after the label row, so each word's translation sits
                // below its labels.
                holder.detailLayout.addView(headwordTextView);
            }
        }
    }

    @Override
    public SimilarsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_listitem, parent, false);
        return new SimilarsViewHolder(v);
    }

    private void onHeadwordClick(String word, View v) {
        App.openWordNewTask(activity, word);
    }

    private void onPinyinClick(String word, View v) {
        App.openWordNewTask(activity, word);
    }

    private void onSimilarClick(String word, View v) {
        App.openWordNewTask(activity, word);
    }

    /**
     * Translates the resolved word, using the language code detected from its text.
     */
    private void onDefinitionClick(String value, View v) {
        activity.translateTo(value, Language.detect(value, null).code);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
