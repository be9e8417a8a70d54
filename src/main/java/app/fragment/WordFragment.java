/*
 * Shows the dictionary page for one word. onResume rebuilds the top of the page on the main thread
 * from DictionaryFacade lookups: the headword blocks, then a card of synonyms and antonyms. It
 * then hands related words, synonym groups, synonym sets, homophones and example sentences to a
 * background executor. Each fetch method queries DictionaryFacade in a worker and posts a show
 * method to the main looper through a Handler, and that method appends cards to one of five child
 * LinearLayouts. createEntryView builds headword blocks for both the main thread and the workers.
 * onCreateView binds the containers, shared params and executor that onResume reads, and
 * onDestroyView shuts that executor down.
 */
package app.fragment;

import app.dictionary.text.ClickableRange;
import app.dictionary.text.PinyinConverter;
import app.dictionary.text.SelectionActionCallback;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.ThreadPools;
import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.model.AcademicEntry;
import app.model.ExampleSentence;
import app.model.SynonymGroup;
import app.model.WordEntry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.HSKActivity;
import info.thana.dictionarychinese.activity.HomophoneActivity;
import info.thana.dictionarychinese.activity.ReviewActivity;
import info.thana.dictionarychinese.activity.SynsetsActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Implements OnClickListener itself, so any TextView wired with this looks up its own displayed
 * text. The size and color fields below are computed in onResume and read by every view builder in
 * the class, including those run from worker threads.
 */
