/*
 * Builds one card per AcademicEntry: the word, optional pinyin, a bookmark heart and, when
 * DictionaryFacade returns phrase groups, a white card listing each group's headword, suggestions,
 * synonyms and antonyms. Every child view is created in code on each bind inside the recycled
 * academic_listitem row, sized from fields set by configure, so configure must run before the
 * first bind. Tapping a word opens it through App.openWordNewTask, tapping the pinyin calls
 * translateAsync, the heart toggles a bookmark, and the set header opens SynsetsActivity.
 */
package app.adapter;

import app.data.DictionaryFacade;
import app.dictionary.text.ClickableRange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.activity.BaseActivity;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.ReviewActivity;
import info.thana.dictionarychinese.activity.SynsetsActivity;

import app.model.AcademicEntry;

import java.util.ArrayList;
import java.util.List;

import static android.graphics.Typeface.MONOSPACE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SynonymAdapter extends RecyclerView.Adapter<SynonymAdapter.EntryHolder> {

    BaseActivity host;
    private final List<AcademicEntry> items;
    BaseActivity activity;
    ViewGroup container;
    /**
     * spacing is the base margin in pixels, derived from scale in configure. viewMode 0 turns on
     * the pinyin line and the clickable set header.
     */
    int spacing, viewMode;
    int textSize = 1;
    int mode = 0;
    float scale = 1.0f;
    /**
     * Both colors stay 0 until configure resolves them, one from a color resource and one from the
     * theme's accentColor attribute.
     */
    private int accentColor, soundColor;

    /**
     * context must be a BaseActivity because it is cast without a check, so host is always set.
     * container may be null; that only suppresses the bookmark snackbars.
     */
    public SynonymAdapter(List<AcademicEntry> items, Context context, int viewMode, ViewGroup container) {
        this.items = items;
        if (context instanceof BaseActivity) {
            this.host = (BaseActivity) context;
        }
        this.activity = (BaseActivity) context;
        this.viewMode = viewMode;
        this.container = container;
    }

    /**
     * size picks the base text size in sp: 0 gives 18, 1 gives 20, and any other value gives 24.
     * spacing is 8 times scale, truncated. For example, scale 2.5 gives 20 pixels and scale 1.3
     * gives (int) 10.4, which is 10.
     */
    public void configure(int size, int mode, float scale) {
        this.scale = scale;
        this.mode = mode;
        spacing = (int) (8 * scale);
        if (size == 0) {
            this.textSize = 18;
        } else if (size == 1) {
            this.textSize = 20;
        } else {
            this.textSize = 24;
        }
        soundColor = ContextCompat.getColor(activity, R.color.sound);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.theme;
        // Passing true makes resolveAttribute follow references, so typedValue.data ends up
        // holding the final color value.
        theme.resolveAttribute(R.attr.accentColor, typedValue, true);
        accentColor = typedValue.data;
    }

    @Override
    public void onBindViewHolder(EntryHolder entryHolder, int i) {

        // Only the first card gets top padding. The others rely on the bottom padding of the card
        // above, which keeps the gap between any two cards at one spacing.
        if (i == 0) {
            entryHolder.frameLayout.setPadding(spacing, spacing, spacing, spacing);
        } else {
            entryHolder.frameLayout.setPadding(spacing, 0, spacing, spacing);
        }

        // Holders are recycled, so the views built for the previous item have to be removed before
        // the new ones are added.
        entryHolder.contentLayout.removeAllViews();

        final AcademicEntry entry = items.get(i);
        final String token = entry.word;

        // Groups related to the word, keyed by an int. An empty result skips the whole synonym
        // card below.
        SparseArray<List<AcademicEntry>> suggestions = DictionaryFacade.getPhraseGroups(token);

        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // A FrameLayout stacks its children, which lets the heart icon added later sit over the
        // top end corner of the headword row.
        FrameLayout recyclerCardFrameLayout = new FrameLayout(activity);
        recyclerCardFrameLayout.setLayoutParams(layoutParams0);
        entryHolder.contentLayout.addView(recyclerCardFrameLayout);

        boolean isReviewed = DictionaryFacade.isBookmarked(token);

        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout mainContainer = new LinearLayout(activity);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(layoutParams12);

        recyclerCardFrameLayout.addView(mainContainer);

        // The end margin of five spacings keeps the word and pinyin clear of the heart that is
        // drawn at the top end.
        layoutParams11.setMargins(spacing, 0, 5 * spacing, spacing);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams11);
        mainContainer.addView(linearLayout);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.setMargins(0, spacing / 2, spacing / 2, spacing / 2);
        layoutParams.gravity = Gravity.TOP | Gravity.END;

        ImageView favorite = new ImageView(activity);
        favorite.setLayoutParams(layoutParams);

        // ic_heart1 marks a bookmarked word and ic_heart2 a word that is not bookmarked.
        // toggleReview swaps them the same way.
        if (isReviewed) {
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart1));
        } else {
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart2));
        }
        favorite.setOnClickListener((View view) -> {
            toggleReview(token, view);
        });

        recyclerCardFrameLayout.addView(favorite);

        final LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams8.setMargins(0, 0, 0, 0);
        layoutParams8.gravity = Gravity.CENTER_HORIZONTAL;

        TextView text1 = new TextView(activity);

        text1.setTypeface(MONOSPACE, Typeface.BOLD);
        text1.setTextColor(Color.BLACK);
        text1.setText(entry.word);
        // setTextSize(float) takes sp, so the headword is 4sp above the base size. With size mode
        // 0 that is 22sp.
        text1.setTextSize((textSize + 4));
        text1.setOnClickListener((View view) -> {
            onHeadwordClick(token, view);
        });
        text1.setLayoutParams(layoutParams8);
        linearLayout.addView(text1);

        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams10.setMargins(spacing, 0, 0, 0);
        layoutParams10.gravity = Gravity.BOTTOM;
        // The pinyin line is added only in viewMode 0 and is limited to one line.
        if (viewMode == 0) {
            TextView text3 = new TextView(activity);
            text3.setTextColor(soundColor);
            text3.setText(entry.pinyin);
            text3.setTextSize(textSize);
            text3.setOnClickListener((View view) -> {
                onSearchClick(token, view);
            });
            text3.setLayoutParams(layoutParams10);
            text3.setMaxLines(1);
            linearLayout.addView(text3);
        }

        int suggestionsCount = suggestions.size();
        // The synonym card is built only when there is at least one group.
        if (suggestionsCount != 0) {

            CardView recyclerCard = new CardView(activity);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams13.setMargins(spacing / 2, spacing * 2, spacing / 2, spacing / 2);
            recyclerCard.setLayoutParams(layoutParams13);
            recyclerCard.setCardBackgroundColor(Color.WHITE);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            LinearLayout definitions = new LinearLayout(activity);
            definitions.setOrientation(LinearLayout.VERTICAL);
            definitions.setLayoutParams(layoutParams2);
            recyclerCard.addView(definitions);

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams4.setMargins(0, 0, 0, spacing);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams5.setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
            layoutParams5.gravity = Gravity.CENTER_HORIZONTAL;

            FrameLayout frameLayout2 = new FrameLayout(activity);
            frameLayout2.setLayoutParams(layoutParams4);
            frameLayout2.setBackgroundColor(accentColor);

            definitions.addView(frameLayout2);

            TextView text7 = new TextView(activity);
            text7.setTextColor(Color.WHITE);
            // The header reads SYNONYM SETS for two or more groups and SYNONYM SET for exactly
            // one.
            if (suggestionsCount > 1) {
                text7.setText("SYNONYM SET" + "S");
            } else {
                text7.setText("SYNONYM SET");
            }
            text7.setTypeface(Typeface.DEFAULT_BOLD);
            text7.setLayoutParams(layoutParams5);
            text7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Outside viewMode 0 the header stays plain text with no click action.
            if (viewMode == 0) {
                text7.setClickable(true);
                text7.setOnClickListener((View v) -> {
                    openSynsets(v);
                });
            }
            frameLayout2.addView(text7);

            entryHolder.contentLayout.addView(recyclerCard);

            // The SparseArray is walked by index. keyAt returns keys in ascending order, so the
            // groups appear sorted by key.
            for (int key_index = 0; key_index < suggestionsCount; key_index++) {

                List<AcademicEntry> p = suggestions.get(suggestions.keyAt(key_index));

                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                layoutParams6.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams6.setMargins(spacing, 0, spacing, 0);

                // Each group adds, in order: text5 for the headword, text6 for its suggestions,
                // sets3 for its synonyms, and then optionally an antonym label and list.
                TextView text5 = new TextView(activity);
                text5.setTextColor(Color.BLACK);
                text5.setTextSize(textSize);
                text5.setTypeface(MONOSPACE, Typeface.BOLD);
                text5.setLayoutParams(layoutParams6);
                definitions.addView(text5);

                TextView text6 = new TextView(activity);
                text6.setTextColor(Color.DKGRAY);
                text6.setTextSize((textSize - 2));
                text6.setLayoutParams(layoutParams6);
                text6.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                text6.setTypeface(MONOSPACE, Typeface.NORMAL);
                // LinkMovementMethod is what lets taps reach the ClickableSpan objects set on this
                // text.
                text6.setMovementMethod(LinkMovementMethod.getInstance());
                definitions.addView(text6);

                LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

                layoutParams16.setMargins(spacing, spacing, spacing, spacing);
                layoutParams16.gravity = Gravity.CENTER_HORIZONTAL;

                TextView sets3 = new TextView(activity);
                sets3.setTextColor(Color.BLACK);
                sets3.setTextSize((textSize - 2));
                sets3.setLayoutParams(layoutParams16);
                sets3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                sets3.setTypeface(MONOSPACE, Typeface.NORMAL);

                sets3.setMovementMethod(LinkMovementMethod.getInstance());
                definitions.addView(sets3);

                List<ClickableRange> spans = new ArrayList<>();
                List<ClickableRange> spans2 = new ArrayList<>();
                // pos and ant_pos are the next start offsets in builder and builder2. They are
                // kept separately because synonyms and antonyms go into different strings.
                int pos = 0;
                int ant_pos = 0;
                StringBuilder builder = new StringBuilder();
                StringBuilder builder2 = new StringBuilder();

                for (AcademicEntry pc : p) {

                    // kind 0 is the group's own headword. kind 1 and kind 2 go into the synonym
                    // and antonym strings below, and entries of any other kind are skipped.
                    if (pc.kind == 0) {

                        String h = pc.word;

                        // Tapping the headword opens that word.
                        text5.setText(h);
                        text5.setOnClickListener((View v) -> {
                            onSynonymClick(h, v);
                        });

                        List<String> result = DictionaryFacade.getSuggestionsFor(pc.word);

                        int count = result.size();
                        if (count > 0) {

                            List<ClickableRange> clickableSpanList = new ArrayList<>();

                            int pos2 = 0;
                            StringBuilder builder2X = new StringBuilder();
                            for (final String suggestion : result) {
                                builder2X.append(suggestion);

                                int end = pos2 + suggestion.length();

                                final ClickableSpan clickableSpan = new ClickableSpan() {

                                    final String target = suggestion;

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.BLACK);
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(final View widget) {

                                        SynonymAdapter.this.lookupWord(target);
                                    }
                                };

                                clickableSpanList.add(new ClickableRange(clickableSpan, pos2, end));

                                builder2X.append("\u3000");
                                pos2 = end + 1;
                            }
                            // Spans are applied only once the whole string is built, using the
                            // offsets recorded during the loop.
                            final SpannableString span0x = new SpannableString(builder2X);
                            for (ClickableRange range : clickableSpanList) {
                                span0x.setSpan(range.span,
                                        range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            text6.setText(span0x);

                        } else {
                            // With no suggestions the view is hidden so it leaves no empty gap in
                            // the card.
                            text6.setVisibility(View.GONE);
                        }

                    } else {

                        String h = pc.word;

                        if (pc.kind == 1) { // synonyms

                            builder.append(h);
                            // This uses the same offset rule as the suggestions: the span covers
                            // the word, and pos jumps past the trailing U+3000.
                            int end = (pos + pc.word.length());
                            final ClickableSpan clickableSpan = new ClickableSpan() {

                                final String target = h;

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(Color.BLACK);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(final View widget) {

                                    SynonymAdapter.this.lookupWord(target);
                                }
                            };

                            spans.add(new ClickableRange(clickableSpan, pos, end));

                            builder.append("\u3000");
                            pos = end + 1;

                        } else if (pc.kind == 2) { // antonyms

                            builder2.append(h);
                            // Antonyms use their own running offset, ant_pos, because they are
                            // written to builder2.
                            int end = (ant_pos + pc.word.length());
                            final ClickableSpan clickableSpan = new ClickableSpan() {

                                final String target = h;

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(Color.BLACK);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(final View widget) {

                                    SynonymAdapter.this.lookupWord(target);
                                }
                            };

                            spans2.add(new ClickableRange(clickableSpan, ant_pos, end));

                            builder2.append("\u3000");
                            ant_pos = end + 1;
                        }
                    }
                }

                // sets3 always receives a string, which is empty when the group has no synonyms.
                final SpannableString span = new SpannableString(builder);
                for (ClickableRange range : spans) {
                    span.setSpan(range.span,
                            range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sets3.setText(span);

                int spans2_size = spans2.size();
                // The antonym label and list are added only when at least one kind 2 entry exists.
                if (spans2_size > 0) { // antonym sets

                    LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

                    layoutParams17.setMargins(spacing, spacing + 1, spacing, 0);
                    layoutParams17.gravity = Gravity.CENTER_HORIZONTAL;

                    TextView text10 = new TextView(activity);
                    text10.setTextColor(accentColor);
                    text10.setText("ANTONYMS");
                    text10.setTypeface(MONOSPACE, Typeface.BOLD);
                    // The label is 0.7 of the base size. For example, a base of 20 gives 14sp.
                    text10.setTextSize(textSize * 0.7f);
                    text10.setLayoutParams(layoutParams17);
                    text10.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    definitions.addView(text10);

                    LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

                    layoutParams18.setMargins(spacing, spacing, spacing, spacing);
                    layoutParams18.gravity = Gravity.CENTER_HORIZONTAL;

                    TextView sets4 = new TextView(activity);
                    sets4.setTextColor(Color.BLACK);
                    sets4.setTextSize((textSize - 2));
                    sets4.setLayoutParams(layoutParams18);
                    sets4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    sets4.setTypeface(MONOSPACE, Typeface.NORMAL);
                    sets4.setMovementMethod(LinkMovementMethod.getInstance());
                    definitions.addView(sets4);

                    final SpannableString span2 = new SpannableString(builder2);
                    for (ClickableRange range : spans2) {
                        span2.setSpan(range.span,
                                range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    sets4.setText(span2);
                }
                // A divider goes between groups but not after the last one. With 3 groups,
                // dividers follow groups 0 and 1.
                if (key_index < suggestionsCount - 1) {
                    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
                    layoutParams7.setMargins(0, spacing, 0, spacing);
                    View defBar = new View(activity);
                    defBar.setBackgroundColor(Color.GRAY);
                    defBar.setLayoutParams(layoutParams7);
                    definitions.addView(defBar);
                }
            }
        }
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.academic_listitem, viewGroup, false);
        return new EntryHolder(view);
    }

    public void openReview() {
        Intent intent = new Intent(activity, ReviewActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if ReviewActivity is already in the task, the activities
        // above it are finished and it is brought forward instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void toggleReview(String word, View v) {
        ImageView favorite = (ImageView) v;

        // The state is read before toggling. The icon and message then follow this earlier value:
        // a word that was not bookmarked gets added, shows the filled heart and gets the "added"
        // snackbar.
        boolean addedToReview = DictionaryFacade.isBookmarked(word);
        if (addedToReview) {
            DictionaryFacade.removeBookmark(word);
        } else {
            DictionaryFacade.addBookmark(word);
        }
        if (!addedToReview) {
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart1));
            if (container != null) {
                // -1 is passed through as App.showSnackbar's fourth argument. The action in both
                // branches opens ReviewActivity.
                App.showSnackbar(host, container, "'" + word + "' IS ADDED INTO REVIEW", -1, "REVIEW", (View view) -> {
                    onAddReviewClick(view);
                });
            }
        } else {
            favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart2));
            if (container != null) {
                App.showSnackbar(host, container, "'" + word + "' IS REMOVED FROM REVIEW", -1, "REVIEW", (View view) -> {
                    onRemoveReviewClick(view);
                });
            }
        }
    }

    private void onAddReviewClick(View view) {
        openReview();
    }

    private void onRemoveReviewClick(View view) {
        openReview();
    }

    private void openSynsets(View view) {
        Intent intent = new Intent(activity, SynsetsActivity.class);
        // The extra "m" is passed with the value "s" for SynsetsActivity to read.
        intent.putExtra("m", "s");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void onHeadwordClick(String word, View view) {
        lookupWord(word);
    }

    private void onSearchClick(String word, View view) {
        // A tap on the pinyin hands the word to the host activity's translateAsync.
        activity.translateAsync(word);
    }

    /**
     * Uses host when it is set and falls back to activity otherwise. The constructor fills both
     * from the same context.
     */
    private void lookupWord(String word) {
        if (host == null) {
            App.openWordNewTask(activity, word);
        } else {
            App.openWordNewTask(host, word);
        }
    }

    private void onSynonymClick(String word, View view) {
        lookupWord(word);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A static holder, so it keeps no reference to the adapter. It only caches the two containers
     * from the inflated row.
     */
    public static class EntryHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public FrameLayout frameLayout;

        public EntryHolder(View view) {
            super(view);

            // contentLayout receives all the generated views. frameLayout carries the padding set
            // in onBindViewHolder.
            this.contentLayout = view.findViewById(R.id.linearLayout);
            this.frameLayout = view.findViewById(R.id.frame_layout);
        }
    }

}
