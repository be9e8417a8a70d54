/*
 * Renders the detail page for one looked-up word as a stack of cards: headword blocks with their
 * entries and HSK tags, a resemblant-words card, an irregular-verb card and an English definition
 * card, plus synonym sets, example sentences and affixes that load in the background.
 * refreshContent is the hub. onResume calls it, and so does onClick for any non-null view. It
 * reads the text-size and theme settings into the sizing and color fields, clears the primary and
 * secondary columns, and rebuilds them from DictionaryFacade lookups on the calling thread. The
 * three background sections run on the executor made in onCreateView and post their views back
 * through a main-looper Handler; the pending flags and the child counts of their layouts stop a
 * refresh from loading them twice. Taps on entries, word links and buttons lead to lookups or to
 * other activities, and some actions are gated by a preference or an unlock check behind a
 * ConfirmDialog.
 */
package app.fragment;

import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.dictionary.text.AdsHelper;
import app.dictionary.text.ClickableRange;
import app.dictionary.text.Deinflector;
import app.dictionary.text.SelectionActionCallback;
import app.dictionary.text.ThreadPools;
import app.model.AcademicEntry;
import app.model.AffixEntry;
import app.model.Definition;
import app.model.EntryGroups;
import app.model.ExampleSentence;
import app.model.IrregularVerbForms;
import app.model.SynonymGroup;
import app.model.WordEntry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.AffixActivity;
import info.thana.dictionarychinese.activity.HSKActivity;
import info.thana.dictionarychinese.activity.ReviewActivity;
import info.thana.dictionarychinese.activity.SynsetsActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;
import info.thana.dictionarychinese.activity.WebsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Reads and writes fields it does not declare (activity, view, word, lowerWord, density, prefs,
 * themeMode, english, container, scrollView), so these come from WordDetailFragment. Implementing
 * OnClickListener lets headword entries, resemblant-word rows, the word span and the web buttons
 * share the single onClick handler.
 */