public class WordFragment extends WordDetailFragment implements OnClickListener {
    /**
     * Text sizes in sp, passed to TextView.setTextSize; onResume overwrites these defaults for
     * preference values 0, 1 and 2 before any content view is built.
     */
    int textSize = 23;
    int labelTextSize = 23;
    int smallTextSize= 16;
    /**
     * gapSize and paddingSize are set in dp by onResume and then multiplied by density in place,
     * so once onResume has run they hold pixels.
     */
    int gapSize = 3;
    int paddingSize = 1;
    /**
     * Scale handed to App.createSpeakIconSpan, so the inline speaker icon in definition lines
     * follows the chosen text size.
     */
    float textScale = 1f;
	/**
	 * Resolved ARGB colors, reloaded on each resume from the color resources that match themeMode.
	 */
	int wordColor, posColor, textColor, entryTextColor;
	/**
	 * A single params object shared by every HSK label; its left margin is set in pixels in
	 * onResume, which affects each label built afterward.
	 */
	LayoutParams buttonLayoutParams;
    /**
     * Bound to onHskClick in onCreateView and attached to each HSK label that createEntryView
     * adds.
     */
    OnClickListener moreClickListener;
        int headerColor;
        int soundColor;
        /**
         * Display width in pixels, passed to BaseActivity.wrapViewsInRows when laying out the
         * synonym and antonym word rows; 360 when the reported density is 0.
         */
        int screenWidth;
        /**
         * Pixel padding on each side of the speaker icon in example sentence rows, derived from
         * labelTextSize in onResume.
         */
        int iconPadding;
        int leftMargin;
        /**
         * Color resolved from the theme's accentColor attribute; used as the header strip
         * background of every card and as the color of the ANTONYMS label in synonym sets.
         */
        int accentColor;
        /**
         * Child containers of the inflated layout. entryLayout, relatedLayout and synonymLayout
         * are cleared on each resume, while homophoneLayout and exampleLayout are filled only
         * while they have no children.
         */
        private LinearLayout entryLayout;
        private LinearLayout relatedLayout;
        private LinearLayout synonymLayout;
        private LinearLayout exampleLayout;
        private LinearLayout homophoneLayout;
        /**
         * Pinyin of the first entry found on a resume; in fallback mode it is the only key passed
         * to the homophone lookup.
         */
        private String firstWord;
        /** For looking up related words and synsets asynchronously. */
        ExecutorService executor;
    /**
     * Inflates the layout and binds the child containers and the review button, then creates the
     * executor and starts ad loading. Everything bound here is read by onResume, so the executor
     * already exists when the load methods submit their work.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Assigns the view field after the superclass call, so the later findViewById calls and
		// loadAds work on this layout.
		view = inflater.inflate(R.layout.fragment_ci, container, false);

		TypedValue value = new TypedValue();
		// With resolveRefs true, any reference is followed to its final value, and value.data is
		// stored directly as the ARGB accent color.
		activity.theme.resolveAttribute(R.attr.accentColor, value, true);
		accentColor = value.data;

		this.container = view.findViewById(R.id.linearLayout);
		scrollView = view.findViewById(R.id.scrollView);
		entryLayout = view.findViewById(R.id.c1Layout);
		relatedLayout = view.findViewById(R.id.c2Layout);
		synonymLayout = view.findViewById(R.id.c3Layout);
		exampleLayout = view.findViewById(R.id.csLayout);
		homophoneLayout = view.findViewById(R.id.hmLayout);
		// Created once per view; onResume sets its margins each time, and every HSK label shares
		// this instance.
		buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		moreClickListener = this::onHskClick;
        final Button reviewButton = view.findViewById(R.id.review_button);
        reviewButton.setOnClickListener(this::onReviewClick);
        // Create a thread pool for fetching data asynchronously.
        executor = ThreadPools.createPool();
        // Runs after view is assigned, because loadAds finds the banner views inside it.
        loadAds();
		return view;
	}

    /**
     * Shuts down the background executor.
     */
    @Override
    public void onDestroyView() {
        // The executor is shut down before the superclass tears the view down. notFoundView is
        // dropped so the next view builds a fresh message view, because addView rejects a child
        // that still has a parent in the old hierarchy.
        ThreadPools.shutdownService(executor);
        notFoundView = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds the page for the current word on every resume. It reads the text size preference
     * and the theme, converts sizes to pixels, clears three containers, adds the headword blocks
     * and the synonym and antonym card, and then starts the background loads. Sizes and colors
     * must be set before any builder runs, because createEntryView and the show methods read them.
     */
    @Override
	public void onResume() {
		super.onResume();
		// Preference values 0, 1 and 2 select three size sets; a missing preference reads as 1.
		int fontSize = prefs.getInt(DictionaryFacade.textSizeKey, 1);
	    if (fontSize == 0) {
			textSize = 18;
            labelTextSize = 16;
            smallTextSize = 13;
            textScale = 0.9f;
            leftMargin = 11;
            gapSize = 3;
            paddingSize = 1;
		} if (fontSize == 1) {
			textSize = 21;
            labelTextSize = 18;
            smallTextSize = 14;
            gapSize = 4;
            paddingSize = 2;
            textScale = 1f;
            leftMargin = 16;
		} if (fontSize == 2) {
			textSize = 26;
            labelTextSize = 22;
            smallTextSize = 16;
            gapSize = 5;
            paddingSize = 3;
            textScale = 1.1f;
            leftMargin = 21;
		}
		// labelTextSize / 2 is integer division. Example: labelTextSize 18 and density 2 give 2 *
		// (9 - 2) = 14 px.
		iconPadding = (int) (density * (labelTextSize / 2 - 2));
		// The three branches above reload leftMargin, gapSize and paddingSize in dp on each
		// resume, because these lines scale them to pixels in place. Example: fontSize 1 and
		// density 2 give leftMargin 32, gapSize 8, paddingSize 4.
		leftMargin = (int) (leftMargin * density);
		buttonLayoutParams.setMargins(leftMargin, 0, 0, 0);
		// The compound assignment casts back to int and truncates; with gapSize 3 and density 1.5
		// the result is 4.
		gapSize *= density;
		paddingSize *= density;

        // Default resource ids for the light theme; themeMode 1 swaps each one for its alternate
        // and paints the container black.
        int textResId = R.color.text;
        int soundResId = R.color.sound;
        int headerResId = R.color.header;
        int wordResId = R.color.word_c;
        int posResId  = R.color.pos1;
        int resId = R.color.black;

        if (themeMode == 1) {
            textResId = R.color.text2;
            soundResId = R.color.sound2;
            headerResId = R.color.header2;
            wordResId = R.color.word_c2;
            posResId = R.color.pos2;
            resId = R.color.white;
            container.setBackgroundColor(Color.BLACK);
        } else {
            container.setBackgroundColor(Color.WHITE);
        }

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A density of 0 is treated as unusable metrics, and screenWidth falls back to 360.
        if (metrics.density != 0) {
            screenWidth = metrics.widthPixels;
        } else {
            screenWidth = 360;
        }

        wordColor = ContextCompat.getColor(activity,wordResId);
        textColor = ContextCompat.getColor(activity,textResId);
        headerColor = ContextCompat.getColor(activity,headerResId);
        soundColor = ContextCompat.getColor(activity,soundResId);
        posColor = ContextCompat.getColor(activity,posResId);
		entryTextColor = ContextCompat.getColor(activity,resId);

		final Button more_button = view.findViewById(R.id.more_button);
        // The listener is this, and a Button is a TextView rather than an ImageButton, so onClick
        // looks up the button's own label text.
        more_button.setOnClickListener(this);

        // homophoneLayout and exampleLayout are not cleared here; they keep their cards across
        // resumes and are loaded below only while empty.
        entryLayout.removeAllViews();
        relatedLayout.removeAllViews();
        synonymLayout.removeAllViews();
        isFallback = false;
        // A null result switches to fallback mode. Entries then come from getMatchingEntries and
        // are shown as one block under the typed word instead of one block per pinyin.
        List<WordEntry> translations = DictionaryFacade.getEntriesByPrefix(word);
        if (translations == null) {
            isFallback = true;
            translations = DictionaryFacade.getMatchingEntries(word);
        }
        // Start synonym search in the background while we use the current thread for other views.
        loadSynonymGroups(translations);
        // The countMatches result is passed to createEntryView as its level argument, so a nonzero
        // value adds an HSK label to each block.
        int correctlyMatchedCount = DictionaryFacade.countMatches(word);
        int translationCount = translations.size();
        LinearLayout translateLayout;
        if (translationCount > 0) {
            // Only the first entry's pinyin is kept; when no entries are found the value left by
            // an earlier resume stays.
            firstWord = translations.get(0).pinyin;
        }
        Map<String, List<WordEntry>> translationGroups = null;
        if (isFallback) {
            if (translationCount > 0) {
                translateLayout = createEntryView(word, translations, correctlyMatchedCount);
                entryLayout.addView(translateLayout);
            } else {
                showNotFound(); // No results found for '...'.
            }
        } else {
            // Groups the entries by pinyin and builds one block per reading. The HashMap does not
            // fix iteration order, so the blocks may appear in any order. Example: entries with
            // pinyin a, b, a give group a with the first and third entries and group b with the
            // second.
            translationGroups = new HashMap<>();
            for (WordEntry entry : translations) {
                List<WordEntry> group = translationGroups.get(entry.pinyin);
                if (group == null) {
                    group = new ArrayList<>();
                    translationGroups.put(entry.pinyin, group);
                }
                group.add(entry);
            }
            for (List<WordEntry> group : translationGroups.values()) {
                translateLayout = createEntryView(word, group, correctlyMatchedCount);
                entryLayout.addView(translateLayout);
            }
        }

        CardView cardView = null;
        LinearLayout cardContent = null;
        LinearLayout.LayoutParams cardLayoutParams;
        FrameLayout.LayoutParams cardLayoutParams2;

        // Card margins of 8 dp and 4 dp, converted to pixels.
        final int padding = (int) (8 * density);
        final int padding2 = (int) (4 * density);
        int groupCount;
        // The result is used without a null check, so getSynonyms must return a list, possibly
        // empty.
        List<SynonymGroup> list1 = DictionaryFacade.getSynonyms(word);
        groupCount = list1.size();
        // The card holds an accent header strip followed by one row per group. The top margin is
        // doubled to set the card off from the blocks above it.
        if (groupCount > 0) {
            cardView = new CardView(activity);
            cardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            cardLayoutParams.setMargins(padding,padding * 2,padding,padding);
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setCardBackgroundColor(Color.WHITE);
            cardLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            cardContent = new LinearLayout(activity);
            cardContent.setOrientation(LinearLayout.VERTICAL);
            cardContent.setLayoutParams(cardLayoutParams2);
            cardView.addView(cardContent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(accentColor);
            cardContent.addView(frameLayout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.setMargins(padding2,padding2,padding2,padding2);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView exampleHeaderTextView = new TextView(activity);
            exampleHeaderTextView.setTextColor(Color.WHITE);
            exampleHeaderTextView.setText("SYNONYMS");
            exampleHeaderTextView.setTypeface(Typeface.DEFAULT_BOLD);
            exampleHeaderTextView.setLayoutParams(frameLayoutParams);
            exampleHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            frameLayout.addView(exampleHeaderTextView);
            // j counts groups, so a one-pixel gray divider follows every row except the last.
            int j = 0;
            for (SynonymGroup item : list1) {
                j++;
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0,12,0,12);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setLayoutParams(layoutParams);
                cardContent.addView(linearLayout);
                // Each row holds the queried word, an ≈ sign, then every other word of the group.
                // Each word view has this as its listener, so a tap looks that word up.
                ArrayList<View> list3 = new ArrayList<>();
                LayoutParams targetViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                targetViewLayoutParams.setMargins(0, 0, padding, 0);
                TextView targetWordView = new TextView(activity);
                targetWordView.setClickable(true);
                targetWordView.setTextSize(textSize * 0.9f);
                targetWordView.setTextColor(Color.BLACK);
                targetWordView.setTypeface(Typeface.DEFAULT_BOLD);
                targetWordView.setMovementMethod(LinkMovementMethod.getInstance());
                targetWordView.setText(word);
                targetWordView.setOnClickListener(this);
                targetWordView.setLayoutParams(targetViewLayoutParams);
                list3.add(targetWordView);
                LayoutParams arrowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                arrowLayoutParams.setMargins(0, 0, padding, 0);
                TextView arrowView = new TextView(activity);
                arrowView.setTextSize(textSize * 0.9f);
                arrowView.setTextColor(Color.BLACK);
                arrowView.setTypeface(Typeface.DEFAULT_BOLD);
                arrowView.setText("≈");
                arrowView.setLayoutParams(arrowLayoutParams);
                list3.add(arrowView);
                for (int m = 0; m < item.words.size(); m++) {
                    String item2 = item.words.get(m);
                    // The queried word is skipped here, so it appears only once, at the head of
                    // the row.
                    if (!item2.equals(word)) {
                        LayoutParams synonymLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                        synonymLayoutParams.setMargins(0, 0, padding, 0);
                        TextView synonymWordView = new TextView(activity);
                        synonymWordView.setClickable(true);
                        synonymWordView.setTextSize(textSize * 0.9f);
                        synonymWordView.setTextColor(Color.BLACK);
                        synonymWordView.setTypeface(Typeface.DEFAULT_BOLD);
                        synonymWordView.setMovementMethod(LinkMovementMethod.getInstance());
                        synonymWordView.setText(item2);
                        synonymWordView.setOnClickListener(this);
                        synonymWordView.setLayoutParams(synonymLayoutParams);
                        list3.add(synonymWordView);
                    }
                }
                int rowHeight = 48;
                int verticalGapSize = 24;
                BaseActivity.wrapViewsInRows(linearLayout, list3, activity, screenWidth, rowHeight, verticalGapSize);
                if (j < groupCount) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                    View v = new View(activity);
                    v.setBackgroundColor(Color.GRAY);
                    v.setLayoutParams(layoutParams);
                    cardContent.addView(v);
                }
            }
            entryLayout.addView(cardView);
        }

        // Words listed under the ANTONYMS header. When the synonym card exists this section is
        // appended to the same card; otherwise a new card is created and added to entryLayout at
        // once.
        List<String> antonymList = DictionaryFacade.getTranslations(word);
        groupCount = antonymList.size();
        if (groupCount > 0) {
            if (cardView == null) {
                cardView = new CardView(activity);
                cardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                cardLayoutParams.setMargins(padding,padding,padding,padding);
                cardView.setLayoutParams(cardLayoutParams);
                cardView.setCardBackgroundColor(Color.WHITE);
                cardLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                cardContent = new LinearLayout(activity);
                cardContent.setOrientation(LinearLayout.VERTICAL);
                cardContent.setLayoutParams(cardLayoutParams2);
                cardView.addView(cardContent);
                entryLayout.addView(cardView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(accentColor);
            cardContent.addView(frameLayout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.setMargins(padding2,padding2,padding2,padding2);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView typeHeaderTextView = new TextView(activity);
            typeHeaderTextView.setTextColor(Color.WHITE);
            typeHeaderTextView.setText("ANTONYMS");
            typeHeaderTextView.setTypeface(Typeface.DEFAULT_BOLD);
            typeHeaderTextView.setLayoutParams(frameLayoutParams);
            typeHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            frameLayout.addView(typeHeaderTextView);
            // The whole list goes into a single row: the queried word, a ≠ sign, then every word
            // of the list, none skipped.
            ArrayList<View> list3 = new ArrayList<>();
            LayoutParams targetViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            targetViewLayoutParams.setMargins(0, 0, padding, 0);
            TextView targetWordView = new TextView(activity);
            targetWordView.setClickable(true);
            targetWordView.setTextSize(textSize * 0.9f);
            targetWordView.setTextColor(Color.BLACK);
            targetWordView.setTypeface(Typeface.DEFAULT_BOLD);
            targetWordView.setMovementMethod(LinkMovementMethod.getInstance());
            targetWordView.setText(word);
            targetWordView.setOnClickListener(this);
            targetWordView.setLayoutParams(targetViewLayoutParams);
            list3.add(targetWordView);
            LayoutParams arrowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrowLayoutParams.setMargins(0, 0, padding, 0);
            TextView arrowView = new TextView(activity);
            arrowView.setTextSize(textSize * 0.9f);
            arrowView.setTextColor(Color.BLACK);
            arrowView.setTypeface(Typeface.DEFAULT_BOLD);
            arrowView.setText("≠");
            arrowView.setLayoutParams(arrowLayoutParams);
            list3.add(arrowView);
            final int rowHeight = 48;
            final int verticalGapSize = 24;
            int k = 0;
            for (String item2 : antonymList) {
                k++;
                LayoutParams antonymLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                antonymLayoutParams.setMargins(0, 0, padding, 0);
                TextView synonymWordView = new TextView(activity);
                synonymWordView.setClickable(true);
                synonymWordView.setTextSize(textSize * 0.9f);
                synonymWordView.setTextColor(Color.BLACK);
                synonymWordView.setTypeface(Typeface.DEFAULT_BOLD);
                synonymWordView.setMovementMethod(LinkMovementMethod.getInstance());
                synonymWordView.setText(item2);
                synonymWordView.setOnClickListener(this);
                synonymWordView.setLayoutParams(antonymLayoutParams);
                list3.add(synonymWordView);
            }
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0,12,0,12);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(layoutParams);
            cardContent.addView(linearLayout);
            BaseActivity.wrapViewsInRows(linearLayout, list3, activity, screenWidth, rowHeight, verticalGapSize);
            if (k < groupCount) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                View v = new View(activity);
                v.setBackgroundColor(Color.GRAY);
                v.setLayoutParams(layoutParams);
                cardContent.addView(v);
            }
        }

        // Related words and synsets are reloaded on every resume because their target containers
        // were just cleared. These calls pass activity.word, while the views above use the field
        // word.
        loadRelated(activity.word);
        loadSynsets(activity.word);
        // Homophones load only while their container is empty, so a card from an earlier resume is
        // kept. The keys are pinyin: firstWord in fallback mode, otherwise every pinyin group key
        // built above.
        if (homophoneLayout.getChildCount() == 0) {
            final List<String> subList = new ArrayList<>();
            if (isFallback) {
                subList.add(firstWord);
            } else if(translationGroups!=null) {
                subList.addAll(translationGroups.keySet());
            }
            loadHomophones(subList);
        }
        // Examples likewise load only while exampleLayout has no children.
        if (exampleLayout.getChildCount() == 0) {
            loadExamples(activity.word);
        }
	}

    /**
     * Builds the view for a headword with its HSK level and its definitions.
     *
     * @param entryText
     *            - the headword shown at the upper left of the view.
     * @param entries
     *            - the entries whose definitions are listed below the headword.
     * @param level
     *            - the level of the word in the HSK Chinese proficiency test, 0 if none.
     */
    public LinearLayout createEntryView(String entryText, List<WordEntry> entries, final int level) {
        // This uses integer division before scaling. Example: textSize 21 and density 2 give 10 *
        // 2 = 20 px.
        int _paddingSize = (int) ((textSize / 2) * density);
        // Entry container
        LinearLayout entryContainer = new LinearLayout(activity);
        // A vertical block: the headword row first, then one definition line for each entry.
        entryContainer.setOrientation(LinearLayout.VERTICAL);
        // Headword row
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        entryContainer.addView(linearLayout);

        TextView textView = new TextView(activity);
        textView.setPadding(_paddingSize, _paddingSize, 0, 0);
        textView.setTextColor(entryTextColor);
        textView.setTextSize(textSize * 1.3f);
        textView.setText(entryText);
        textView.setOnClickListener(this);
        linearLayout.addView(textView);

        // Filled later by setSpeakLink from the first suitable subtitle; it stays empty when no
        // entry qualifies.
        TextView subtitleView = new TextView(activity);
        subtitleView.setTextColor(soundColor);
        subtitleView.setTextSize(textSize * 1.2f);
        subtitleView.setPadding(_paddingSize, _paddingSize, 0, _paddingSize);
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(subtitleView);
        // HSK 词汇表 等级

        if (level != 0) {
            // The label reads HSK followed by the level, so level 3 gives HSK3. Its tag carries
            // the level and headword that onHskClick reads.
            TextView button;
            button = new TextView(activity);
            button.setTextColor(entryTextColor);
            button.setTextSize(labelTextSize);
            button.setPadding(_paddingSize / 2, 0, _paddingSize / 2, 0);
            button.setOnClickListener(moreClickListener);
            button.setText("HSK".concat(String.valueOf(level)));
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setLayoutParams(buttonLayoutParams);
            AcademicEntry entry0 = new AcademicEntry();
            entry0.level = level;
            entry0.word = entryText;
            button.setTag(entry0);
            // themeMode 1 uses the alternate button background so the label stands out on the dark
            // theme.
            if (themeMode == 1) {
                button.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable.button_np2));
            } else {
                button.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable.button_np));
            }
			linearLayout.addView(button);
		}

        // 每个词的释义
        if (entries != null) {

            // ok2 stays true until a subtitle has been used, so only the first qualifying entry
            // sets the subtitle link.
            boolean ok2=true;
            for (WordEntry tr : entries) {
                // The bullet prefix is part of the text, and onClick strips it again before the
                // lookup.
                String pn = "• " + tr.meaning;
                LinearLayout subLayout = new LinearLayout(activity);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setPadding(0, paddingSize, 0, 0);
                // 英文
                textView = new TextView(activity);
                textView.setClickable(true);
                textView.setTextSize(textSize * 1f);
                textView.setTextColor(textColor);
                textView.setPadding(_paddingSize * 3, 0, 0, 0);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                int length = pn.length();
                // Six spaces follow the definition to hold the speech spans. Example: meaning good
                // gives pn "• good" with length 6 and a text of 12 chars; the lookup span covers 0
                // to 6, the speech span 6 to 9, and the icon sits on index 7.
                SpannableString spannableString = new SpannableString(pn + "      ");
                ClickableSpan clickableSpan;
                // Speaks pn, bullet included, in English through translateTo when the space after
                // the definition is tapped.
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // remove underline
                    }
                    @Override
                    public void onClick(View view) {
                        activity.translateTo(pn, "en");
                    }
                };
                // Routes a tap on the definition text to onClick, which looks up the whole
                // TextView text with the bullet removed and the trailing spaces trimmed.
                final ClickableSpan clickableSpan4 = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // remove underline
                        ds.setColor(textColor); // Change the color of the text here
                    }

                    @Override
                    public void onClick(View view) {
                        WordFragment.this.onClick(view);
                    }
                };
                spannableString.setSpan(clickableSpan4, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpan, length, length + 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Icon placed in the padding after the definition.
                spannableString.setSpan(App.createSpeakIconSpan(textScale * 0.9f, themeMode), length + 1, length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                entryContainer.addView(textView);
                // 中文
                String subt = tr.subtitle;
                // The subtitle must be 2 to 18 chars long. A null, shorter or longer subtitle
                // leaves the subtitle view for a later entry to fill.
                if (ok2 && subt != null && subt.length() > 1 && subt.length() < 19) {
                    setSpeakLink(subt,tr.pinyin,entryText,subtitleView);
                    ok2=false;
                }
            }
        }
		return entryContainer;
	}

    /**
     * Shows the subtitle and makes a tap speak the headword with its pinyin through speakWord.
     */
    private void setSpeakLink(String subt, String pinyin,String word,TextView textView) {
        textView.setText(subt);
        textView.setOnClickListener(v -> speakWord(word,pinyin,v));
    }

    /**
     * In fallback mode speaks w as given. Otherwise it asks getCombinedText for a text built from
     * the pinyin and the word, and speaks w whenever the pinyin or that result is null. All paths
     * call translateTo with zh-cn.
     */
    private void speakWord(String w,String py,View v) {
        if (isFallback) {
            activity.translateTo(w,"zh-cn");
        } else {
            if(py!=null) {
                final String lc3 = DictionaryFacade.getCombinedText(py,w);
                if(lc3!=null) {
                    activity.translateTo(lc3, "zh-cn");
                } else {
                    activity.translateTo(w, "zh-cn");
                }
            } else {
                activity.translateTo(w, "zh-cn");
            }
        }
    }

    /**
     * Set by onResume from whether the prefix lookup returned null; speakWord and the choice of
     * homophone keys both depend on it.
     */
    private boolean isFallback = true;
    public TextView notFoundView = null;
    /** Shows a message that the word was not found. */
    private void showNotFound() {
        LinearLayout parent = entryLayout;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(32, 40, 32, 32);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Created once per view and kept in notFoundView, so showRelated can hide it. The
        // margins are raw pixels, not scaled by density.
        if(notFoundView==null) {
            notFoundView = new TextView(activity);
            notFoundView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            notFoundView.setTextSize(23);
            notFoundView.setLayoutParams(lp);
            notFoundView.setTextIsSelectable(true);
            notFoundView.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, notFoundView));
        }
        // Added again on each call, because every resume clears entryLayout.
        parent.addView(notFoundView);
        notFoundView.setVisibility(View.VISIBLE);

        if (themeMode == 1) {
            notFoundView.setTextColor(Color.WHITE);
        } else {
            notFoundView.setTextColor(Color.BLACK);
        }

        // Quotes the field word, so the message names the word as the fragment holds it.
        final String notFound = "\"".concat(word).concat("\" not found!");
        notFoundView.setText(notFound);
    }

    /**
     * Each load method captures a Handler on the main looper and submits the matching fetch to the
     * executor. The fetch posts its show method back, so views are attached only on the main
     * thread.
     */
    private void loadSynsets(final String query) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> WordFragment.this.fetchSynsets(query,handler));
    }

    /**
     * Receives the entry list from onResume; the worker runs a search for every entry's meaning.
     */
    private void loadSynonymGroups(List<WordEntry> entries) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> WordFragment.this.fetchSynonymGroups(entries,handler));
    }

    private void loadExamples(final String query) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> WordFragment.this.fetchExamples(query,handler));
    }

    /**
     * Worker side: queries usages for the word, then posts showExamples with the result, which
     * must be non-null because showExamples calls size on it.
     */
    private void fetchExamples(final String query,final Handler handler) {
        final List<ExampleSentence> list = DictionaryFacade.getUsages(query);
        handler.post(() -> showExamples(list));
    }

    /**
     * v is not read; the lookup goes through the activity.
     */
    private void openWord(String txt, View v) {
        activity.lookUpWord(txt);
    }
    private void loadRelated(final String query) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> WordFragment.this.fetchRelated(query, handler));
    }

    private void loadHomophones(final List<String> related) {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> WordFragment.this.fetchHomophones(related,handler));
    }

    /**
     * Opens the synsets screen with extra m set to s. FLAG_ACTIVITY_CLEAR_TOP closes the
     * activities above an existing instance in the task instead of stacking a second one.
     */
    private void openSynsets(View v) {
        final Intent intent = new Intent(activity, SynsetsActivity.class);
        intent.putExtra("m", "s");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Worker side: fetches the synonym sets keyed by number and posts showSynsets with them.
     */
    private void fetchSynsets(final String query,final Handler handler) {
        final SparseArray<List<AcademicEntry>> synonymSets = DictionaryFacade.getPhraseGroupsByKey(query);
        handler.post(() -> showSynsets(synonymSets));
    }

    /** Shows the synonym sets, with their antonyms, that contain the word. */
    private void showSynsets(SparseArray<List<AcademicEntry>> synonymSets) {
        // The SparseArray is walked by index with keyAt, so the sets appear in ascending key
        // order. An empty array adds nothing.
        int setCount = synonymSets.size();
        if (setCount > 0) {
            final int padding = (int) (density * 8);
            CardView cardView = new CardView(activity);
            LayoutParams cardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            cardLayoutParams.setMargins(padding,padding * 2,padding,padding);
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setCardBackgroundColor(Color.WHITE);
            // Appended to entryLayout whenever the post runs, so the card lands after the content
            // onResume built on the main thread.
            entryLayout.addView(cardView);
            FrameLayout.LayoutParams cardLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout cardContent = new LinearLayout(activity);
            cardContent.setOrientation(LinearLayout.VERTICAL);
            cardContent.setLayoutParams(cardLayoutParams2);
            cardView.addView(cardContent);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,0,padding);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(accentColor);
            cardContent.addView(frameLayout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            int halfPadding = padding / 2;
            frameLayoutParams.setMargins(halfPadding,halfPadding,halfPadding,halfPadding);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView headerTextView = new TextView(activity);
            headerTextView.setTextColor(Color.WHITE);
            // The header is pluralized when there is more than one set; tapping it opens the
            // synsets screen.
            if (setCount > 1) {
                headerTextView.setText("SYNONYM SET".concat("S"));
            } else {
                headerTextView.setText("SYNONYM SET");
            }
            headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            headerTextView.setLayoutParams(frameLayoutParams);
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            headerTextView.setOnClickListener(this::openSynsets);
            frameLayout.addView(headerTextView);
            for (int j = 0; j < setCount; j++) {
                List<AcademicEntry> entries = synonymSets.get(synonymSets.keyAt(j));
                LayoutParams wordLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                wordLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                wordLayoutParams.setMargins(padding,0,padding,0);
                // Stays empty if the set has no entry of kind 0.
                TextView wordView = new TextView(activity);
                wordView.setTextColor(Color.BLACK);
                wordView.setTextSize(textSize);
                wordView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                wordView.setLayoutParams(wordLayoutParams);
                cardContent.addView(wordView);
                TextView pinyinView = new TextView(activity);
                pinyinView.setTextColor(Color.DKGRAY);
                pinyinView.setTextSize(textSize - 2);
                pinyinView.setLayoutParams(wordLayoutParams);
                pinyinView.setTextIsSelectable(true);
                pinyinView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                pinyinView.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, pinyinView));
                cardContent.addView(pinyinView);
                LayoutParams synonymsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                synonymsLayoutParams.setMargins(padding,padding,padding,padding);
                synonymsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                TextView synonymsView = new TextView(activity);
                synonymsView.setTextColor(Color.BLACK);
                synonymsView.setTextSize(textSize - 2);
                synonymsView.setLayoutParams(synonymsLayoutParams);
                synonymsView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                synonymsView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                synonymsView.setMovementMethod(LinkMovementMethod.getInstance());
                cardContent.addView(synonymsView);
                List<ClickableRange> synonymRanges = new ArrayList<>();
                List<ClickableRange> antonymRanges = new ArrayList<>();
                // Each word is followed by an ideographic space, U+3000, and the offsets track
                // where the next word starts. Example: synonyms ab then cde give ab, space, cde,
                // space, with ranges 0 to 2 and 3 to 6.
                StringBuilder synonymText = new StringBuilder();
                StringBuilder antonymText = new StringBuilder();
                int synonymOffset = 0;
                int antonymOffset = 0;
                for (AcademicEntry entry : entries) {
                    // Kind 0 is the set's headword, kind 1 goes to the synonym line, kind 2 to the
                    // antonym line; any other kind is ignored.
                    int type = entry.kind;
                    if (type == 0) {
                        // The headword of the set
                        String headword = entry.word;
                        wordView.setText(headword);
                        wordView.setOnClickListener(v -> openWord(headword, v));
                        // A null pinyin hides the pinyin line instead of leaving an empty row.
                        String pinyin = DictionaryFacade.getPinyinForm(entry.word);
                        if (pinyin != null) {
                            pinyinView.setText(pinyin);
                        } else {
                            pinyinView.setVisibility(View.GONE);
                        }
                    } else {
                        String linkWord = entry.word;
                        if (type == 1) {
                            synonymText.append(linkWord);
                            // end is exclusive, and the next offset skips the one-char separator,
                            // hence end + 1. Lengths count Java chars, the same units as
                            // SpannableString indices.
                            int end = entry.word.length() + synonymOffset;
                            ClickableSpan synonymSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setColor(Color.BLACK);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    activity.lookUpWord(linkWord);
                                }
                            };
                            synonymRanges.add(new ClickableRange(synonymSpan, synonymOffset, end));
                            synonymText.append("\u3000");
                            synonymOffset = end + 1;
                        } else if (type == 2) {
                            antonymText.append(linkWord);
                            int end = entry.word.length() + antonymOffset;
                            ClickableSpan antonymSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setColor(Color.BLACK);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    activity.lookUpWord(linkWord);
                                }
                            };
                            antonymRanges.add(new ClickableRange(antonymSpan, antonymOffset, end));
                            antonymText.append("\u3000");
                            antonymOffset = end + 1;
                        }
                    }
                }
                // Spans are applied only once the text is complete, because the SpannableString is
                // created from the finished builder.
                SpannableString synonymString = new SpannableString(synonymText);
                for (ClickableRange range : synonymRanges) {
                    synonymString.setSpan(range.span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                synonymsView.setText(synonymString);
                // The antonym header and line are added only when the set had at least one entry
                // of kind 2.
                if (antonymRanges.size() > 0) {
                    LayoutParams antonymHeaderLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    antonymHeaderLayoutParams.setMargins(padding,padding + 1,padding,0);
                    antonymHeaderLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView antonymHeaderView = new TextView(activity);
                    antonymHeaderView.setTextColor(accentColor);
                    antonymHeaderView.setText("ANTONYMS");
                    antonymHeaderView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                    antonymHeaderView.setTextSize(textSize * 0.7f);
                    antonymHeaderView.setLayoutParams(antonymHeaderLayoutParams);
                    antonymHeaderView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    cardContent.addView(antonymHeaderView);
                    LayoutParams antonymsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    antonymsLayoutParams.setMargins(padding,padding,padding,padding);
                    antonymsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView antonymsView = new TextView(activity);
                    antonymsView.setTextColor(Color.BLACK);
                    antonymsView.setTextSize(textSize - 2);
                    antonymsView.setLayoutParams(antonymsLayoutParams);
                    antonymsView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    antonymsView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                    antonymsView.setMovementMethod(LinkMovementMethod.getInstance());
                    cardContent.addView(antonymsView);
                    SpannableString antonymString = new SpannableString(antonymText);
                    for (ClickableRange range : antonymRanges) {
                        antonymString.setSpan(range.span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    antonymsView.setText(antonymString);
                }
                // Sets are separated by gray dividers, with none after the last one.
                if (j < setCount - 1) {
                    LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                    dividerLayoutParams.setMargins(0,padding,0,padding);
                    View v = new View(activity);
                    v.setBackgroundColor(Color.GRAY);
                    v.setLayoutParams(dividerLayoutParams);
                    cardContent.addView(v);
                }
            }
        }
    }

    /**
     * Worker side. For each input entry it searches entries by the entry's meaning, skips null
     * results and hits with the entry's own headword, and collects the rest in a map keyed by
     * headword. It then sorts the keys and builds one entry view per headword before posting them
     * all. Example: hits for headwords Y and X yield two views, X then Y.
     */
    private void fetchSynonymGroups(List<WordEntry> entries,final Handler handler) {
        final List<View> list = new ArrayList<>();
        final Map<String, List<WordEntry>> chosenWords = new HashMap<>();
        for (WordEntry ci : entries) {
            List<WordEntry> tmpList1 = DictionaryFacade.searchEntries(ci.meaning);
            if (tmpList1 == null)
                continue;
            for (WordEntry ci2 : tmpList1) {
                // Every hit is marked selected before the own-word check, so the filter below
                // keeps every collected entry.
                ci2.selected = true;
                if (ci.headword.equals(ci2.headword))
                    continue; // Skip the entry's own word.
                List<WordEntry> words = chosenWords.get(ci2.headword);
                if (words == null) {
                    words = new ArrayList<>();
                    chosenWords.put(ci2.headword, words);
                }
                words.add(ci2);
            }
        }
        // Put the groups of words in alphabetical order of the subject word.
        final List<String> keys = new ArrayList<>(chosenWords.keySet());
        Collections.sort(keys);
        // For each word, create a new view to display its entries in.
        for (String key : keys) {
            List<WordEntry> words = chosenWords.get(key);
            // Keep only the selected entries.
            final List<WordEntry> words2 = new ArrayList<>();
            for (WordEntry item : words)
                if (item.selected)
                    words2.add(item);
            // countMatches for the key becomes the level argument, as it does in onResume.
            int matchedCount = DictionaryFacade.countMatches(key);
            final LinearLayout v = createEntryView(key, words2, matchedCount);
            list.add(v);
        }
        handler.post(() -> showSynonymGroups(list));
    }

    /**
     * Appends the prebuilt views in the sorted order fetchSynonymGroups produced.
     */
    private void showSynonymGroups(List<View> views) {
        for (View v : views)
            synonymLayout.addView(v);
    }

    private void openHomophones(View v) {
        final Intent intent = new Intent(activity, HomophoneActivity.class);
        activity.startActivity(intent);
    }

    /** Loads a group of words with a common pronunciation into a view. */
    private void showHomophones(Map<String, List<WordEntry>> chosenWords) {
        // An empty map hides the container and adds nothing.
        if(chosenWords.size()==0)
            homophoneLayout.setVisibility(View.GONE);
        else {
            // Reset with each new homophone card, because it only counts removals within this
            // card.
            expandedCount = 0;
            final CardView cardView;
            LayoutParams layoutParams;
            FrameLayout.LayoutParams cardLayoutParams2;
            final int padding = (int) (8 * density);
            final int padding2 = (int) (4 * density);
            // chosenCount lets the loop leave out the divider after the last group.
            int chosenCount= chosenWords.size();
            cardView = new CardView(activity);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding,padding,padding,padding);
            cardView.setLayoutParams(layoutParams);
            cardView.setCardBackgroundColor(Color.WHITE);
            cardLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout cardContent = new LinearLayout(activity);
            cardContent.setOrientation(LinearLayout.VERTICAL);
            cardContent.setLayoutParams(cardLayoutParams2);
            cardContent.setPadding(0, 0, 0, padding);
            cardView.addView(cardContent);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            final FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(accentColor);
            cardContent.addView(frameLayout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.setMargins(padding2,padding2,padding2,padding2);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            final TextView typeHeaderTextView = new TextView(activity);
            typeHeaderTextView.setTextColor(Color.WHITE);
            typeHeaderTextView.setText("HOMOPHONE");
            typeHeaderTextView.setTypeface(Typeface.DEFAULT_BOLD);
            typeHeaderTextView.setLayoutParams(frameLayoutParams);
            typeHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            typeHeaderTextView.setOnClickListener(this::openHomophones);
            frameLayout.addView(typeHeaderTextView);

            // j2 counts the groups, j is the index of the next child in the card.
            int j2=0,j=1;
            // Groups follow the HashMap's iteration order. Each group adds its pinyin line and up
            // to four visible rows; a group of five or more also adds a [MORE] button and hidden
            // rows. Every group but the last ends with a divider.
            for (List<WordEntry> tList: chosenWords.values()) {
                j2++;
                int count = tList.size();
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding2,padding2,padding2,0);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                TextView subTextView = new TextView(activity);
                subTextView.setTextColor(soundColor);
                subTextView.setTextSize(textSize * 1.1f);
                subTextView.setLayoutParams(layoutParams);
                subTextView.setClickable(true);
                cardContent.addView(subTextView);
                j++;
                String pn="";
                String subt = null;
                int j3=0;
                for (WordEntry t: tList) {

                    // The [MORE] button goes before the fifth entry (j3 == 4). Entries from the
                    // fifth on are added but left GONE until expandList shows them.
                    if(j3==4) {
                        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding2,padding2,padding2,padding2);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        final TextView targetWordView = new TextView(activity);
                        targetWordView.setTypeface(Typeface.DEFAULT_BOLD);
                        targetWordView.setTextColor(posColor);
                        targetWordView.setText("[MORE]");
                        targetWordView.setClickable(true);
                        // The button's child index at build time, passed to expandList as s;
                        // expandList finds the button with indexOfChild instead. _count is the
                        // group size.
                        int _i=j;
                        int _count=count;
                        targetWordView.setOnClickListener(v -> expandList(_i,_count,cardContent,v));
                        targetWordView.setLayoutParams(layoutParams);
                        targetWordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        cardContent.addView(targetWordView);
                        j++;
                    }
                    {
                        // subt takes the first headword that differs from the queried word, and pn
                        // takes its pinyin. If every headword equals the word, subt stays null and
                        // pn stays an empty string.
                        if ((subt == null) && (!t.headword.equals(word))) {
                            subt = t.headword;
                            pn = t.pinyin;
                        }
                        String hw = t.headword;
                        String definition = t.meaning;
                        LinearLayout linearLayout2 = new LinearLayout(activity);
                        linearLayout2.setBaselineAligned(false);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout2.setPadding(padding, padding2, padding, padding2);
                        if(j3>=4)
                            linearLayout2.setVisibility(View.GONE);
                        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, padding, 0);
                        TextView hwTextView = new TextView(activity);
                        hwTextView.setClickable(true);
                        hwTextView.setTextSize(textSize * 1f);
                        hwTextView.setTextColor(Color.BLACK);
                        hwTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        hwTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        hwTextView.setText(hw);
                        // Tapping a headword looks it up; the definition beside it is selectable
                        // text rather than a link.
                        hwTextView.setOnClickListener(v -> onEntryClick(t, v));
                        hwTextView.setLayoutParams(layoutParams);
                        linearLayout2.addView(hwTextView);
                        if (definition != null) {
                            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            // A top margin of 0.3 × textSize dp moves the smaller definition text
                            // down. Example: textSize 21 and density 2 give 12 px.
                            layoutParams.setMargins(0, (int) (0.3f *
                                    textSize * density), 0, 0);
                            TextView dfTextView = new TextView(activity);
                            dfTextView.setClickable(true);
                            dfTextView.setTextSize(textSize * 0.7f);
                            dfTextView.setTextColor(Color.DKGRAY);
                            dfTextView.setTextIsSelectable(true);
                            dfTextView.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity,
                                    dfTextView));
                            dfTextView.setText(definition);
                            dfTextView.setLayoutParams(layoutParams);
                            linearLayout2.addView(dfTextView);
                        }
                        cardContent.addView(linearLayout2);
                    }
                    j++;
                    j3++;
                }
                String finalSubt = subt;
                String finalPn = pn;
                // Set after the loop, because pn is known only once an entry differing from the
                // word has been found.
                subTextView.setText(PinyinConverter.convertWords(pn));
                // A tap searches the text that getCombinedText builds from the group's pinyin and
                // chosen headword.
                subTextView.setOnClickListener(v -> WordFragment.this.openSearchResult(finalPn, finalSubt,v));
                if(j2<chosenCount) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    layoutParams.setMargins(0,4,0,0);
                    View v=new View(activity);
                    v.setBackgroundColor(Color.GRAY);
                    v.setLayoutParams(layoutParams);
                    cardContent.addView(v);
                    j++;
                }
            }
            homophoneLayout.addView(cardView);
        }
    }
    /** Access the database for homophones of the character. */
    private void fetchHomophones(List<String> homophones0,final Handler handler) {
        Map<String, List<WordEntry>> chosenWords = new HashMap<>();
        // Keys whose lookup returns null are dropped, so an empty key list, or only null lookups,
        // lead showHomophones to hide the container.
        for (String key : homophones0) {
            final List<WordEntry> list2 = DictionaryFacade.getEntriesFor(key);
            if(list2!=null) {
                chosenWords.put(key, list2);
            }
        }
        handler.post(() -> WordFragment.this.showHomophones(chosenWords));
    }

    /**
     * Only a non-empty result hides the not-found message, so a word that was not found but has
     * related words shows those words instead.
     */
    private void showRelated(List<View> focusable) {
        if(focusable.size()>0) {
            if(notFoundView!=null)
            notFoundView.setVisibility(View.GONE);
            for (View v : focusable)
                relatedLayout.addView(v);
        }
    }

    /** Orders keys whose first character is the query first, then by their mapped values, else by the keys. */
    private static int compareByFirstChar(final String query,
                                          final Map<String, String> hashMap, final String key0,final String key2) {
        // Keys must be non-empty, since substring(0, 1) throws on an empty string, and only a
        // one-char query can ever match. Example with query a: ab against ba returns -1 because
        // only ab starts with a; two keys that both start with a go on to their mapped values.
        final String prefix0 = key0.substring(0, 1);
        final String prefix2 = key2.substring(0, 1);
        boolean matches0=prefix0.equals(query);
        boolean matches2=prefix2.equals(query);
        if((matches0)&&(!matches2)) {
            return -1;
        }
        if((matches2)&&(!matches0)) {
            return 1;
        }
        String value0 = hashMap.get(key0);
        String value2 = hashMap.get(key2);
        // If either mapped value is missing, the keys themselves are compared.
        if ((value0 != null) && (value2 != null)) {
            return value0.compareTo(value2);
        }
        return key0.compareTo(key2);
    }

    /** Access the database for words related to the query. */
    private void fetchRelated(final String query,final Handler handler) {
        List<View> related=new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        // getGroupedEntries fills hashMap as a side effect, and the comparator reads its values as
        // sort keys. A null result posts an empty list.
        Map<String, List<WordEntry>> translationGroups = DictionaryFacade.getGroupedEntries(query,hashMap);
        if(translationGroups!=null) {
            final List<String> _related = new ArrayList<>(translationGroups.keySet());
            Collections.sort(_related,(t,t2)-> WordFragment.compareByFirstChar(query,hashMap,t,t2));
            // The loop variable word shadows the field of the same name, so createEntryView gets
            // the related word here.
            for (String word : _related) {
                List<WordEntry> translations = translationGroups.get(word);
                int correctlyMatchedCount = DictionaryFacade.countMatches(word);
                LinearLayout translateLayout = createEntryView(word, translations, correctlyMatchedCount);
                related.add(translateLayout);
            }
        }
        handler.post(() -> showRelated(related));
    }
    /**
     * Opens the review screen with no extras.
     */
    private void onReviewClick(View v) {
        final Intent intent = new Intent(activity, ReviewActivity.class);
        startActivity(intent);
    }

    /**
     * Reports 80 to onTimeSpent. When the hsk preference is true it opens the HSK list, reading
     * level and word from the AcademicEntry tag that createEntryView set. Otherwise it shows an
     * unlock dialog whose dismissal is handled by onHskUpgradeDismissed.
     */
    private void onHskClick(View b) {
        activity.onTimeSpent(80);
        if (prefs.getBoolean("hsk", false)) {
            final AcademicEntry card = (AcademicEntry) b.getTag();
            final Intent intent = new Intent(activity, HSKActivity.class);
            intent.putExtra("lv", card.level);
            intent.putExtra("w", card.word);
            startActivity(intent);
        } else {
            Dialog dialog = new ConfirmDialog(activity, "Unlock All HSK 1-6 Vocabulary List",
                    "🔑 Unlock more 5000+ HSK 1-6 words","Unlock");
            dialog.setOnDismissListener(this::onHskUpgradeDismissed);
            dialog.show();
        }
    }

    /**
     * Opens the upgrade screen with extra kid set to hsk, but only when the dialog was confirmed;
     * the cast requires the dialog to be a ConfirmDialog.
     */
    private void onHskUpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            final Intent intent = new Intent(activity, UpgradeActivity.class);
            intent.putExtra("kid", "hsk");
            startActivity(intent);
        }
    }

    /**
     * query2 may be null when all headwords of a homophone group match the word; the text from
     * getCombinedText is translated asynchronously.
     */
    private void openSearchResult(String query0, String query2, View v) {
        String query = DictionaryFacade.getCombinedText(query0, query2);
        activity.translateToChineseAsync(query);
    }

    /**
     * Shared listener for word views. It reports 100 to onTimeSpent; for the next and prev image
     * buttons it edits the app-wide word stacks, and for any other TextView, Buttons included, it
     * looks up the text.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        activity.onTimeSpent(100);
        if (v instanceof ImageButton) {
            int id = v.getId();
            // next drops the last pending word if there is one. prev runs only when the back stack
            // is not empty: it pushes the current word onto pendingWords, pops the back stack and
            // clears the current word.
            if (id == R.id.next_button) {
                int i = App.pendingWords.size();
                if (i > 0)
                    App.pendingWords.remove(i - 1);
            } else if (id == R.id.prev_button) {
                int j = App.backStack.size();
                if (j > 0) {
                    App.pendingWords.add(word);
                    App.backStack.remove(j - 1);
                    App.clearCurrentWord();
                }
            }
        } else if (v instanceof TextView) {
            CharSequence cs = ((TextView) v).getText();
            if(cs!=null) {
                // Example: a definition line "• good" with its six trailing spaces becomes good,
                // so tapping a definition looks up its meaning text.
                String t = cs.toString().replace("• ", "").trim();
                activity.lookUpWord(t);
            }
        }
    }

    /**
     * Looks up the entry's headword; v is not read.
     */
    private void onEntryClick(WordEntry entry, View v) {
        activity.lookUpWord(entry.headword);
    }

    /**
     * The tag alternates between - and +. Starting from -, as showExamples sets it, the first tap
     * speaks the Chinese sentence, the next speaks the translation in English, and so on. The tag
     * must be a non-null String.
     */
    private void toggleLanguage(String subt,String t,View v) {
        if(v.getTag().equals("-")) {
            activity.translateTo(subt, "zh-cn");
            v.setTag("+");
        } else {
            activity.translateTo(t, "en");
            v.setTag("-");
        }
    }

    /**
     * Runs only when ads are enabled. It fills the banner slot and the rectangle slot, each given
     * as a pair of views from the two ad libraries the layout hosts, and the casts require those
     * ids to hold those view types.
     */
    public void loadAds() {
        if(activity.adsEnabled) {
            View googleBanner = view.findViewById(R.id.banner1Primary);
            View hmsBanner = view.findViewById(R.id.banner1Secondary);
            View googleRectangle =  view.findViewById(R.id.mrect1Primary);
            View hmsRectangle= view.findViewById(R.id.mrect1Secondary);
            AdsHelper.loadAdBanner(null, (AdView) googleBanner, (BannerView) hmsBanner);
            AdsHelper.loadAdBanner(null, (AdView) googleRectangle, (BannerView) hmsRectangle);
        }
    }

    /**
     * Opens the upgrade screen with no extras when the dialog was confirmed.
     */
    private void onUpgradeDismissed(DialogInterface dialogInterface) {
        if (((ConfirmDialog) dialogInterface).confirmed) {
            final Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Counts the [MORE] buttons removed from the current homophone card; showHomophones resets it
     * for each new card.
     */
    int expandedCount = 0;

    /**
     * When features are unlocked, removes the [MORE] button and makes every remaining child of the
     * card visible, which reveals the hidden sentences with their dividers. Otherwise it shows an
     * upgrade dialog and leaves the card unchanged.
     */
    private void expandExamples(LinearLayout list, View v) {
        if(activity.hasUnlockedFeatures()) {
            list.removeView(v);
            for (int j3 = 0; j3 < list.getChildCount(); j3++) {
                list.getChildAt(j3).setVisibility(View.VISIBLE);
            }
        } else {
            Dialog dialog1 = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' " +
                    "to enable [MORE] button and all 500,000 sentences.", "Upgrade");
            dialog1.setOnDismissListener(this::onExampleUpgradeDismissed);
            dialog1.show();
        }
    }

    /**
     * Opens the upgrade screen only on confirmation, like onUpgradeDismissed.
     */
    private void onExampleUpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            final Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Reveals hidden rows in a homophone group and removes its [MORE] button. s is the child index
     * the button had when the card was built, and n is the group size. The first four entries are
     * already shown. The walk starts at the button's current index, because removing buttons
     * above it shifts it. Example: n = 7 walks from the button's index through the next three,
     * because 7 - 3 = 4. That makes the button's slot and the three hidden entries visible before
     * the button is removed. expandedCount counts the [MORE] buttons already removed from this
     * card.
     */
    private void expandList(int s, int n,LinearLayout t,View v) {
        if (activity.hasUnlockedFeatures()) {
            int j=t.indexOfChild(v);
            int end=j+n-3;
            // The getChildCount bound stops the walk at the end of the card if fewer children
            // remain than the group size implies.
            while ((j < end)&&(j<t.getChildCount())) {
                t.getChildAt(j).setVisibility(View.VISIBLE);
                j++;
            }
            expandedCount++;
            t.removeView(v);
        } else {
            Dialog dialog1 = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' " +
                    "to enable [MORE] button.", "Upgrade");
            dialog1.setOnDismissListener(this::onUpgradeDismissed);
            dialog1.show();
        }
    }
    /** Loads sample sentences with a word into a view.
     */
    private void showExamples(List<ExampleSentence> list) {
        int size0 = list.size();
        if (size0 > 0) {
            CardView cardView;
            LayoutParams cardLayoutParams;
            FrameLayout.LayoutParams cardLayoutParams2;
            final int padding = (int)(8 * density);
            final int padding2 = (int)(4 * density);
            cardView = new CardView(activity);
            cardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            cardLayoutParams.setMargins(padding,padding,padding,padding);
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setCardBackgroundColor(Color.WHITE);
            cardLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout cardContent = new LinearLayout(activity);
            cardContent.setOrientation(LinearLayout.VERTICAL);
            cardContent.setLayoutParams(cardLayoutParams2);
            cardView.addView(cardContent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(accentColor);
            cardContent.addView(frameLayout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.setMargins(padding2,padding2,padding2,padding2);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView exampleHeaderTextView = new TextView(activity);
            exampleHeaderTextView.setTextColor(Color.WHITE);
            if(size0>1) {
                exampleHeaderTextView.setText("EXAMPLE SENTENCE".concat("S"));
            } else
                exampleHeaderTextView.setText("EXAMPLE SENTENCE");
            exampleHeaderTextView.setTypeface(Typeface.DEFAULT_BOLD);
            exampleHeaderTextView.setLayoutParams(frameLayoutParams);
            exampleHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            frameLayout.addView(exampleHeaderTextView);
            if (size0>3) {
                // Leave a slot for the [MORE] button after the third sentence.
                size0++;
            }
            // j counts slots from 1, so j < size0 is false only for the last slot and no divider
            // follows the final row. Example: 5 sentences make size0 6; slots 0 to 2 show
            // sentences 0 to 2, slot 3 is [MORE], and slots 4 and 5 hold sentences 3 and 4,
            // hidden.
            int j=0;
            for (int j2=0;j2<size0;j2++) {
                j++;
                if (j2 == 3) {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(padding2,padding2,padding2,padding2);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    final TextView targetWordView = new TextView(activity);
                    targetWordView.setTypeface(Typeface.DEFAULT_BOLD);
                    targetWordView.setTextColor(posColor);
                    targetWordView.setText("[MORE]");
                    targetWordView.setClickable(true);
                    targetWordView.setOnClickListener(v -> expandExamples(cardContent, v));
                    targetWordView.setLayoutParams(layoutParams);
                    targetWordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    cardContent.addView(targetWordView);
                } else {
                    boolean visible;
                    ExampleSentence item;
                    if (j2 < 3) {
                        item = list.get(j2);
                        visible = true;
                    } else {
                        item = list.get(j2 - 1);
                        visible = false;
                    }
                    // The sentence must contain the word, because a -1 from indexOf makes setSpan
                    // reject the range.
                    int index1 = item.sentence.indexOf(word);
                    String transliteration = item.translation;
                    String sentence = item.sentence;
                    SpannableString spannableString1 = new SpannableString(transliteration);
                    SpannableString spannableString2 = new SpannableString(sentence);
                    int j3 = word.length();
                    // Highlighted character
                    spannableString2.setSpan(new ForegroundColorSpan(Color.BLUE), index1, index1 + j3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ImageView GT_icon = new ImageView(activity);
                    GT_icon.setImageDrawable(App.getSpeakIcon());
                    
                    GT_icon.setOnClickListener(v -> toggleLanguage(sentence,transliteration,v));
                    GT_icon.setTag("-");
                    int icon_px = iconPadding;
                    GT_icon.setPadding(icon_px,0,icon_px + 2,0);
                    TextView textView1 = new TextView(activity);
                    TextView textView2 = new TextView(activity);
                    // The generated id lets textLayoutParams place the translation BELOW the
                    // sentence.
                    textView2.setId(View.generateViewId());
                    textView1.setTextColor(Color.BLACK);
                    textView2.setTextColor(Color.BLACK);
                    textView2.setTextIsSelectable(true);
                    textView1.setTextIsSelectable(true);
                    textView2.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, textView2));
                    textView1.setCustomSelectionActionModeCallback(new SelectionActionCallback(activity, textView1));
                    int pad1=padding2 + 2;
                    int pad2=pad1 + 2;
                    textView2.setPadding(pad2, pad1, padding2, 1);
                    textView1.setPadding(pad2, 1, padding2, pad1);
                    textView2.setText(spannableString2); // 句
                    textView1.setText(spannableString1); // 翻译
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    // Despite their names, iconLayoutParams goes to the sentence at top and start,
                    // textLayoutParams to the translation below it, and textLayoutParams2 to the
                    // icon, vertically centered at the end. The 36 dp end margins keep both texts
                    // clear of the icon.
                    final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    final RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    final RelativeLayout.LayoutParams textLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    textLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    textLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    textLayoutParams.addRule(RelativeLayout.BELOW, textView2.getId());
                    textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    iconLayoutParams.setMarginEnd((int) (36 * density));
                    textLayoutParams.setMarginEnd((int) (36 * density));
                    final RelativeLayout V = new RelativeLayout(activity);
                    V.setLayoutParams(params);
                    V.addView(textView2);
                    V.addView(textView1);
                    V.addView(GT_icon);
                    if (visible) {
                        V.setVisibility(View.VISIBLE);
                    } else {
                        V.setVisibility(View.GONE);
                    }
                    cardContent.addView(V);
                    GT_icon.setLayoutParams(textLayoutParams2);
                    textView1.setLayoutParams(textLayoutParams);
                    textView2.setLayoutParams(iconLayoutParams);
                    if (j < size0) {
                        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                        View v=new View(activity);
                        v.setBackgroundColor(Color.GRAY);
                        v.setLayoutParams(layoutParams);
                        // A hidden sentence's divider is hidden too, so expandExamples reveals the
                        // two together.
                        if(!visible) {
                            v.setVisibility(View.GONE);
                        }
                        cardContent.addView(v);
                    }
                }
            }
            // Added only when there is at least one sentence; an empty list leaves exampleLayout
            // empty, so a later resume asks again.
            exampleLayout.addView(cardView);
        }
    }
}
