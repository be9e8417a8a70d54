/*
 * Builds one styled SpannableString per suggestion from a headword (optionally split around the
 * query and followed by a traditional form), then the converted pinyin, then a definition on a new
 * line. onBindViewHolder chooses these pieces from the item's tag string and rank. buildSpans
 * turns the headword tokens and the definition into color, size and style spans, and its offsets
 * assume that exact order of concatenation. setSettings must run before binding, because it loads
 * the colors and the match and display modes the spans use.
 */
package app.adapter;

import app.dictionary.text.TextSpan;
import app.dictionary.text.PinyinConverter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;

import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>
{
    SuggestionAdapter.SuggestionListener listener;
    public View selectedView = null;

    private final List<SuggestionItem> items;
    private final Context context;
    private String query;
    private int textColor;
    private int pinyinColor;
    private int toneColor;
    private int highlightColor;
    private int displayMode;
    private int matchMode;

    public SuggestionAdapter(List<SuggestionItem> items, Context context)
    {
        this.items = items;
        this.context = context;
        query = null;
    }

    /**
     * Returns spans in text order: one per non-empty headword token from offset 0, then spans over
     * the pinyin argument, placed pinyinOffset characters after the tokens. The caller passes the
     * newline-prefixed definition as that argument and the converted pinyin plus its separator as
     * the offset. The tokens must therefore concatenate to exactly the start of the displayed
     * text.
     */
    private List<TextSpan> buildSpans(String[] tokens, String pinyin, String part2, int pinyinOffset, boolean splitQuery, boolean chinese)
    {
        List<TextSpan> list = new ArrayList<>();
        TextSpan colorSpan;
        int pos = 0;

        // Each scale is headwordScale or baseScale times defaultScale. Example: matchMode 0,
        // Chinese, displayMode 2 gives 1.6 × 1.2 = 1.92 for the headword and 1.0 × 1.2 = 1.2 for
        // the definition. matchMode 1, not Chinese, displayMode 0 gives 1.2 × 0.9 = 1.08 and 0.9 ×
        // 0.9 = 0.81.
        float headwordScale = 1.2f;
        float baseScale = 0.9f;
        float defaultScale = 1.0f;
        switch (displayMode) {
            case 0: defaultScale = 0.9f; break;
            case 2: defaultScale = 1.2f; break;
            default:
        }

        if (matchMode == 0)
        {
            headwordScale = chinese ? 1.6f : 1.3f;
            baseScale = 1.0f;
        }
        else
        {
            if (chinese) {
                headwordScale = 1.35f;
            }
        }
        // Without a query every token gets the plain color and normal style. Empty tokens add no
        // span, but pos still advances by their zero length.
        if (part2 == null || part2.length() <= 0)
        {
            for (String token : tokens)
            {
                int len = token.length();
                int curPos = pos + len;
                if (len > 0)
                {
                    colorSpan = new TextSpan(pos, curPos);
                    colorSpan.scale = headwordScale * defaultScale;
                    colorSpan.color = textColor;
                    colorSpan.style = 0;
                    list.add(colorSpan);
                }
                pos = curPos;
            }
        }
        else
        {
            for (String token : tokens)
            {
                int len = token.length();
                int curPos = pos + len;
                if (len > 0)
                {
                    colorSpan = new TextSpan(pos, curPos);
                    // Only a token equal to part2, ignoring case, gets the highlight color. With a
                    // query, non-Chinese headwords are bold (style 1 is Typeface.BOLD) and Chinese
                    // ones stay normal.
                    if (token.equalsIgnoreCase(part2))
                    {
                        colorSpan.scale = headwordScale * defaultScale;
                        colorSpan.color = this.highlightColor;
                        colorSpan.style = chinese ? 0 : 1;
                        list.add(colorSpan);
                    }
                    else
                    {
                        colorSpan.scale = headwordScale * defaultScale;
                        colorSpan.color = this.textColor;
                        colorSpan.style = chinese ? 0 : 1;
                        list.add(colorSpan);
                    }
                }
                pos = curPos;
            }
        }
        if (pinyin != null) {
            int len2 = pinyin.length();
            int start = pos + pinyinOffset;
            int curPos = start;
            if (len2 > 0)
            {
                if (splitQuery)
                {
                    // the query is matched literally, not as a regular expression
                    String[] pinyinTokens = pinyin.toLowerCase().split(Pattern.quote(part2));
                    // String.split drops trailing empty strings, so one token means either no
                    // match (the second span is then empty) or a single match at the very end.
                    // Example: an 11-character definition made of a newline plus "good; fine",
                    // with part2 "fine", splits into one 7-character token. The first 7 characters
                    // take pinyinColor and the last 4 the highlight.
                    if (pinyinTokens.length == 1)
                    {
                        colorSpan = new TextSpan(curPos, curPos += pinyinTokens[0].length());
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = this.pinyinColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);
                        colorSpan = new TextSpan(curPos, start + len2);
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = highlightColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);

                    } else if (pinyinTokens.length >= 2)
                    {
                        colorSpan = new TextSpan(curPos, curPos += pinyinTokens[0].length());
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = this.pinyinColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);
                        colorSpan = new TextSpan(curPos, curPos += part2.length());
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = highlightColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);
                        colorSpan = new TextSpan(curPos, start + len2);
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = this.pinyinColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);

                    } else
                    {
                        // An empty token array comes only from lowercased text made entirely of
                        // repeats of part2; the whole text then takes pinyinColor.
                        colorSpan = new TextSpan(curPos, curPos + len2);
                        colorSpan.scale = baseScale * defaultScale;
                        colorSpan.color = this.pinyinColor;
                        colorSpan.style = 0;
                        list.add(colorSpan);
                    }
                } else
                {
                    colorSpan = new TextSpan(curPos, curPos + len2);
                    colorSpan.scale = baseScale * defaultScale;
                    colorSpan.color = this.pinyinColor;
                    colorSpan.style = 0;
                    list.add(colorSpan);
                }
            }
        }
        return list;
    }

    /**
     * Colors are read again from App on each call. highlightColor is refreshed only when query is
     * non-null.
     */
    public void setSettings(String query, int matchMode, int displayMode)
    {
        this.textColor = App.getGray6Color(context);
        this.pinyinColor = App.getGray3Color(context);
        this.toneColor = App.getSoundColor(context);
        this.displayMode = displayMode;
        this.matchMode = matchMode;
        this.query = query;
        if (query != null)
            highlightColor = App.getAccentColor2(context);
    }
    @Override
    public void onBindViewHolder(SuggestionAdapter.SuggestionViewHolder holder, int position)
    {
        SuggestionItem item = items.get(position);
        String text = item.label;
        String tag = item.text;

        // The item's text field is a kind tag: "zp" also counts as zh and, in addition, matches
        // the query against the entry's pinyin. Any tag other than zh, zp, z2 or z3 takes the
        // plain headword path.
        boolean isZp = tag.equals("zp");
        boolean isZh = tag.equals("zh") || isZp;
        boolean isZ2 = tag.equals("z2");
        boolean isZ3 = tag.equals("z3");
        WordEntry referenceEntry = null;
        
        // A positive rank selects a dictionary entry whose headword overwrites item.label, so
        // later reads of the item see the headword.
        if (item.rank > 0)
        {
            referenceEntry = DictionaryFacade.getEntryAt(item.rank);
            item.label = text = referenceEntry.headword;

        }

        // A leading '*' is removed for display; on the plain path it also selects
        // getHighlightedText for the definition.
        boolean starred = text.length() > 0 ? (text.charAt(0) == '*') : false;
        if (starred)
            text = text.substring(1);

        String pinyinText = "";
        String traditionalText = "";
        String query2 = this.query;
        String entryTranslation = "";
        String entryPinyin = "";
        boolean isTraditional = false;

        String[] spanTokens;
        String spanTokens2;
        int matchStart = 0;
        int matchEnd = 0;

        // Splits the headword around the query so buildSpans can highlight the matching token.
        // Example: text "say hello" with query "hello" gives matchStart 4 and matchEnd 9, which
        // equals the length, so the tokens are "say " and "hello". With matchStart 0, as in "hello
        // world", the split falls at the query length: "hello" and " world".
        if (!isZh && !isZ2) {

            if (query2 != null) {
                matchEnd = this.query.length();
                matchStart = text.indexOf(query2);
            }
            if (matchStart > 0) {
                matchEnd += matchStart;
                if (matchEnd == text.length()) {
                    spanTokens = new String[]{text.substring(0, matchStart), text.substring(matchStart, matchEnd)};
                } else {
                    spanTokens = new String[]{text.substring(0, matchStart), text.substring(matchStart, matchEnd), text.substring(matchEnd)};
                }
            } else if (text.length() <= matchEnd || matchEnd == 0) {
                spanTokens = new String[]{text};
            } else {
                spanTokens = new String[]{text.substring(0, matchEnd), text.substring(matchEnd)};
            }
            spanTokens2 = null;
        } else {
            // The traditional form is appended in 〔〕 only when it differs from the headword, and
            // isTraditional records this to choose the pinyin separator below.
            if (referenceEntry != null) {
                entryPinyin = referenceEntry.pinyin;
                entryTranslation = PinyinConverter.convertWords(referenceEntry.pinyin);
                if (!referenceEntry.headword.equals(referenceEntry.traditional)) {
                    isTraditional = true;
                    text += "〔" + referenceEntry.traditional + "〕";
                }
            }

            // For zp the query moves to spanTokens2 for the later pinyin highlight. query2 becomes
            // null, so buildSpans highlights no headword token.
            if (isZp)
            {
                spanTokens2 = query2;
                query2 = null;
                spanTokens = new String[]{text};

            } else {
                spanTokens2 = null;
                if (isZh) {
                    if (query2 != null) {
                        matchEnd = this.query.length();
                        matchStart = text.indexOf(query2);
                    }
                    if (matchStart > 0) {
                        matchEnd += matchStart;
                        if (matchEnd == text.length()) {

                            spanTokens = new String[]{text.substring(0, matchStart), text.substring(matchStart, matchEnd)};
                        } else {
                            spanTokens = new String[]{text.substring(0, matchStart), text.substring(matchStart, matchEnd), text.substring(matchEnd)};
                        }
                    } else if (text.length() <= matchEnd || matchEnd == 0) {
                        spanTokens = new String[]{text};
                    } else {
                        spanTokens = new String[]{text.substring(0, matchEnd), text.substring(matchEnd)};
                    }

                } else
                {
                    spanTokens = new String[]{text};

                }

            }

            // Either form adds the pinyin length plus one character, which is why pinyinLen is
            // incremented below. With a traditional form a trailing space follows the pinyin;
            // otherwise an ideographic space precedes it.
            pinyinText = entryTranslation;
            if (entryTranslation.length() > 0)
                if (isTraditional)
                    text += entryTranslation + " ";
                else
                    text += "　" + entryTranslation;

        }

        // The definition source depends on the tag. zp uses the entry's meaning, zh and z2 use the
        // translation formatted against the query. z3 and unstarred plain items use getDefinition
        // on the label; starred plain items use getHighlightedText on the display text.
        if (isZh)
        {
            if (isZp)
            {
                if (referenceEntry != null)
                    traditionalText = referenceEntry.meaning;
            }
            else {
                traditionalText = DictionaryFacade.getFormattedTranslation(item.rank, this.query);
            }
        }

        else if (isZ2)
        {
            traditionalText = DictionaryFacade.getFormattedTranslation(item.rank, this.query);
        }
        else if (isZ3)
            traditionalText = DictionaryFacade.getDefinition(item.label);

        else
        {
            if  (starred)
                traditionalText = DictionaryFacade.getHighlightedText(text, 3);
            else
                traditionalText = DictionaryFacade.getDefinition(item.label);
        }
        // An empty definition adds nothing. A non-empty one goes on its own line, and defLen
        // counts that newline so that pinyin offsets measured back from the end stay right.
        String defTrimmed = traditionalText.length() > 0 ? traditionalText : null;
        int defLen = defTrimmed != null ? defTrimmed.length() : 0;
        if (defTrimmed != null) {
            defTrimmed = "\n" + defTrimmed;
            defLen++;
        }
        if (defTrimmed != null)
            text += defTrimmed;
        int pinyinLen = pinyinText.length();
        if (pinyinLen > 0) {
            pinyinLen++;
        }
        // The definition goes in as buildSpans' pinyin argument and pinyinLen as its offset, so
        // definition spans start right after the pinyin and its separator. splitQuery is set for
        // z2 and z3 to highlight the query inside the definition.
        List<TextSpan> spans = buildSpans(spanTokens,defTrimmed , query2, pinyinLen, isZ2 || isZ3, isZh || isZ2 );
        SpannableString spannable = new SpannableString(text);
        for (TextSpan span: spans)
        {
            spannable.setSpan(new ForegroundColorSpan(span.color), span.start, span.end, 0);
            spannable.setSpan(new RelativeSizeSpan(span.scale), span.start, span.end, 0);
            spannable.setSpan(new StyleSpan(span.style), span.start, span.end, 0);
        }

        // The pinyin with its separator ends defLen characters before the end of the text and is
        // pinyinLen characters long. Without a zp query the whole range, separator included, is
        // drawn bold in toneColor.
        if (!pinyinText.equals("")) {
            if (spanTokens2 == null) {
                int flen = text.length();
                int pinyinStart = flen - pinyinLen - defLen;
                int pinyinStop = flen - defLen;
                spannable.setSpan(new ForegroundColorSpan(this.toneColor), pinyinStart, pinyinStop, 0);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), pinyinStart, pinyinStop, 0);

            } else {
                // Tone digits 1–5 and spaces are removed from both sides. The stripped query must
                // be a prefix of the stripped entry pinyin, so a query longer than the pinyin
                // never matches.
                String queryNoNumbers = spanTokens2.replaceAll("[1-5]| ", "");
                String pinyinNoNumbers = entryPinyin.replaceAll("[1-5]| ", "").toLowerCase();
                int queryNoNumLen = queryNoNumbers.length();
                boolean matchesPinyin = queryNoNumLen <= pinyinNoNumbers.length() ? pinyinNoNumbers.substring(0, queryNoNumLen).equals(queryNoNumbers) : false;
                if (matchesPinyin) {

                    int cnt1 = 0;
                    for (char c : spanTokens2.toCharArray()) {
                        switch (c) {
                            default:
                                cnt1++;
                                continue;
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case ' ':
                                continue;
                        }

                    }

                    int spaceCount = 0;
                    int cnt2 = 0;
                    // Walks the displayed pinyin until cnt1 non-space characters have been seen,
                    // counting the spaces passed. The highlight then covers the same number of
                    // letters in the converted text.
                    for (char c : pinyinText.toCharArray()) {
                        if (c == ' ')
                            spaceCount++;
                        else
                            cnt2++;
                        if (cnt2 == cnt1)
                            break;
                    }

                    // Example: headword 你好 with no traditional form, and say pinyinText "nǐ hǎo",
                    // give a 9-character text (2 + ideographic space + 6). pinyinLen is 7 and
                    // defLen 0, so pinyinStart is 9 − 7 − 0 = 2 and pinyinStop is 9. If "ni h"
                    // passed the prefix check, cnt1 is 3 and the walk stops at "h" with one space
                    // seen, so tokenLen is 4. After the shift below, characters 3–6 ("nǐ h") are
                    // highlighted.
                    int tokenLen = (cnt1 + spaceCount);
                    int flen = text.length();
                    int pinyinStart = flen - pinyinLen - defLen;
                    int pinyinStop = flen - defLen;
                    // Without a traditional form the separator comes before the pinyin, so the
                    // start shifts by one to land on the pinyin itself (2 becomes 3 in the
                    // example above).
                    if (!isTraditional)
                    {
                        pinyinStart += 1;
                    }

                    spannable.setSpan(new ForegroundColorSpan(this.highlightColor), pinyinStart, pinyinStart + tokenLen, 0);
                    spannable.setSpan(new ForegroundColorSpan(this.toneColor), pinyinStart + tokenLen, pinyinStop, 0);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), pinyinStart, pinyinStop, 0);
                }
                else {
                    // When the query does not match the pinyin, the whole pinyin gets toneColor.
                    // The leading separator is still skipped when there is no traditional form.
                    int flen = text.length();
                    int pinyinStart = flen - pinyinLen - defLen;
                    int pinyinStop = flen - defLen;
                    if (!isTraditional)
                    {
                        pinyinStart += 1;
                    }
                    spannable.setSpan(new ForegroundColorSpan(this.toneColor), pinyinStart, pinyinStop, 0);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), pinyinStart, pinyinStop, 0);


                }
            }
        }
        holder.textView.setText(spannable);

    }

    @Override
    public SuggestionAdapter.SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggestion_listitem, viewGroup, false);
        return new SuggestionAdapter.SuggestionViewHolder(view);
    }

    public void setListener(SuggestionListener listener) {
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
    public class SuggestionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;
        public ViewGroup container;

        public SuggestionViewHolder(View view)
        {
            super(view);
            textView = view.findViewById(R.id.textview);
            container = view.findViewById(R.id.linearLayout);
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        /**
         * setListener must have been called before clicks; the listener receives selectedView, not
         * the clicked view v.
         */
        private void onItemClick(View v)
        {
            listener.onItemClick(selectedView, getAdapterPosition());
        }

        private boolean onItemLongClick(View v)
        {
            listener.onItemLongClick(selectedView, getAdapterPosition());
            return true;
        }

    }

    public interface SuggestionListener
    {
        void onItemLongClick(View view, int position);
        void onItemClick(View view, int position);
    }
}