public class DefinitionFragment extends WordDetailFragment
        implements View.OnClickListener
{
    /**
     * Static, so one value is shared by every instance and read by fetchAffixes through the class
     * name. refreshContent overwrites it with 18, 21 or 26 for text-size modes 0, 1 and 2, so 23
     * holds only until the first refresh.
     */
    static int textSizeBase = 23;
    /**
     * Static color written by refreshContent from the current theme's header resource and read by
     * the TYPE and MEANING labels in fetchAffixes; it stays 0 until the first refresh has run.
     */
    static int headerColor;
    /**
     * Pixel width of the default display, set on each refresh, or 360 when the reported density is
     * zero.
     */
    int screenWidth;
    /**
     * Horizontal padding in pixels for the speak icon on each example row, derived from
     * hskTextSize in refreshContent before any example card can be built.
     */
    int iconPadding;
    int wordColor;
    int textColor;
    int posColor;
    int contrastColor;
    int soundColor;
    int grayColor;
    /**
     * Starts as a dp value chosen by text-size mode (11, 16 or 21) and is then converted to pixels
     * in refreshContent, where it becomes the left margin of every HSK tag.
     */
    int indentMargin;
    /**
     * These defaults are in sp or dp and last only until refreshContent assigns the per-mode
     * values; spacing and rowPadding are converted to pixels there, while the text sizes stay in
     * sp.
     */
    int hskTextSize = 23;
    int smallTextSize = 16;
    int spacing = 3;
    int rowPadding = 1;
    /**
     * Set to 8dp in pixels in onCreateView; the cards use it for outer margins and use half or an
     * eighth of it for header and label spacing.
     */
    int baseMargin = 0;
    int accentColor;
    /**
     * Passed to App.createSpeakIconSpan so the inline speak icon scales with the text-size mode:
     * 0.9, 1.0 or 1.1.
     */
    float textScale = 1;
    /**
     * Card that holds the affix section; showAffixCard swaps its single child or hides it.
     */
    CardView affixCard;
    /**
     * Created lazily by showNotFound and reused for the life of the fragment view; onCreateView
     * resets it to null because a fresh view hierarchy is inflated there.
     */
    TextView notFoundView = null;
    /**
     * Column that receives the first headword block, the blocks for the base verb forms and every
     * card built in refreshContent; refreshContent shows the not-found message only when it is
     * still empty.
     */
    private LinearLayout primaryLayout;
    /**
     * Column for the remaining headword blocks; its children do not count toward the not-found
     * check.
     */
    private LinearLayout secondaryLayout;
    /**
     * Unlike the two columns above, this layout and the synonym-set layout are never cleared in
     * refreshContent, so their child count tells whether a load has already delivered content.
     */
    private LinearLayout exampleLayout;
    private LinearLayout synonymSetLayout;
    private Button exampleButton;
    private Button videoButton;
    private Button collocationButton;
    /**
     * One LayoutParams object shared by every HSK tag view; refreshContent sets its left margin
     * before any block is built, so all tags get the same indent.
     */
    LinearLayout.LayoutParams hskLayoutParams;
    /**
     * Created once in onCreateView from a method reference so every HSK tag reuses the same
     * listener instance.
     */
    View.OnClickListener hskClickListener;

    /**
     * Worker pool for synonym sets, examples and affixes; each task posts its result to the main
     * looper instead of touching this fragment's layouts directly.
     */
    ExecutorService executor;
    /**
     * Set to true just before a load is queued and back to false on the main thread right before
     * the result is shown, so a refresh in between does not queue a second load.
     */
    private boolean synonymSetsPending = false;
    private boolean examplesPending = false;

    /**
     * Cached definitions for the current word; refreshContent fills it once and keeps it only
     * while it is non-empty.
     */
    public ArrayList<Definition> definitions = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of the superclass call is ignored; this method inflates its own layout and
        // stores it in the inherited view field, which the findViewById calls and setupAds read.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_definition, container, false);

        TypedValue tv =  new TypedValue();
        // Resolves the theme's accentColor attribute with resolveRefs set to true, so tv.data
        // holds the color itself; every card header strip uses it as its background.
        this.activity.theme.resolveAttribute(R.attr.accentColor, tv, true);
        accentColor = tv.data;
        // 8dp in pixels; for example, density 2.0 gives 16 and density 2.625 gives 21 after
        // truncation.
        baseMargin = (int) (8 * density);

        this.container = view.findViewById(R.id.linearLayout);
        this.scrollView = view.findViewById(R.id.scrollView);

        this.primaryLayout = view.findViewById(R.id.c1Layout);
        // The new hierarchy has no not-found view yet, so showNotFound must create one again
        // instead of reusing a view from the old hierarchy.
        this.notFoundView = null;
        this.secondaryLayout = view.findViewById(R.id.c2Layout);

        this.exampleLayout = view.findViewById(R.id.csLayout);

        this.synonymSetLayout = view.findViewById(R.id.ssLayout);
        this.affixCard = view.findViewById(R.id.box3);

        this.exampleButton = view.findViewById(R.id.example_button);
        // Registering this fragment routes these buttons into the Button branch of onClick, which
        // picks the WebsActivity mode from the view id.
        this.exampleButton.setOnClickListener(this);
        this.videoButton = view.findViewById(R.id.video_button);
        this.videoButton.setOnClickListener(this);
        this.collocationButton = view.findViewById(R.id.collocation_button);
        this.collocationButton.setOnClickListener(this);
        Button reviewButton = view.findViewById(R.id.review_button);
        // The review button bypasses onClick, so it does not trigger the refresh or the time
        // tracking that onClick performs.
        reviewButton.setOnClickListener(this::openReview);

        // Created before refreshContent can run, because refreshContent sets margins on it and
        // createWordBlock attaches it to HSK tags.
        hskLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hskClickListener = this::onHskTagClick;
        // The pool is created with the first view and reused by later ones; onDestroy shuts it down.
        if (executor == null) executor = ThreadPools.createPool();
        // Must run after view has been inflated, since setupAds looks up the banner views inside
        // it.
        setupAds();

        return view;
    }

    @Override
    public void onDestroy() {
        // Shuts the executor down before super.onDestroy() runs.
        ThreadPools.shutdownService(executor);
        super.onDestroy();
    }

    private void openReview(View v)
    {
        // Uses the inherited activity as the Context and launches through the fragment's own
        // startActivity.
        Intent intent = new Intent(activity, ReviewActivity.class);
        startActivity(intent);
    }

    private void onHskTagClick(View v)
    {
        // The unlock state lives in the "hsk" boolean preference; when it is false or missing, the
        // tap shows the unlock dialog instead of the list.
        if (prefs.getBoolean("hsk", false)) {
            // The tag was attached in createWordBlock; its level comes from
            // DictionaryFacade.countMatches and its word is the block's headword key.
            AcademicEntry tag = (AcademicEntry) v.getTag();
            Intent intent = new Intent(activity, HSKActivity.class);
            intent.putExtra("lv", tag.level);
            intent.putExtra("w", tag.word);
            startActivity(intent);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, "Unlock All HSK 1-6 Vocabulary List", "🔑 "+"Unlock HSK 1-6", "Unlock");
            // The dialog only reports the choice on dismissal; onUnlockDialogDismissed reads its
            // confirmed flag and opens the upgrade screen.
            dialog.setOnDismissListener(this::onUnlockDialogDismissed);
            dialog.show();
        }
    }

    private void expandExamples(LinearLayout layout, View v)
    {
        // Tapping [MORE] without the unlock shows an upgrade dialog and leaves the hidden rows
        // hidden.
        if (activity.hasUnlockedFeatures()) {

            // Removing the [MORE] view first means the loop walks only the header strip, sentence
            // rows and spacers; it turns every remaining child visible, including the rows and
            // spacers hidden from slot 3 on.
            layout.removeView(v);
            for (int y = 0; y < layout.getChildCount(); y++) {
                View w = layout.getChildAt(y);
                w.setVisibility(View.VISIBLE);
            }
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this.activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' to enable [MORE] button and all 500,000 sentences.", "Upgrade");
            dialog.setOnDismissListener(this::onUpgradeDialogDismissed);
            dialog.show();
        }
    }

    /**
     * Builds one card for the whole list on the main thread. The first three sentences are
     * visible, a [MORE] link follows, and the rest stay hidden until expandExamples runs. An empty
     * list adds nothing, so exampleLayout stays empty and the next refresh queues another load.
     */
    private void addExampleCards(List<ExampleSentence> data)
    {
        // Sentences are searched for the exact headword first and for its lower-case form second,
        // to choose the span that is colored blue.
        String target = this.word;
        String lwTarget = this.lowerWord;
        int N = data.size();
        if (N > 0) {
            ExampleSentence es = null;
            Context cx = this.activity;
            int m = (int)(8 * density);
            int p = (int)(4 * density);

            CardView box = new CardView(cx);
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp.setMargins(m, m, m, m);
            box.setLayoutParams(vp);
            box.setCardBackgroundColor(Color.WHITE);
            LinearLayout inner = new LinearLayout(cx);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inner.setOrientation(LinearLayout.VERTICAL);
            inner.setLayoutParams(fp);
            box.addView(inner);

            LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout hl = new FrameLayout(cx);
            hl.setLayoutParams(wp);
            hl.setBackgroundColor(this.accentColor);
            inner.addView(hl);
            FrameLayout.LayoutParams q = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            q.setMargins(p, p, p, p);
            q.gravity = Gravity.CENTER_HORIZONTAL;
            TextView ht = new TextView(cx);
            ht.setTextColor(Color.WHITE);
            // The header reads plural for two or more sentences; N is read here, before the [MORE]
            // slot is counted into it.
            if (N > 1) {
                ht.setText("EXAMPLE SENTENCE"+"S");
            } else {
                ht.setText("EXAMPLE SENTENCE");
            }
            ht.setTypeface(Typeface.DEFAULT_BOLD);
            ht.setLayoutParams(q);
            ht.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            hl.addView(ht);

            // Adds one loop slot for the [MORE] link. With 5 sentences N becomes 6: slots 0 to 2
            // show sentences 0 to 2, slot 3 is the link, and slots 4 and 5 show sentences 3 and 4.
            // With 3 or fewer sentences no link is made.
            if (N > 3) {
                N++;
            }

            // count goes up even on the [MORE] slot, so on the final slot it equals N and no
            // trailing spacer is added after the last row.
            for (int j = 0, count = 0; j < N; j++) {
                count++;
                // slot 3 holds the [MORE] button; the sentences after it start hidden
                if (j == 3) {
                    LinearLayout.LayoutParams qp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    qp.setMargins(p, p, p, p);
                    qp.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView qv = new TextView(cx);
                    qv.setTypeface(Typeface.DEFAULT_BOLD);
                    qv.setTextColor(this.posColor);
                    qv.setText("[MORE]");
                    qv.setClickable(true);
                    qv.setOnClickListener(v2 -> expandExamples(inner, v2));
                    qv.setLayoutParams(qp);
                    qv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    inner.addView(qv);
                    continue;
                }

                // From slot 4 on, the [MORE] slot has taken one index, so slot j shows sentence j
                // - 1.
                if (j < 3) {
                    es = data.get(j);
                } else {
                    es = data.get(j - 1);
                }

                // The case-sensitive match is tried first; only when it fails is the lowered
                // sentence searched for lowerWord. Both branches color target.length() characters
                // from the match position.
                int i = es.sentence.indexOf(target);
                String rawSentence = es.sentence;
                String rawTranslation = es.translation;
                SpannableString contentS = new SpannableString(rawSentence);
                SpannableString contentT = new SpannableString(rawTranslation);
                int skip = target.length();
                if (i != -1) {
                    contentS.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + skip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    i = rawSentence.toLowerCase().indexOf(lwTarget);
                    if (i != -1) {
                        contentS.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + skip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                ImageView speakR = new ImageView(cx);
                speakR.setImageDrawable(App.getSpeakIcon());
                // The icon carries its toggle state in its tag. Starting at "+", the first tap
                // passes the sentence with "en" and sets "-"; the next tap passes the translation
                // with "zh-cn" and sets "+" again.
                speakR.setOnClickListener(v1 -> toggleTranslation(rawTranslation, rawSentence, v1));
                speakR.setTag("+");
                speakR.setPadding(iconPadding, 0, iconPadding + 2, 0);

                TextView labelS = new TextView(cx);
                TextView labelT = new TextView(cx);
                // A generated id is needed because the sentence label is placed with a BELOW rule
                // that refers to the translation label by id.
                labelT.setId(View.generateViewId());
                labelS.setTextColor(Color.BLACK);
                labelT.setTextColor(Color.BLACK);

                labelT.setTextIsSelectable(true);
                // Each selectable label gets its own SelectionActionCallback bound to that label,
                // so custom selection actions act on the text the user selected there.
                labelT.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, labelT));
                labelS.setTextIsSelectable(true);
                labelS.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, labelS));

                // The translation sits on top with extra top padding and the sentence below it
                // with extra bottom padding, so each pair reads as one block between spacers.
                labelT.setPadding(p+4,p+2,p,1);
                labelS.setPadding(p+4,1,p,p+2);

                labelS.setText(contentS);
                labelT.setText(contentT);

                LinearLayout.LayoutParams vp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Rules: the translation is pinned top-start, the sentence sits below it, and the
                // icon is centered vertically at the end. The 36dp end margins on both labels keep
                // their text from running under the icon.
                RelativeLayout.LayoutParams xx = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                xx.addRule(RelativeLayout.CENTER_VERTICAL);
                xx.addRule(RelativeLayout.ALIGN_PARENT_END);

                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp1.addRule(RelativeLayout.BELOW, labelT.getId());
                lp1.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp1.setMarginEnd((int)(36 * density));
                lp2.setMarginEnd((int)(36 * density));

                RelativeLayout ll = new RelativeLayout(cx);
                ll.setLayoutParams(vp2);
                ll.addView(labelT);
                ll.addView(labelS);
                ll.addView(speakR);
                // Rows from slot 3 on start hidden; the same test hides their spacers below, and
                // expandExamples later reveals both.
                if (j < 3) {
                    ll.setVisibility(View.VISIBLE);
                } else {
                    ll.setVisibility(View.GONE);
                }
                inner.addView(ll);

                // The params are assigned after the views are added; addView without params gave
                // them defaults, which these replace before layout.
                speakR.setLayoutParams(xx);
                labelS.setLayoutParams(lp1);
                labelT.setLayoutParams(lp2);

                // A 1-pixel gray divider follows every row except the last; for 5 sentences the
                // slots for sentences 0 to 3 get one and slot 5 does not.
                if (count < N) {
                  LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

                  View spacer = new View(cx);
                  spacer.setBackgroundColor(Color.GRAY);
                  spacer.setLayoutParams(sp);
                  if (j >= 3) {
                      spacer.setVisibility(View.GONE);
                  }
                  inner.addView(spacer);
               }
            }
            // The finished card is attached in one step after all rows are built.
            this.exampleLayout.addView(box);
        }
    }


    /**
     * Runs on an executor thread, queued by loadExampleSentencesAsync; only the data fetch happens
     * here, and building the views is posted to the main looper.
     */
    private void loadExampleSentences(String target)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        List<ExampleSentence> ds = DictionaryFacade.getUsageDetails(target);
        // The pending flag is cleared before the cards are added, so a refresh after this point
        // sees a non-empty layout, or an empty one when no sentences came back, and acts on that.
        handler.post(() -> { examplesPending = false; addExampleCards(ds); });
    }



    private void openSynsets(View v)
    {
        Intent intent = new Intent(this.activity, SynsetsActivity.class);
        intent.putExtra("m", "s");
        // CLEAR_TOP brings an existing SynsetsActivity instance to the front instead of stacking
        // another; the "m" extra set to "s" selects its mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }

    /**
     * Builds the synonym-set card on the main thread from the map posted by fetchSynonymSets. Each
     * map value is one set, whose rows are split by kind: 0 is the set's headword, 1 a synonym, 2
     * an antonym. Empty data leaves synonymSetLayout hidden and empty, so a later refresh queues
     * the load again.
     */
    private void showSynonymSets(SparseArray<List<AcademicEntry>> data)
    {
        Context cx = this.activity;
        int N = data.size();
        if (N > 0) {
            CardView box = new CardView(cx);
            // The layout is made visible only when there is at least one set to show.
            synonymSetLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
            box.setLayoutParams(vp);
            box.setCardBackgroundColor(Color.WHITE);
            synonymSetLayout.addView(box);

            LinearLayout inner = new LinearLayout(cx);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inner.setOrientation(LinearLayout.VERTICAL);
            inner.setLayoutParams(fp);
            box.addView(inner);

            LinearLayout.LayoutParams p2xx = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p2xx.setMargins(0,0,0,baseMargin);
            FrameLayout hl = new FrameLayout(cx);
            hl.setLayoutParams(p2xx);
            hl.setBackgroundColor(this.accentColor);

            inner.addView(hl);
            FrameLayout.LayoutParams q = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int z = baseMargin / 2;
            q.setMargins(z, z, z, z);
            q.gravity = Gravity.CENTER_HORIZONTAL;
            TextView ht = new TextView(cx);
            ht.setTextColor(Color.WHITE);
            if (N > 1) {
                ht.setText("SYNONYM SETS");
            } else {
                ht.setText("SYNONYM SET");
            }
            ht.setTypeface(Typeface.DEFAULT_BOLD);
            ht.setLayoutParams(q);
            ht.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Tapping the header strip text opens the synonym-set browser through openSynsets.
            ht.setOnClickListener(this::openSynsets);
            hl.addView(ht);
            for (int j = 0; j < N; j++) {
                // The sets appear in SparseArray key order, which is ascending by key rather than
                // in insertion order.
                List<AcademicEntry> rows = data.get(data.keyAt(j));
                LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp1.gravity = Gravity.CENTER_HORIZONTAL;
            vp1.setMargins(baseMargin,0,baseMargin,0);

                // headerV and verbsV share vp1, so both are centered with side margins; vp1 is
                // then replaced by new params for the synonym line.
                TextView headerV = new TextView(cx);
                headerV.setTextColor(Color.BLACK);
                headerV.setTextSize(textSizeBase);
                headerV.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                headerV.setLayoutParams(vp1);
            inner.addView(headerV);

            TextView verbsV = new TextView(cx);
            verbsV.setTextColor(Color.DKGRAY);
            verbsV.setTextSize(textSizeBase-2);
            verbsV.setLayoutParams(vp1);
            verbsV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            verbsV.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                // LinkMovementMethod is needed for the ClickableSpans set on this text to receive
                // taps.
                verbsV.setMovementMethod(LinkMovementMethod.getInstance());
                inner.addView(verbsV);

                vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp1.setMargins(baseMargin,baseMargin,baseMargin,baseMargin);
            vp1.gravity = Gravity.CENTER_HORIZONTAL;
            TextView synonymsV = new TextView(cx);
            synonymsV.setTextColor(Color.BLACK);
            synonymsV.setTextSize(textSizeBase-2);
            synonymsV.setLayoutParams(vp1);
            synonymsV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            synonymsV.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                synonymsV.setMovementMethod(LinkMovementMethod.getInstance());
            inner.addView(synonymsV);

                List<ClickableRange> synonymRanges = new ArrayList<>();
                List<ClickableRange> antonymRanges = new ArrayList<>();
                StringBuilder synonyms = new StringBuilder();
                StringBuilder antonyms = new StringBuilder();
                // These offsets start at zero for every set because they are declared inside the
                // set loop. leftOverBytes tracks the synonym string and antonymOffset the antonym
                // string, each counted in chars.
                int leftOverBytes = 0, antonymOffset = 0, c = 0, len = 0, size, baseline = 0;
                for (AcademicEntry ri : rows) {
                    // A kind 0 row becomes the set's clickable title, and its suggestion list
                    // fills verbsV; without a kind 0 row both views stay blank.
                    if (ri.kind == 0) {
                        headerV.setText(ri.word);
                        headerV.setOnClickListener(v -> searchWord(ri.word, v));
                        // This query runs on the main thread, because showSynonymSets is reached
                        // through a Handler post to the main looper.
                        List<String> others = DictionaryFacade.getSuggestionsFor(ri.word);
                        if (others.size() > 0) {
                            List<ClickableRange> locs = new ArrayList<>();
                            StringBuilder buf = new StringBuilder();
                            int offset = 0;
                            // Each suggestion is followed by one U+3000 ideographic space, so
                            // offset grows by length + 1. For "a" and "bc" the text is "a", space,
                            // "bc", space, with spans [0,1) and [2,4).
                            for (String oth: others) {
                                buf.append(oth);
                                size = oth.length();
                                // Each span copies its own word into the surface field, so a tap
                                // looks up the word it covers rather than the last word in the
                                // loop.
                                ClickableSpan sp = new ClickableSpan() {
                                    String surface = oth;
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.BLACK);
                                        ds.setUnderlineText(false);
                                    }
                                    @Override
                                    public void onClick(View widget) {
                                        activity.showLookup(surface);
                                    }
                                };
                                locs.add(new ClickableRange(sp, offset, offset+size));
                                buf.append("\u3000");
                                offset += (size+1);
                            }

                            SpannableString span = new SpannableString(buf);
                            for (ClickableRange ri2 : locs) {
                                span.setSpan(ri2.span, ri2.start, ri2.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            verbsV.setText(span);
                        } else {
                            // With no suggestions, verbsV is removed from the layout flow instead
                            // of leaving an empty gap.
                            verbsV.setVisibility(View.GONE);
                        }
                    } else if (ri.kind == 1) {
                        // For synonyms "big" and "large" the text becomes "big", space, "large",
                        // space, with spans [0,3) and [4,9): baseline is taken from the running
                        // offset, len adds the word length, and one more is added for the
                        // separator.
                        synonyms.append(ri.word);
                        baseline = leftOverBytes;
                        c =  ri.word.length();
                        len = baseline+c;
                        String target = ri.word;
                        ClickableSpan sp = new ClickableSpan() {
                            String surface = target;
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.BLACK);
                                ds.setUnderlineText(false);
                            }
                            @Override
                            public void onClick(View widget) {
                                activity.showLookup(surface);
                            }
                        };
                        synonymRanges.add(new ClickableRange(sp, baseline, len));
                        leftOverBytes = len;
                        synonyms.append("\u3000");
                        leftOverBytes++;
                    } else if (ri.kind == 2) {
                        // Antonyms use the same scheme with their own offset, so their spans index
                        // into the separate antonyms string.
                        antonyms.append(ri.word);
                        baseline = antonymOffset;
                        c =  ri.word.length();
                        len = baseline+c;
                        String target = ri.word;
                        ClickableSpan sp = new ClickableSpan() {
                            String surface = target;
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.BLACK);
                                ds.setUnderlineText(false);
                            }
                            @Override
                            public void onClick(View widget) {
                                activity.showLookup(surface);
                            }
                        };
                        antonymRanges.add(new ClickableRange(sp, baseline, len));
                        antonymOffset = len;
                        antonyms.append("\u3000");
                        antonymOffset++;
                    }
                }

                // The synonym line is always set, and stays empty when the set has no kind 1 rows.
                SpannableString span = new SpannableString(synonyms);
                for (ClickableRange ri2 : synonymRanges) {
                    span.setSpan(ri2.span, ri2.start, ri2.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                synonymsV.setText(span);

                // The ANTONYMS label and its word line are added only when at least one kind 2 row
                // exists.
                if (antonymRanges.size() > 0) {
                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(baseMargin,baseMargin+1,baseMargin,0);
                    vp1.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView antV = new TextView(cx);
                    antV.setTextColor(accentColor);
                    antV.setText("ANTONYMS");
                    antV.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                    antV.setTextSize(textSizeBase* 0.7f);
                    antV.setLayoutParams(vp1);
                    antV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    inner.addView(antV);

                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(baseMargin,baseMargin,baseMargin,baseMargin);
                    vp1.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView antV2 = new TextView(cx);
                    antV2.setTextColor(Color.BLACK);
                    antV2.setTextSize(textSizeBase-2);
                    antV2.setLayoutParams(vp1);
                    antV2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    antV2.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                    antV2.setMovementMethod(LinkMovementMethod.getInstance());
                    inner.addView(antV2);

                    span = new SpannableString(antonyms);
                    for (ClickableRange ri2 : antonymRanges) {
                        span.setSpan(ri2.span, ri2.start, ri2.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    antV2.setText(span);
                }

                // A gray divider with margins separates sets; none follows the last one.
                if (j < N - 1) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(0,baseMargin,0,baseMargin);
                    View hline = new View(this.activity);
                    hline.setLayoutParams(lp);
                    hline.setBackgroundColor(Color.GRAY);
                    inner.addView(hline);
                }
            }
        }
    }

    /**
     * Runs on an executor thread; the query happens here and the views are built after the post
     * reaches the main looper.
     */
    private void fetchSynonymSets(String target, Handler handler)
    {
        SparseArray<List<AcademicEntry>> ds = DictionaryFacade.getPhraseGroups(target);
        // Clearing the flag inside the posted block keeps it true until the result is really shown
        // on the main thread.
        handler.post(() -> { synonymSetsPending = false; showSynonymSets(ds); });
    }

    private void loadSynonymSets(String target)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // The Handler is made on the calling thread but bound to the main looper, so the worker
        // can post back without a Looper of its own.
        executor.execute(() -> fetchSynonymSets(target, handler));
    }

    private void searchWord(String word, View v) 
    {
        // Takes a View so it fits View.OnClickListener lambdas; only the word is used.
        activity.showLookup(word);
    }

    private void searchChinese(String word, View v) 
    {
        // Sends the word through translateTo with the "zh-cn" code; the label bound in
        // bindRelatedWord uses this.
        activity.translateTo(word, "zh-cn");
    }

    private void toggleTranslation(String translation, String word, View v)
    {
        // The tag must be a String ("+" or "-"); the speak icon gets "+" in addExampleCards before
        // any tap.
        String tag = (String) v.getTag();
        if (tag.equals("-")) {
            activity.translateTo(translation, "zh-cn");
            v.setTag("+");
        } else {
            activity.translateTo(word, "en");
            v.setTag("-");
        }
    }

    private void bindRelatedWord(String label, String word, TextView tv)
    {
        // Shows the label but binds the headword, so a tap sends the headword, not the label, to
        // searchChinese.
        tv.setText(label);
        tv.setOnClickListener((v) -> { searchChinese(word, v); });
    }

    /**
     * The view is created once per fragment view, then reused and added again on later calls. Visibility, color and
     * text are set on every call so they follow the current theme and word.
     */
    private void showNotFound()
    {
        ViewGroup inner = this.primaryLayout;
        LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not scaled by density, and they apply only when the view
        // is first created.
        vp1.setMargins(32,40,32,32);
        vp1.gravity = Gravity.CENTER_HORIZONTAL;
        if (this.notFoundView == null) {
            this.notFoundView = new TextView(this.activity);
            this.notFoundView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.notFoundView.setTextSize(22);
            this.notFoundView.setLayoutParams(vp1);
            this.notFoundView.setTextIsSelectable(true);
            this.notFoundView.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, this.notFoundView));
        }
        // Added again on each call, because refreshContent clears primaryLayout first.
        inner.addView(this.notFoundView);
        this.notFoundView.setVisibility(View.VISIBLE);
        // Theme mode 1 is the dark theme: refreshContent paints the container black in that mode,
        // so the text is made white here.
        if (themeMode == 1) {
            this.notFoundView.setTextColor(Color.WHITE);
        } else {
            this.notFoundView.setTextColor(Color.BLACK);
        }
        // Quotes the current word, so the message follows whatever word is loaded when the refresh
        // runs.
        this.notFoundView.setText("\""+word+"\""+" not found!");
    }

    private void loadAffixesAsync(String target)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // The whole fetchAffixes call, including building its views, runs on the worker; only
        // showAffixCard is posted back.
        executor.execute(() -> fetchAffixes(target, handler));
    }

    private void onUpgradeDialogDismissed(DialogInterface dialog)
    {
        ConfirmDialog cd2 = (ConfirmDialog) dialog;
        // confirmed is read after the dialog closes, so closing it by any other path leaves it
        // false and nothing opens.
        if (cd2.confirmed) {
            Intent intent2 = new Intent(this.activity, UpgradeActivity.class);
            this.activity.startActivity(intent2);
        }
    }

    private void onUnlockDialogDismissed(DialogInterface dialog) {
        ConfirmDialog cd2 = (ConfirmDialog) dialog;
        if (cd2.confirmed) {
            Intent intent2 = new Intent(activity, UpgradeActivity.class);
            // The "kid" extra set to "hsk" tells UpgradeActivity which unlock led here.
            intent2.putExtra("kid", "hsk");
            startActivity(intent2);
        }
    }

    private void openAffix(AffixEntry radical, View v)
    {
        Intent intent = new Intent(this.activity, AffixActivity.class);
        // Passes the affix id and "t" set to 1 to AffixActivity.
        intent.putExtra("id", radical.id);
        intent.putExtra("t", 1);
        this.activity.startActivity(intent);
    }

    private void showAffixCard(LinearLayout vg)
    {
        // A null layout means fetchAffixes found no data, so the card is hidden and emptied.
        // Otherwise removeAllViews runs before the add, so repeated refreshes replace the section
        // instead of stacking copies.
        if (vg != null) {
            affixCard.setVisibility(View.VISIBLE);
            affixCard.removeAllViews();
            affixCard.addView(vg);
        } else {
            affixCard.setVisibility(View.GONE);
            affixCard.removeAllViews();
        }
    }

    /**
     * Queries the affixes and builds the whole section on the executor thread, then posts the
     * layout, or null for no data, to showAffixCard on the main looper. Each entry adds its affix
     * text (tappable, opening AffixActivity), a TYPE pair unless the type is "root", and a MEANING
     * pair, each only when non-empty.
     */
    private void fetchAffixes(String w, Handler handler)
    {
        List<AffixEntry> data = DictionaryFacade.getRadicals(w);
        int N = data.size();
        LinearLayout layout = null;
        if (N > 0) {
            layout = new LinearLayout(this.activity);
            FrameLayout.LayoutParams qp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // p is 8dp and z is 4dp in pixels; for example, density 2.0 gives 16 and 8.
            int p = (int)(8 * density);
            int z = (int)(4 * density);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(qp);

            LinearLayout.LayoutParams hp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout transcriptionV = new LinearLayout(this.activity);
            transcriptionV.setLayoutParams(hp2);
            // This header takes its color from App.getAccentColor instead of the theme attribute
            // resolved in onCreateView.
            transcriptionV.setBackgroundColor(App.getAccentColor(this.activity));
            transcriptionV.setOrientation(LinearLayout.VERTICAL);
            layout.addView(transcriptionV);

            LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp1.setMargins(z,z,z,0);
            vp1.gravity = Gravity.CENTER_HORIZONTAL;
            TextView v = new TextView(this.activity);
            v.setTextColor(Color.WHITE);
            v.setText("AFFIX");
            v.setTypeface(Typeface.DEFAULT_BOLD);
            v.setLayoutParams(vp1);
            transcriptionV.addView(v);

            vp1= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vp1.gravity = Gravity.CENTER_HORIZONTAL;
            vp1.setMargins(z,0,z,z);
            v = new TextView(this.activity);
            v.setTextColor(Color.WHITE);
            // this.word is read here on the worker thread, at build time, not when the task was
            // queued.
            v.setText(this.word);
            v.setLayoutParams(vp1);
            transcriptionV.addView(v);

            String ls;
            int j = 0;
            for (AffixEntry r : data) {
                ls = r.getAffixText();
                // The affix text is the only tappable part of an entry; it opens AffixActivity for
                // that entry.
                if (ls != null && ls.length() > 0) {
                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(p,p,p,p);
                    vp1.gravity = Gravity.CENTER_HORIZONTAL;
                    v = new TextView(this.activity);
                    v.setOnClickListener(v2 -> openAffix(r, v2));
                    v.setTextSize(DefinitionFragment.textSizeBase);
                    v.setTextColor(Color.BLACK);
                    v.setText(ls);
                    v.setLayoutParams(vp1);
                    layout.addView(v);
                }

                ls = r.type;
                if (ls != null && ls.length() > 0) {
                    // The type check ignores case, so "Root" and "ROOT" are skipped as well.
                    if (!r.type.equalsIgnoreCase("root")) {
                        vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        vp1.setMargins(p,0,p,0);
                        vp1.gravity = Gravity.CENTER_HORIZONTAL;
                        v = new TextView(this.activity);
                        // Label and value sizes scale from the static textSizeBase: with mode 1
                        // (21) the label is 12.6sp and the value 16.8sp.
                        v.setTextSize(DefinitionFragment.textSizeBase * 0.6f);
                        v.setTextColor(DefinitionFragment.headerColor);
                        v.setTypeface(Typeface.DEFAULT_BOLD);
                        v.setText("TYPE");
                        v.setLayoutParams(vp1);
                        layout.addView(v);

                        vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        vp1.setMargins(p,0,p,p);
                        vp1.gravity = Gravity.CENTER_HORIZONTAL;
                        v = new TextView(this.activity);
                        v.setTextSize(DefinitionFragment.textSizeBase * 0.8f);
                        v.setTextColor(Color.BLACK);
                        v.setText(r.type);
                        v.setLayoutParams(vp1);
                        layout.addView(v);
                    }
                }
                ls = r.meaning;
                if (ls != null && ls.length() > 0) {
                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(p,0,p,0);
                    vp1.gravity = Gravity.CENTER_HORIZONTAL;
                    v = new TextView(this.activity);
                    v.setTextSize(DefinitionFragment.textSizeBase * 0.6f);
                    v.setTextColor(DefinitionFragment.headerColor);
                    v.setTypeface(Typeface.DEFAULT_BOLD);
                    v.setText("MEANING");
                    v.setLayoutParams(vp1);
                    layout.addView(v);

                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(p,0,p,p);
                    vp1.gravity = Gravity.CENTER_HORIZONTAL;
                    v = new TextView(this.activity);
                    // Only the meaning text is selectable, with the app's own selection actions.
                    v.setTextIsSelectable(true);
                    v.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, v));
                    v.setTextSize(DefinitionFragment.textSizeBase * 0.8f);
                    v.setTextColor(Color.BLACK);
                    v.setText(r.meaning);
                    v.setLayoutParams(vp1);
                    layout.addView(v);
                }


                // j counts entries, so the divider goes between entries and not after the last; an
                // entry with every field empty still gets one.
                j++;
                if (j < N) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    View hline = new View(this.activity);
                    hline.setLayoutParams(lp);
                    hline.setBackgroundColor(Color.GRAY);
                    layout.addView(hline);
                }
            }

        }

        // A copy is needed because layout is reassigned above and a lambda can capture only an
        // effectively final local.
        LinearLayout layoutRef = layout;
        handler.post(() -> showAffixCard(layoutRef));
    }

    public void setupAds()
    {
        // Does nothing unless the activity has ads enabled.
        if (activity.adsEnabled) {
            View banner1Primary = this.view.findViewById(R.id.banner1Primary);
            View banner1Secondary = this.view.findViewById(R.id.banner1Secondary);
            View mrect1Primary = this.view.findViewById(R.id.mrect1Primary);
            View mrect1Secondary = this.view.findViewById(R.id.mrect1Secondary);
            // Each slot pairs two views of different banner types looked up by id; the casts
            // require the layout to declare each id with the matching class.
            AdsHelper.loadAdBanner(null, (AdView) banner1Primary, (BannerView) banner1Secondary);
            AdsHelper.loadAdBanner(null, (AdView) mrect1Primary, (BannerView) mrect1Secondary);
        }
    }

    /**
     * Builds a block with the headword and its speak icon, followed by its entries with optional labels and HSK tags.
     */
    public LinearLayout createWordBlock(final String word, List<WordEntry> defn)
    {
        // textSizeBase / 2 is integer division before the density scale: with 21 and density 2.0
        // it gives 10 * 2.0, so p is 20 pixels.
        int p = (int)(textSizeBase / 2 * density);
        final Context context = this.activity;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView wordV = new TextView(this.activity);
        wordV.setPadding(p,p,0,0);
        wordV.setTextColor(contrastColor);
        wordV.setTextSize(textSizeBase * 1.3f);
        // This plain text is overwritten below by the spanned version.
        wordV.setText(word);
        wordV.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(wordV);
        
        int N = word.length();
        String plainWord = word;
        // Six trailing spaces give room for the sound span over [N, N+3) and the icon span on the
        // character at N+1.
        SpannableString content = new SpannableString(word+"      ");

        final String current = plainWord;
        {
            // Tapping just past the word sends the word through translateTo with the "en" code.
            ClickableSpan touchSoundListener = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    activity.translateTo(current, "en");
                }
            };
            
            // Tapping the word itself goes through onClick, which, after a refresh, strips any
            // bullet, trims the trailing spaces and looks the word up.
            ClickableSpan touchWordListener = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(grayColor);
                }

                @Override
                public void onClick(View widget) {
                    DefinitionFragment.this.onClick(widget);
                }
            };

            content.setSpan(touchWordListener, 0, N, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(touchSoundListener, N, N+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Object speakIconSpan = App.createSpeakIconSpan(this.textScale, themeMode);
            // The icon replaces the second space after the word; INCLUSIVE_EXCLUSIVE lets it grow
            // with text inserted at its start.
            content.setSpan(speakIconSpan, N+1, N+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Recolors the part of the headword that matches the lowered search word; for headword
        // "Walk" and search "walk" the whole word [0,4) takes contrastColor.
        int i = word.toLowerCase().indexOf(this.lowerWord);
        if (i != -1) {
            content.setSpan(new ForegroundColorSpan(this.contrastColor), i, i + this.lowerWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        wordV.setText(content);

        // A null entry list gives a block with only the headword line.
        if (defn != null) {
            for (WordEntry r : defn) {
                // The bullet is a prefix that onClick strips before lookup, so a tap looks up the
                // bare headword.
                String text = "\u2022 " + r.headword;

                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0,this.rowPadding,0,0);
                
                TextView v = new TextView(this.activity);
                v.setClickable(true);
                v.setTextSize(textSizeBase*1f);
                v.setTextColor(textColor);
                v.setPadding(p*3,0,0,0);
                v.setMovementMethod(LinkMovementMethod.getInstance());
                v.setText(text);
                v.setOnClickListener(this);
                row.addView(v);
                layout.addView(row);

                // The label is shown only for headwords shorter than 5 chars, and only when a
                // label exists.
                if (r.headword.length() < 5) {
                    String label = r.label;
                    if (label != null) {
                        v = new TextView(this.activity);
                        v.setTextColor(soundColor);
                        v.setTextSize(textSizeBase*1.2f);
                        v.setPadding(p,0,0,0);
                        v.setMovementMethod(LinkMovementMethod.getInstance());
                        row.addView(v);
                        bindRelatedWord(label, r.headword, v);
                    }
                }

                // A non-zero count adds an "HSK" tag with that number, for example "HSK3" for 3.
                int hsk = DictionaryFacade.countMatches(r.headword);
                if (hsk != 0) {
                    v = new TextView(this.activity);
                    v.setTextColor(contrastColor);
                    v.setTextSize(this.hskTextSize);
                    int half = p / 2;
                    v.setPadding(half,0,half,0);
                    v.setOnClickListener(this.hskClickListener);
                    v.setText("HSK"+hsk);
                    v.setTypeface(Typeface.DEFAULT_BOLD);
                    v.setLayoutParams(hskLayoutParams);
                    AcademicEntry tag = new AcademicEntry();
                    tag.level = hsk;
                    // The tag stores the block's headword, not the entry's, so onHskTagClick opens
                    // the list at the block word.
                    tag.word = word;
                    v.setTag(tag);
                    // Theme mode 1 uses the button_np2 background and any other mode uses
                    // button_np.
                    if (themeMode == 1) {
                        v.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.button_np2));
                    } else {
                        v.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.button_np));
                    }
                    row.addView(v);
                }
            }
        }
        return layout;
    }

    /**
     * Rebuilds the whole definition view for the current word.
     */
    public void refreshContent()
    {
        // Runs on every resume and every non-null click. It applies size and color settings,
        // rebuilds both columns from scratch on this thread, and starts the background sections
        // only when they are empty and idle. Mode values other than 0, 1 and 2 leave the size
        // fields as they were.
        int textSizeMode = prefs.getInt(DictionaryFacade.textSizeKey, 1);

        if (textSizeMode == 0) {
            textSizeBase = 18;
            hskTextSize = 16;
            smallTextSize = 13;
            this.textScale = 0.9f;
            indentMargin = 11;
            spacing = 3;
            rowPadding = 1;
        }
        if (textSizeMode == 1) {
            textSizeBase = 21;
            hskTextSize = 18;
            smallTextSize = 14;
            spacing = 4;
            rowPadding = 2;
            this.textScale = 1f;
            indentMargin = 16;
        }
        if (textSizeMode == 2) {
            textSizeBase = 26;
            hskTextSize = 22;
            smallTextSize = 16;
            spacing = 5;
            rowPadding = 3;
            this.textScale = 1.1f;
            indentMargin = 21;
        }

        // Integer division first: mode 1 gives (18 / 2 - 2) = 7, and density 2.0 makes iconPadding
        // 14 pixels.
        iconPadding = (int) ((this.hskTextSize/2 - 2)*density);
        // These three fields are converted from dp to pixels here; the per-mode assignments above
        // must run first, since they store dp values.
        indentMargin = (int) (indentMargin * density);
        // The shared HSK params get the new indent before createWordBlock attaches them to tags.
        hskLayoutParams.setMargins(indentMargin, 0, 0,0);
        spacing = (int)(spacing * density);
        rowPadding = (int)(rowPadding * density);

        int wordColorRes;
        int textColorRes;
        int soundRes, headerRes, posRes, contrastRes, grayRes;
        // Mode 1 picks the dark-theme color resources and a black container; any other value picks
        // the light ones with white.
        if (themeMode == 1) {
            soundRes = R.color.sound2;
            headerRes = R.color.header2;
            wordColorRes = R.color.word_c2;
            textColorRes = R.color.text2;
            posRes = R.color.pos2;
            contrastRes = R.color.white;
            grayRes = R.color.gray01;
            this.container.setBackgroundColor(Color.BLACK);
        } else {
            soundRes = R.color.sound;
            headerRes = R.color.header;
            wordColorRes = R.color.word_c;
            textColorRes = R.color.text;
            posRes = R.color.pos1;
            contrastRes = R.color.black;
            grayRes = R.color.gray23;
            this.container.setBackgroundColor(Color.WHITE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A reported density of 0 counts as unusable metrics, and 360 is used as the width
        // instead.
        if (metrics.density != 0) {
            screenWidth = (int)metrics.widthPixels;
        } else {
            screenWidth = 360;
        }
        wordColor = ContextCompat.getColor(this.activity, wordColorRes);
        textColor = ContextCompat.getColor(this.activity, textColorRes);
        headerColor = ContextCompat.getColor(this.activity, headerRes);
        soundColor = ContextCompat.getColor(this.activity, soundRes);
        posColor = ContextCompat.getColor(this.activity, posRes);
        contrastColor = ContextCompat.getColor(this.activity, contrastRes);
        grayColor = ContextCompat.getColor(this.activity, grayRes);

        Button moreButton = this.view.findViewById(R.id.more_button);
        // The more button carries no id case in onClick, so a tap on it only refreshes the
        // content.
        moreButton.setOnClickListener(this);

        // Only the two columns are cleared; the example, synonym-set and affix sections keep their
        // content across refreshes.
        this.primaryLayout.removeAllViews();
        this.secondaryLayout.removeAllViews();

        // The three web buttons appear only when a network is connected and the word is English.
        if (App.isNetworkConnected && english) {
            this.collocationButton.setVisibility(View.VISIBLE);
            this.exampleButton.setVisibility(View.VISIBLE);
            this.videoButton.setVisibility(View.VISIBLE);
        } else {
            this.collocationButton.setVisibility(View.GONE);
            this.exampleButton.setVisibility(View.GONE);
            this.videoButton.setVisibility(View.GONE);
        }

        String w = this.word;
        int N = w.length();
        IrregularVerbForms transcription = null;
        if (N > 1) {
            // Irregular verb forms are looked up only for words longer than one char.
            transcription = DictionaryFacade.getSuggestion(w);
        }
        EntryGroups s = DictionaryFacade.getInflection(w);
        // When the word has no entries, the lookup retries with simpler forms in order:
        // parenthesised parts removed, then the deinflected form, then the second or third
        // space-separated word.
        if (s.keys.size() == 0) {
            // drop parenthesised parts and retry
            String trimmedW = w.replaceAll("\\(.+?\\)", "");
            trimmedW = trimmedW.trim();
            s = DictionaryFacade.getInflection(trimmedW);
            if (s.keys.size() == 0) {
                // The deinflect step runs only for words longer than 3 chars (the original length
                // N), and the word-split fallback inside it runs only when deinflect returns
                // non-null.
                if (N > 3) {
                    String tempW = Deinflector.deinflect(trimmedW);
                    if (tempW != null) {
                        s = DictionaryFacade.getInflection(tempW);
                        if (s.keys.size() == 0) {
                            // Splits the original word, not the trimmed one. The third word is
                            // tried only when the second lookup returns null entries, not when it
                            // returns an empty key list.
                            String[] words = this.word.split(" ");
                            if (words.length > 1) {
                                s = DictionaryFacade.getInflection(words[1]);
                                if (s.entries == null) {
                                    if (words.length > 2) {
                                        s = DictionaryFacade.getInflection(words[2]);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Words of 3 chars or fewer skip deinflection and go straight to the
                    // word-split fallback.
                    String[] words = this.word.split(" ");
                    if (words.length > 1) {
                        s = DictionaryFacade.getInflection(words[1]);
                        if (s.entries == null) {
                            if (words.length > 2) {
                                s = DictionaryFacade.getInflection(words[2]);
                            }
                        }
                    }
                }
            }
         }

        int cs = s.keys.size();
        View synCard = null;
        if (cs > 0) {
            HashMap<String, List<WordEntry>> data = s.entries;
            int j = 0;
            for (String k : s.keys) {
                boolean is2ndLine;
                LinearLayout vg = createWordBlock(k, data.get(k));
                // Keys that are basic forms of w go to the primary column with the first key. For
                // w = "walk", "to walk" (length 7 = N+3) and "walked" (w + "ed") qualify, and
                // other keys go to the secondary column.
                if (k.length() == N + 3) {
                    is2ndLine = (k.substring(0, N + 3).equals("to " + w));
                } else if (k.length() == N + 5) {
                    // The N+5 case matches "to " + w + "en"; w + "d" and w + "ed" are N+1 and N+2
                    // long, so they can only be reached in the last branch.
                    is2ndLine = (k.substring(0, N + 5).equals("to " + w + "en"));
                } else {
                    is2ndLine = (k.equals(w + "d") || k.equals(w + "ed"));
                }

                if (j == 0 || is2ndLine) {
                    this.primaryLayout.addView(vg);
                } else {
                    this.secondaryLayout.addView(vg);
                }
                j++;

                // The resemblant-words card is built only for the key equal to the searched word,
                // and it is added to the primary column after all blocks.
                if (k.equals(w)) {
                    List<SynonymGroup> synonyms = DictionaryFacade.getAntonyms(w);
                    int cr = synonyms.size();
                    if (cr > 0) {
                        int p = (int) (density * 4);
                        synCard = new CardView(this.activity);
                        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        vp.setMargins(baseMargin, baseMargin * 2, baseMargin, baseMargin);
                        synCard.setLayoutParams(vp);
                        ((CardView) synCard).setCardBackgroundColor(Color.WHITE);
                        
                        LinearLayout inner = new LinearLayout(this.activity);
                        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        inner.setOrientation(LinearLayout.VERTICAL);
                        inner.setLayoutParams(fp);
                        ((CardView) synCard).addView(inner);

                        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        FrameLayout hl = new FrameLayout(this.activity);
                        hl.setLayoutParams(wp);
                        hl.setBackgroundColor(this.accentColor);
                        inner.addView(hl);
                        FrameLayout.LayoutParams q = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        q.setMargins(p, p, p, p);
                        q.gravity = Gravity.CENTER_HORIZONTAL;
                        TextView ht = new TextView(this.activity);
                        ht.setTextColor(Color.WHITE);
                        ht.setText("RESEMBLANT WORDS");
                        ht.setTypeface(Typeface.DEFAULT_BOLD);
                        ht.setLayoutParams(q);
                        ht.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        hl.addView(ht);


                        int k2;
                        boolean hasSpared;
                        // Each group gets an optional "◦" header and then one row per synonym; a
                        // gray line separates groups.
                        for (int i = 0; i < cr; i++) {
                            k2 = 0;
                            hasSpared = false;
                            SynonymGroup synGroup = synonyms.get(i);
                            // hasSpared records that a header was shown, so the rows below skip
                            // their top padding.
                            if (synGroup.word != null && synGroup.word.length() > 0) {
                                hasSpared = true;
                                LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                vp1.setMargins(baseMargin,baseMargin,baseMargin,baseMargin);
                                TextView headerV = new TextView(this.activity);
                                headerV.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, headerV));
                                headerV.setTextIsSelectable(true);
                                headerV.setTextSize(textSizeBase);
                                headerV.setTextColor(Color.BLACK);
                                headerV.setText("\u25E6 "+synGroup.word);
                                headerV.setLayoutParams(vp1);
                                inner.addView(headerV);

                        } else {
                            k2 = 0;
                        }
                            
                        // k2 is always 0, so every synonym is listed; notes is read at the same
                        // index, so it must hold at least as many items as synonyms.
                        for (int j2 = k2; j2 < synGroup.synonyms.size(); j2++) {
                                String synWord = synGroup.synonyms.get(j2);
                            String itemNote = synGroup.notes.get(j2);
                            LinearLayout row = new LinearLayout(this.activity);
                            row.setBaselineAligned(false);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            if (hasSpared) {
                                row.setPadding(baseMargin, 0, baseMargin, baseMargin);
                            } else {
                                row.setPadding(baseMargin, baseMargin, baseMargin, baseMargin);
                            }

                            LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            vp1.setMargins(0,0,baseMargin,0);
                            TextView v = new TextView(this.activity);
                            v.setClickable(true);
                            v.setTextSize(textSizeBase*0.9f);
                            v.setTextColor(Color.BLACK);
                            v.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                            v.setMovementMethod(LinkMovementMethod.getInstance());
                            v.setText(synWord);
                            // The word view routes to onClick, which refreshes and then looks up
                            // its trimmed text.
                            v.setOnClickListener(this);
                                v.setLayoutParams(vp1);
                                row.addView(v);

                                // A null note leaves the row with only the word; a present one is
                                // bottom-aligned, smaller and selectable.
                                if (itemNote != null) {
                                    vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    vp1.gravity = Gravity.BOTTOM;
                                    v = new TextView(this.activity);
                                    v.setClickable(true);
                                    v.setTextSize(textSizeBase*0.85f);
                                    v.setTextColor(Color.DKGRAY);
                                    v.setTextIsSelectable(true);
                                    v.setText(itemNote);
                                    v.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, v));
                                    v.setLayoutParams(vp1);
                                    row.addView(v);
                                }
                                inner.addView(row);
                        }

                        if (i < cr - 1) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                            View hline = new View(this.activity);
                            hline.setBackgroundColor(Color.GRAY);
                            hline.setLayoutParams(lp);
                            inner.addView(hline);
                        }
                    }

                    }
                }
            }

            if (synCard != null) {
                this.primaryLayout.addView(synCard);
            }

            // The irregular-verb card is built only inside the branch where at least one key was
            // found, so a word with forms but no entries shows none.
            if (transcription != null) {
                CardView box = new CardView(this.activity);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vp.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
                box.setLayoutParams(vp);
                box.setCardBackgroundColor(Color.WHITE);
                this.primaryLayout.addView(box);

                LinearLayout inner = new LinearLayout(this.activity);
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                inner.setOrientation(LinearLayout.VERTICAL);
                inner.setLayoutParams(fp);
                box.addView(inner);

                LinearLayout.LayoutParams p2xx = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p2xx.setMargins(0,0,0,baseMargin);
                FrameLayout hl = new FrameLayout(this.activity);
                hl.setLayoutParams(p2xx);
                hl.setBackgroundColor(this.accentColor);
                inner.addView(hl);

                int z = baseMargin / 2;
                FrameLayout.LayoutParams q = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                q.setMargins(z, z, z, z);
                q.gravity = Gravity.CENTER_HORIZONTAL;
                TextView ht = new TextView(this.activity);
                ht.setTextColor(Color.WHITE);
                ht.setText("IRREGULAR VERB");
                ht.setTypeface(Typeface.DEFAULT_BOLD);
                ht.setLayoutParams(q);
                ht.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                hl.addView(ht);

                LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wp.setMargins(z, 0, z, baseMargin);
                wp.gravity = Gravity.CENTER_HORIZONTAL;
                TextView wordV = new TextView(this.activity);
                wordV.setTextColor(Color.BLACK);
                wordV.setTextSize(textSizeBase-1);
                wordV.setLayoutParams(wp);
                wordV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                wordV.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                wordV.setMovementMethod(LinkMovementMethod.getInstance());
                inner.addView(wordV);

                List<ClickableRange> clickables = new ArrayList<>();
                StringBuilder wordsC = new StringBuilder();
                String tempWord = transcription.base;
                wordsC.append(tempWord);
                // Offsets are counted in chars, with one U+3000 after each form except the last.
                // For "go", "went", "gone" and "going" the spans are [0,2), [3,7), [8,12) and
                // [13,18).
                int originalLen = tempWord.length(), leftOverBytes = 0+originalLen, size;
                final String base = tempWord;
                // Tapping the base form uses its first comma-separated part for both the
                // translation and the lookup.
                ClickableSpan sp2 = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String cs2 = base;
                        if (cs2.contains(","))
                            cs2 = cs2.split(",")[0];
                        activity.translateAsync(cs2);
                        activity.showLookup(cs2);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(false);
                    }
                };
                clickables.add(new ClickableRange(sp2, 0, originalLen));
                wordsC.append("\u3000");
                leftOverBytes++;

                tempWord = transcription.past;
                // The past form is optional; when it is null, the past participle follows the base
                // directly.
                if (tempWord != null) {
                    wordsC.append(tempWord);
                    size = tempWord.length();
                    final String verb = tempWord;
                    ClickableSpan sp = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            String cs2 = verb;
                            if (cs2.contains(","))
                                cs2 = cs2.split(",")[0];
                            activity.translateAsync(cs2);
                            // Other forms translate their own first comma-separated part but
                            // always look up the full base string.
                            activity.showLookup(base);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.BLACK);
                            ds.setUnderlineText(false);
                        }
                    };
                    clickables.add(new ClickableRange(sp, leftOverBytes, leftOverBytes+size));
                    wordsC.append("\u3000");
                    leftOverBytes = leftOverBytes+size;
                    leftOverBytes++;
                }
                final StringBuilder wordsAb = wordsC;

                tempWord = transcription.pastParticiple;
                // The past participle and present participle are appended and measured with no
                // null check, so both must be non-null whenever transcription is.
                wordsAb.append(tempWord);
                size = tempWord.length();
                final String verb2 = tempWord;
                ClickableSpan sp = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        String cs2 = verb2;
                        if (cs2.contains(","))
                            cs2 = cs2.split(",")[0];
                        activity.translateAsync(cs2);
                        activity.showLookup(base);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(false);
                    }
                };
                clickables.add(new ClickableRange(sp, leftOverBytes, leftOverBytes+size));
                wordsAb.append("\u3000");
                leftOverBytes = leftOverBytes+size;
                leftOverBytes++;

                tempWord = transcription.presentParticiple;
                wordsAb.append(tempWord);
                size = tempWord.length();
                final String verb3 = tempWord;
                sp = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        String cs2 = verb3;
                        if (cs2.contains(","))
                            cs2 = cs2.split(",")[0];
                        activity.translateAsync(cs2);
                        activity.showLookup(base);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(false);
                    }
                };
                clickables.add(new ClickableRange(sp, leftOverBytes, leftOverBytes+size));

                // All spans are applied to one SpannableString built from the final text, so every
                // range must match the offsets counted above.
                SpannableString span = new SpannableString(wordsAb);
                for (ClickableRange vi : clickables) {
                    span.setSpan(vi.span, vi.start, vi.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordV.setText(span);
            }
        }

        // Definitions are fetched once. A non-empty list stays in the field, so later refreshes
        // rebuild the card from it. An empty one is reset to null so the next refresh asks again.
        if (english) {
            if (this.definitions == null) this.definitions = DictionaryFacade.getDefinitions(w);
            List<Definition> meanings = this.definitions;
            // Only a non-empty list builds the DEFINITION card; an empty one is dropped so the
            // next refresh queries again.
            if (meanings.size() > 0) {
                CardView csv1 = new CardView(this.activity);
                LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vp1.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
                csv1.setLayoutParams(vp1);
                csv1.setCardBackgroundColor(Color.WHITE);
                this.primaryLayout.addView(csv1);

                LinearLayout inner = new LinearLayout(this.activity);
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fp.setMargins(0, 0, 0, baseMargin);
                inner.setOrientation(LinearLayout.VERTICAL);
                inner.setLayoutParams(fp);
                csv1.addView(inner);

                LinearLayout.LayoutParams wa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wa.setMargins(0, 0, 0, baseMargin);
                FrameLayout hl = new FrameLayout(this.activity);
                hl.setLayoutParams(wa);
                hl.setBackgroundColor(this.accentColor);
                inner.addView(hl);

                FrameLayout.LayoutParams q = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int z = baseMargin / 2;
                q.setMargins(z, z, z, z);
                q.gravity = Gravity.CENTER_HORIZONTAL;
                TextView ht = new TextView(this.activity);
                ht.setClickable(true);
                ht.setTextColor(Color.WHITE);
                ht.setText("DEFINITION");
                ht.setTypeface(Typeface.DEFAULT_BOLD);
                ht.setLayoutParams(q);
                ht.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                hl.addView(ht);


                // The first part-of-speech label has no top margin; later ones get half of
                // baseMargin to set the groups apart.
                boolean first = true;
                for (Definition vi : meanings) {
                    if (vi.partOfSpeech != null) {
                        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (first) {
                            // The bottom margin is an eighth of baseMargin, truncated: 21 pixels
                            // gives 2.
                            hp.setMargins(baseMargin, 0, baseMargin, baseMargin / 8);
                            first = false;
                        } else {
                            hp.setMargins(baseMargin, baseMargin / 2, baseMargin, baseMargin / 8);
                        }
                        TextView labelV = new TextView(this.activity);
                        labelV.setTextSize(textSizeBase * 0.7f);
                        labelV.setTextColor(this.posColor);
                        labelV.setTypeface(null, Typeface.BOLD);
                        // The raw part-of-speech code is expanded by DictionaryFacade before
                        // display.
                        labelV.setText(DictionaryFacade.expandPartOfSpeech(vi.partOfSpeech));
                        labelV.setLayoutParams(hp);
                        inner.addView(labelV);
                    }

                    LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vp.setMargins(baseMargin, 0, baseMargin, 0);
                    TextView meaningV = new TextView(this.activity);
                    meaningV.setTextColor(Color.BLACK);
                    meaningV.setTextSize(textSizeBase -2);
                    meaningV.setTypeface(Typeface.SERIF, Typeface.NORMAL);
                    meaningV.setLayoutParams(vp);
                    meaningV.setTextIsSelectable(true);
                    meaningV.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, meaningV));
                    // Each "Syn." marker in the text is spelled out, and a qualifier, when
                    // present, is prefixed in parentheses.
                    String text = vi.text.replace("Syn.", "SYNONYM:");
                    if (vi.qualifier != null) meaningV.setText("("+vi.qualifier+") "+text);
                    else meaningV.setText(text);
                    inner.addView(meaningV);
                }
            } else {
                this.definitions = null;
            }
        }

        // Only the primary column counts; a word whose blocks all land in the secondary column,
        // with no card in the primary one, still shows not found.
        if (this.primaryLayout.getChildCount() == 0) showNotFound();
        // The synonym-set and example sections are not cleared by refreshContent. They are loaded
        // only while still empty and not already loading, so a refresh keeps the cards already shown.
        if (this.synonymSetLayout.getChildCount() == 0 && !synonymSetsPending) { synonymSetsPending = true; loadSynonymSets(activity.word); }
        if (this.exampleLayout.getChildCount() == 0 && !examplesPending) { examplesPending = true; loadExampleSentencesAsync(activity.word); }

        // Affixes are requested only for words longer than 3 chars, and the request runs again on
        // every refresh, each time replacing the card.
        if (this.word != null && this.word.length() > 3) loadAffixesAsync(this.word);
    }

    private void loadExampleSentencesAsync(String w)
    {
        // The example query runs on the worker, and loadExampleSentences posts the card building
        // back to the main looper.
        executor.execute(() -> loadExampleSentences(w));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the content after super.onResume().
        refreshContent();
    }

    @Override
    public void onClick(View v)
    {
        // A null view returns before the refresh and the time tracking.
        if (v == null) {
            return;
        }
        activity.onTimeSpent(80);
        // Every handled click rebuilds the content first; the synonym, example and affix loads may
        // be queued again by this call.
        refreshContent();
        // Button is tested first because Button extends TextView; in the reverse order every
        // button would fall into the lookup branch.
        if (v instanceof Button) {
            int id = v.getId();
            if (id == R.id.example_button) {
                // Called before WebsActivity opens, for each of the three web modes.
                activity.markPendingRefresh();
                Intent intent = new Intent(getContext(), WebsActivity.class);
                // "qx" carries the word and "tx" the mode: "exs" for examples, "col" for
                // collocations, "vdo" for videos.
                intent.putExtra("qx", this.word);
                intent.putExtra("tx", "exs");
                startActivity(intent);
            } else if (id == R.id.collocation_button) {
                activity.markPendingRefresh();
                Intent intent = new Intent(getContext(), WebsActivity.class);
                intent.putExtra("qx", this.word);
                intent.putExtra("tx", "col");
                startActivity(intent);
            } else if (id == R.id.video_button) {
                activity.markPendingRefresh();
                Intent intent = new Intent(getContext(), WebsActivity.class);
                intent.putExtra("qx", this.word);
                intent.putExtra("tx", "vdo");
                startActivity(intent);
            }
        } else if (v instanceof TextView) {
            // Handles headword entries, the word span and resemblant-word views. The bullet prefix
            // and surrounding spaces are removed, so "• walk" is looked up as "walk".
            CharSequence text = ((TextView) v).getText();
            if (text != null) {
                String s = text.toString();
                s = s.replace("\u2022 ", "");
                s = s.trim();
                activity.showLookup(s);
            }
        }
    }
}
