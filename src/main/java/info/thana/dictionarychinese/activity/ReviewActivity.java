/*
 * Shows the user's bookmarked words one at a time as review cards, with each card's meaning hidden
 * until the Show button is pressed. onCreate loads the bookmark list, restores the saved position
 * and works out text sizes and colours; showCurrentCard then rebuilds the whole card body for the
 * entry at index. The next, previous, long-press and delete handlers change index or the list and
 * call showCurrentCard again, which saves index through PrefsStore.setRw each time. Taps on words
 * inside the card, or on the dynamically built word views, go to showLookup, which fills and
 * slides in the bottom lookup panel.
 */
package info.thana.dictionarychinese.activity;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import app.dictionary.text.ClickableRange;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.SelectionActionCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.data.DictionaryFacade;
import app.dialog.PopupDialog;


import com.google.android.gms.ads.AdView;

import app.model.AcademicEntry;
import app.model.Bookmark;
import app.model.Definition;
import app.model.IrregularVerbForms;
import app.model.SynonymGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that a single onClick serves the next, previous, show and
 * headword views, plus every synonym and antonym word view that showCurrentCard creates at run
 * time.
 */
public class ReviewActivity extends app.lookup.LookupBaseActivity implements View.OnClickListener{
    // ideographic space placed between clickable words
    private static final String WORD_GAP = "\u3000";

    /**
     * Word shown on the current card; it stays null until the first card is drawn, and
     * openTranslator, speakWord and deleteWord check it for null before using it.
     */
    private String currentWord = null;
    private LinearLayout contentLayout;

    /**
     * Loaded once in onCreate for all languages and indexed by index; deleteWord removes entries
     * from it directly, and showCurrentCard reads its size into count.
     */
    private ArrayList<Bookmark> reviewWords; //bookmark format
    /**
     * Defaults used when the stored text-size preference is not 0, 1 or 2; onCreate overwrites
     * both values for those three settings.
     */
    private int textSize = 24, smallTextSize = 16;

    /**
     * Set for each card from DictionaryFacade.buildSearchKey; it picks the language code "en" or
     * "zh-cn" for the translator screen and for speech.
     */
    boolean  isEnglish=true;
    private View nextButton, prevButton;
    private TextView wordView;
    private Button showButton, favsButton;

    private AdView adView;
    /**
     * Display density, used to turn dp-style sizes into pixels, for example sp16 = (int)(8 *
     * density), so density 2.0 gives 16 px.
     */
    float density;
    /**
     * accentColor comes from the theme attribute and fills the header strips of the cards;
     * textColor is the pos1 or pos2 colour and is used for part-of-speech labels.
     */
    int accentColor, textColor;
    /**
     * Passed to BaseActivity.wrapViewsInRows when the synonym and antonym rows are laid out; it
     * falls back to 360 when the display reports a width of 0.
     */
    int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        coordinatorLayout=findViewById(R.id.coordinator);
        // With resolveRefs set to true, a colour attribute resolves to its final value, so
        // typedValue.data holds the colour itself and not a resource reference.
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.accentColor, typedValue, true);
        accentColor = typedValue.data;

        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        // Keeps a usable width for the row wrapping further on, in case the metrics report 0.
        if(screenWidth==0) screenWidth=360;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("📜 Review");

        wordView = (TextView) findViewById(R.id.word);
        ImageView backBtn =  findViewById(R.id.back_button);
        // Back goes through onBackPressed, so it behaves the same as the system back key.
        backBtn.setOnClickListener(this::onBackClick);

        nextButton =  findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        // A long press jumps 50 cards, while a short click moves a single card through onClick.
        nextButton.setOnLongClickListener(this::fastForward);

        View deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this::deleteWord);

        favsButton=  findViewById(R.id.favs_button);
        favsButton.setOnClickListener(this::openBookmarks);

        prevButton =  findViewById(R.id.prev_button);
        prevButton.setOnClickListener(this);
        prevButton.setOnLongClickListener(this::fastBackward);



        View soundButton =  findViewById(R.id.speak);
        soundButton.setOnClickListener(this::onSpeakClick);

        View onlineButton =  findViewById(R.id.online);
        onlineButton.setOnClickListener(this::openTranslator);
        // The online translator button is shown only if a network is available when the activity
        // is created.
        if(!App.isNetworkAvailable(this))
            onlineButton.setVisibility(View.GONE);
        else onlineButton.setVisibility(View.VISIBLE);

        showButton = (Button)findViewById(R.id.show_button);
        showButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.c1Layout);
        // INVISIBLE, not GONE, so the hidden meaning still takes up its space and the layout does
        // not jump when Show is pressed.
        contentLayout.setVisibility(View.INVISIBLE);

        reviewWords = DictionaryFacade.getBookmarks(app.model.Language.kAll);
        count = reviewWords.size();
        // Restores the card position saved by the last showCurrentCard call.
        index = PrefsStore.getRw();

        // Clamps the saved position in case the list shrank since it was stored. With an empty
        // list, count - 1 is -1, and the next check turns that into 0.
        if (index >= count) index = count - 1;
        if (index < 0) index = 0;

        // The default 15 matches none of the three cases below, so an unset preference keeps the
        // 24/16 field defaults.
        int prefTextSize = prefs.getInt(DictionaryFacade.textSizeKey, 15);
        if (prefTextSize == 0) {
            textSize=18;
            smallTextSize=14;
        }
        if (prefTextSize == 1) {
            textSize=23;
            smallTextSize=16;
        }
        if (prefTextSize == 2) {
            textSize=30;
            smallTextSize=18;
        }

        // The headword is drawn 8 sp larger than the body, e.g. preference 1 gives 23 + 8 = 31 sp.
        wordView.setTextSize(textSize+8);
        // Tapping the headword opens the full entry through the R.id.word branch of onClick.
        wordView.setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adView);
        LinearLayout layout=(LinearLayout)findViewById(R.id.layout);

        int resid;
        // nightMode 1 selects a black page background and the pos2 colour; any other value selects
        // white and pos1.
        if (nightMode == 1) {
            resid = R.color.pos2;
            layout.setBackground(new ColorDrawable(Color.BLACK));
        } else {
            resid = R.color.pos1;
            layout.setBackground(new ColorDrawable(Color.WHITE));
        }
        textColor=ContextCompat.getColor(this,resid);

        // Called last, once the sizes, colours and view fields above are set.
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The card is rebuilt on every resume from the reviewWords list and the index already in
        // memory.
        showCurrentCard();

        //display ad
        if (adsEnabled) {
            AdRequest ar = new AdRequest.Builder().build();
            // The listener hides the ad view when the ad closes or fails to load, so no empty
            // banner space is left, and shows it again once an ad has loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adView.loadAd(ar);
            // The view is made visible at once, before loading ends; the listener above hides it
            // if loading fails.
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id first. The last branch catches any other TextView that uses
        // this listener, which means the synonym and antonym word views built in showCurrentCard.
        int id = view.getId();
        if (id == R.id.favs_button) {
            Intent i = new Intent(ReviewActivity.this, BookmarksActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (id == R.id.next_button) {
            // Wraps from the last card back to the first, e.g. with count 5, index 4 becomes 0.
            index++;
            if (index >= count) index = 0;
            showCurrentCard();
        } else if (id == R.id.prev_button) {
            index--;
            // Wraps from the first card to the last; the second check covers an empty list, where
            // count - 1 would give -1.
            if (index < 0) index = count - 1;
            if (index < 0) index = 0;
            showCurrentCard();
        } else if (id == R.id.show_button) {
            // Reveals the hidden meaning and hides the bookmarks button, the Show button and the
            // ad so the content has room.
            contentLayout.setVisibility(View.VISIBLE);
            favsButton.setVisibility(View.GONE);
            showButton.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        } else if (id == R.id.word) {
            App.openWord(this,currentWord);
        } else if (view instanceof TextView) {
            // The text of a tapped word view is trimmed and sent to the bottom lookup panel.
            CharSequence cs = ((TextView) view).getText();
            if (cs == null) return;
            String word = cs.toString().trim();
            showLookup(word);
        }

    }
    /**
     * Dismissing the empty-list dialog that showCurrentCard shows also closes this screen.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }
    /**
     * Returns true so the long press is consumed and no ordinary click fires with it. It clamps to
     * the last card instead of wrapping, e.g. count 30 and index 10 give 60, which becomes 29.
     */
    private boolean fastForward(View view) {
        index += 50;
        if (index >= count) index = count - 1;
        showCurrentCard();
        return true;
    }
    /**
     * Moves back 50 cards and stops at the first one, e.g. index 20 becomes -30 and then 0.
     */
    private boolean fastBackward(View view) {
        index -= 50;
        if (index < 0) index = 0;
        showCurrentCard();
        return true;
    }

    /**
     * Click handler for the pinyin line of a Chinese card; it speaks the current card's word.
     */
    private void onSoundClick(View view) {
        speakWord();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }
    private void onSpeakClick(View view) {
        speakWord();
    }


    /**
     * The word is bound when the listener is created, so a tap looks up the head word of that
     * synonym group and not the text of the view.
     */
    private void onSynonymClick(String word, View view) {
        showLookup(word);
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a BookmarksActivity that is already in the task and finishes
     * the activities above it, instead of stacking a new copy.
     */
    private void openBookmarks(View view) {
        Intent i = new Intent(ReviewActivity.this, BookmarksActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Passes the current word as a SuggestionItem whose text field holds the language code chosen
     * from isEnglish. It does nothing when no card has been shown yet.
     */
    private void openTranslator(View view) {
        if (currentWord != null) {
            SuggestionItem item = new SuggestionItem();
            item.label = currentWord;
            if (isEnglish) {
                item.text = "en";
            } else {
                item.text = "zh-cn";
            }
            Intent i = new Intent(ReviewActivity.this, TranslatorsActivity.class);
            i.putExtra("w", item);
            startActivity(i);
            // DictionaryFacade.cachedWord is cleared once the translator screen has been started.
            DictionaryFacade.cachedWord = null;
        }
    }

    /**
     * Opens the synonym-set screen with the extra "m" set to "s"; the header of the synonym-set
     * card calls this.
     */
    private void openSynsets(View view) {
        Intent i = new Intent(ReviewActivity.this, SynsetsActivity.class);
        i.putExtra("m", "s");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    /**
     * Sends the current word and a language code to translateTo; a null or empty word is skipped.
     */
    private void speakWord() {
        if (currentWord!=null&&currentWord.length() > 0)  {
            String language = isEnglish ? "en" : "zh-cn";
            translateTo(currentWord, language);
        }
    }
    /**
     * Acts only when the current word is still bookmarked. It removes the bookmark from storage
     * and the entry from the in-memory list, then clamps index, e.g. count 5 and index 4 become
     * count 4 and index 3.
     */
    private void deleteWord(View view) {

        if (currentWord != null && DictionaryFacade.isBookmarked(currentWord)) {
            DictionaryFacade.removeBookmark(currentWord);

            reviewWords.remove(index);
            count = reviewWords.size();
            // When the last word is deleted, count becomes 0 and index -1; showCurrentCard then
            // shows the empty-list dialog and returns before it reads the list.
            if (index > count - 1) index = count - 1;
            showCurrentCard();
        }
    }

    /**
     * Position of the current card in reviewWords and that list's size; the navigation handlers
     * change index, and showCurrentCard refreshes count.
     */
    int index = 0, count = 0;

    /**
     * Rebuilds the card for reviewWords[index]: it saves the position, resets the visibility of
     * the controls, sets the headword, and adds the meaning and any synonym, antonym, definition,
     * synonym-set and irregular-verb cards to contentLayout.
     */
    public void showCurrentCard() {

        // The position is saved before the empty check, so onCreate clamps a stored value of -1
        // when the screen is next opened.
        PrefsStore.setRw(index);
        count = reviewWords.size();
        // With no words left, a dialog is shown whose dismissal finishes the activity; nothing
        // else on the card is touched.
        if (count == 0) {
            PopupDialog imd = new PopupDialog(this, "NO WORD FOR REVIEW", "When you view any word,Tap at Heart button to add the word to Review list.", "OK");
            imd.setOnDismissListener(this::onDialogDismissed);
            imd.show();
            return;
        }

        // A new card closes the lookup panel and hides the meaning again until Show is pressed.
        hideLookup();
        contentLayout.setVisibility(View.INVISIBLE);
        // show the bookmarks button again after a short delay
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {

            private void showFavsButton() {
                favsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void run() {
                runOnUiThread(this::showFavsButton);
            }
        };
        t.schedule(tt, 480);

        showButton.setVisibility(View.VISIBLE);

        if (adsEnabled) adView.setVisibility(View.VISIBLE);
        int wordcolorResId,textcolorResId;

        if (nightMode == 1) {
            wordcolorResId=R.color.word_a2;
            textcolorResId=R.color.text2;
        } else {
            wordcolorResId=R.color.word_a;
            textcolorResId=R.color.text;
        }
        wordView.setTextColor(ContextCompat.getColor(this,wordcolorResId));
        // Navigation buttons are hidden when there are fewer than two cards, since moving would
        // always land on the same one.
        if (count < 2) {
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }
        TextView tv = (TextView) findViewById(R.id.textview);
        // Position shown as 1-based, e.g. index 2 of 10 cards gives "3 of 10"; Locale.ENGLISH
        // keeps the digits ASCII.
        tv.setText(String.format(Locale.ENGLISH, "%d of %d", index + 1, count));
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(smallTextSize + 5);
        View del  = findViewById(R.id.delete);
        View web  = findViewById(R.id.online);
        del.setVisibility(View.VISIBLE);
        web.setVisibility(View.VISIBLE);

        Bookmark w = reviewWords.get(index);

        LinearLayout container=findViewById(R.id.c1Layout);
        // c1Layout is the same view as contentLayout, so this clears the previous card's body
        // before the new one is built.
        container.removeAllViews();

        currentWord=w.word;
        // isEnglish is taken from the dictionary's search key, while the chinese flag below checks
        // only whether the first character is CJK.
        isEnglish= DictionaryFacade.buildSearchKey(currentWord).isEnglish;
        String s = null;
        // An empty word skips the whole body, so only the counter and buttons are updated.
        if(currentWord.length() > 0) {
            boolean chinese = Language.isCjk(currentWord.charAt(0));
            wordView.setText(currentWord);
            // A base margin of 8 dp in pixels that is reused all through the card, e.g. 16 px at
            // density 2.0.
            int sp16 =(int)(8 * density);
            String puc;
            // Chinese words get a pinyin line that can be tapped to speak the word, plus a
            // translation and a cleaned lookup result; other words get a definition and an empty
            // second line.
            if(chinese){

                TextView tv2=new TextView(this);

                String pf= DictionaryFacade.getPinyinForm(currentWord);

                // The pinyin line is added only when a pinyin form was found.
                if(pf!=null&&pf.length()>0) {
                    tv2.setText(pf);
                    tv2.setTextSize(textSize);
                    tv2.setTypeface(Typeface.DEFAULT_BOLD);
                    tv2.setTextColor(ContextCompat.getColor(this, R.color.sound));
                    tv2.setPadding(20, 15, 20, 15);
                    tv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv2.setOnClickListener(this::onSoundClick);
                    contentLayout.addView(tv2);
                }


                 s =  DictionaryFacade.getTranslation(currentWord);
                 puc =  DictionaryFacade.lookupCleaned(currentWord);
            } else {
                s = DictionaryFacade.getDefinition(currentWord);
                puc = "";
            }

                // These full-width, centred params are shared by both meaning lines and later by
                // each phrase group's suggestion line.
                int cw=LinearLayout.LayoutParams.MATCH_PARENT;

                LinearLayout.LayoutParams  con = new LinearLayout.LayoutParams(cw, WRAP_CONTENT);

                con.gravity= Gravity.CENTER_HORIZONTAL;
                con.setMargins(sp16, 0, sp16, 0) ;

                TextView am=new TextView(this);
                am.setGravity(Gravity.CENTER_HORIZONTAL);
                am.setTextSize(textSize);
                am.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // LinkMovementMethod is what routes taps to the ClickableSpans set on this text;
                // without it the spans do not respond.
                am.setMovementMethod(LinkMovementMethod.getInstance());
                am.setTextColor(ContextCompat.getColor(this,textcolorResId));
                am.setLayoutParams(con);

                contentLayout.addView(am);
                // Turns a comma-separated list into words joined by WORD_GAP, each one a
                // ClickableSpan that looks it up. For "go, walk", "go" takes 0–2, the gap sits at
                // 2, and "walk" takes 3–7.
                if(s.length()>0){
                    String[] parts = s.split(",");

                    List<ClickableRange> rangeList = new ArrayList<>();

                    StringBuilder sb = new StringBuilder();
                    int offset = 0;
                    int i = 0;
                    for (String p : parts){
                        // Offsets are counted from the trimmed text appended to sb, so each span
                        // matches its word exactly and the space after a comma is dropped.
                        p=p.trim();
                        sb.append(p);
                        int ll = p.length();
                        int end = offset + ll;
                        final String text=p;
                        ClickableSpan clickableSpan;
                        clickableSpan = new ClickableSpan(){

                            final String word=text;
                            @Override
                            public void onClick(View widget){
                                showLookup(word);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds){
                                ds.setColor(ContextCompat.getColor(ReviewActivity.this,textcolorResId));
                                ds.setUnderlineText(false);
                            }
                        };
                        rangeList.add(new ClickableRange(clickableSpan, offset, end));
                        // Only words other than the last are followed by a gap, so the string does
                        // not end in WORD_GAP.
                        if (i < parts.length - 1) {
                            sb.append(WORD_GAP);
                            offset = end + WORD_GAP.length();
                        } else offset = end;
                        i++;
                    }
                    // The spans are applied only after sb is complete, since a SpannableString is
                    // made from a fixed snapshot of the text.
                    final SpannableString sstr = new SpannableString(sb);
                    for (ClickableRange item: rangeList){
                        sstr.setSpan(item.span, item.start, item.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    am.setText(sstr);

                }
                else am.setText(s);

                // Second meaning line, filled from puc the same way; for non-Chinese words puc is
                // "", so it stays empty.
                TextView p=new TextView(this);
                p.setTextSize(textSize);
                p.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                p.setMovementMethod(LinkMovementMethod.getInstance());
                p.setTextColor(ContextCompat.getColor(this,textcolorResId));
                p.setLayoutParams(con);

                contentLayout.addView(p);
                // Same split, trim and gap offset logic as above, applied to the cleaned lookup
                // text.
                if(puc.length()>0){
                    String[] parts = puc.split(",");

                    List<ClickableRange> rangeList = new ArrayList<>();

                    StringBuilder sb = new StringBuilder();
                    int offset = 0;
                    int i = 0;
                    for (String p2 : parts){
                        p2=p2.trim();
                        sb.append(p2);
                        int ll = p2.length();
                        int end = offset + ll;
                        final String text=p2;
                        ClickableSpan clickableSpan;
                        clickableSpan = new ClickableSpan(){

                            final String word=text;
                            @Override
                            public void onClick(View widget){
                                showLookup(word);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds){
                                ds.setColor(ContextCompat.getColor(ReviewActivity.this,textcolorResId));
                                ds.setUnderlineText(false);
                            }
                        };
                        rangeList.add(new ClickableRange(clickableSpan, offset, end));
                        if (i < parts.length - 1) {
                            sb.append(WORD_GAP);
                            offset = end + WORD_GAP.length();
                        } else offset = end;
                        i++;
                    }
                    final SpannableString sstrc = new SpannableString(sb);
                    for (ClickableRange item: rangeList){
                        sstrc.setSpan(item.span, item.start, item.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    p.setText(sstrc);

                }
                else p.setText(puc);

            // Synonym and antonym rows are built only for Chinese words; both go into the same
            // card, lll, when both exist.
            if(chinese){
                int px1=(int)(4* density) ;
                List<SynonymGroup> synonymGroups =  DictionaryFacade.getSynonyms(currentWord);
                int synCount = synonymGroups.size();
                LinearLayout lll=null;
                CardView synCardLayout=null;

                // The synonym card is created only when groups exist, and its inner layout lll is
                // kept so the antonym section can be added to it.
                if(synCount>0){
                    synCardLayout = new CardView(this);

                    LinearLayout.LayoutParams cardViewLayout =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
                    // The top margin is sp16 * 2 here, against sp16 when the antonym section has
                    // to create the card itself.
                    cardViewLayout.setMargins(sp16, sp16*2, sp16, sp16);
                    synCardLayout.setLayoutParams(cardViewLayout);
                    synCardLayout.setCardBackgroundColor(Color.WHITE);
                    FrameLayout.LayoutParams  ml1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,            FrameLayout.LayoutParams.WRAP_CONTENT);

                    lll = new LinearLayout(this);
                    lll.setOrientation(LinearLayout.VERTICAL);

                    lll.setLayoutParams(ml1);
                    synCardLayout.addView(lll);

                    LinearLayout.LayoutParams  lp1 =  new LinearLayout.LayoutParams(cw,WRAP_CONTENT);

                    // Accent-coloured header strip holding the white "SYNONYMS" label.
                    FrameLayout frame=new FrameLayout(this);
                    frame.setLayoutParams(lp1);
                    frame.setBackgroundColor(accentColor);

                    lll.addView(frame);
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.setMargins(px1,px1,px1,px1);
                    frameLayoutParams.gravity= Gravity.CENTER_HORIZONTAL;
                    TextView tvT = new TextView(this);
                    tvT.setTextColor(Color.WHITE);
                    tvT.setText("SYNONYMS");
                    tvT.setTypeface(Typeface.DEFAULT_BOLD);
                    tvT.setLayoutParams(frameLayoutParams);
                    tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                    frame.addView(tvT);
                    int si=0;

                    // Each group becomes one row: the current word, "≈", then the group's other
                    // words, each a TextView that looks up its text through onClick.
                    for(SynonymGroup sg: synonymGroups){
                        si++;
                        LinearLayout.LayoutParams lpx =  new LinearLayout.LayoutParams(cw,WRAP_CONTENT);
                        lpx.gravity = Gravity.CENTER_HORIZONTAL;

                        lpx.setMargins(0,12,0,12);
                        LinearLayout llx=new LinearLayout(this);
                        llx.setLayoutParams(lpx);
                        lll.addView(llx);
                        ArrayList<View> viewList=new ArrayList<>();
                        LinearLayout.LayoutParams lp23 = new LinearLayout.LayoutParams( WRAP_CONTENT,WRAP_CONTENT);
                        lp23.setMargins(0,0,sp16,0);
                        TextView tview=new TextView(this);
                        tview.setClickable(true);
                        tview.setTextSize(textSize*0.9f);
                        tview.setTextColor(Color.BLACK);
                        tview.setTypeface(Typeface.DEFAULT_BOLD);
                        tview.setMovementMethod(LinkMovementMethod.getInstance());
                        tview.setText(currentWord);
                        tview.setOnClickListener(this);
                        tview.setLayoutParams(lp23);
                        viewList.add(tview);
                        LinearLayout.LayoutParams lpY =  new LinearLayout.LayoutParams( WRAP_CONTENT,WRAP_CONTENT);
                        lpY.setMargins(0,0,sp16,0);

                        TextView tvI=new TextView(this);
                        tvI.setTextSize(textSize*0.9f);
                        tvI.setTextColor(Color.BLACK);
                        tvI.setTypeface(Typeface.DEFAULT_BOLD);
                        tvI.setText("≈");
                        tvI.setLayoutParams(lpY);

                        viewList.add(tvI);


                        for (int i =0;i<sg.words.size();i++) {
                            String item =sg. words.get(i);
                            // The current word is skipped inside the group because it already
                            // leads the row.
                            if(item.equals(currentWord))
                                continue;
                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                    WRAP_CONTENT,
                                    WRAP_CONTENT);
                            lp2.setMargins(0,0,sp16,0);

                            TextView tv2 =new TextView(this);
                            tv2.setClickable(true);
                            tv2.setTextSize(textSize*0.9f);
                            tv2.setTextColor(Color.BLACK);
                            tv2.setTypeface(Typeface.DEFAULT_BOLD);
                            tv2.setMovementMethod(LinkMovementMethod.getInstance());
                            tv2.setText(item);
                            tv2.setOnClickListener(this);
                            tv2.setLayoutParams(lp2);

                            viewList.add(tv2);
                        }
                        // Lays the collected word views into llx in rows, using the screen width
                        // and the two values 48 and 24.
                        BaseActivity.wrapViewsInRows(llx, viewList,this,screenWidth,48,24);
                        // si counts groups from 1, so a grey divider goes between groups but not
                        // after the last, e.g. 3 groups get dividers after the first and the
                        // second.
                        if(si<synCount){
                            LinearLayout.LayoutParams ll3= new LinearLayout.LayoutParams(
                                    cw,
                                    1);

                            View vw=new View(this);
                            vw.setBackgroundColor(Color.GRAY);
                            vw.setLayoutParams(ll3);
                            lll.addView(vw);
                        }
                    }

                    contentLayout.addView(synCardLayout);
                }


                // The list for the antonym row comes from DictionaryFacade.getTranslations.
                List<String> antonyms = DictionaryFacade.getTranslations(currentWord);
                int antonymCount = antonyms.size();

                if(antonymCount>0) {
                    // If no synonyms created the card, the antonym section creates it here with an
                    // sp16 top margin and adds it to contentLayout itself.
                    if (synCardLayout == null) {
                        synCardLayout = new CardView(this);

                        LinearLayout.LayoutParams cardViewLayout = new LinearLayout.LayoutParams(cw, WRAP_CONTENT);
                        cardViewLayout.setMargins(sp16, +sp16, sp16, +sp16);
                        synCardLayout.setLayoutParams(cardViewLayout);
                        synCardLayout.setCardBackgroundColor(Color.WHITE);
                        FrameLayout.LayoutParams ml1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        lll = new LinearLayout(this);
                        lll.setOrientation(LinearLayout.VERTICAL);

                        lll.setLayoutParams(ml1);
                        synCardLayout.addView(lll);


                        contentLayout.addView(synCardLayout);
                    }
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(cw, WRAP_CONTENT);

                    FrameLayout frame = new FrameLayout(this);
                    frame.setLayoutParams(lp1);
                    frame.setBackgroundColor(accentColor);

                    lll.addView(frame);
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                            WRAP_CONTENT,
                            WRAP_CONTENT);
                    frameLayoutParams.setMargins(px1, px1, px1, px1);
                    frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView tvT = new TextView(this);
                    tvT.setTextColor(Color.WHITE);
                    tvT.setText("ANTONYMS");
                    tvT.setTypeface(Typeface.DEFAULT_BOLD);
                    tvT.setLayoutParams(frameLayoutParams);
                    tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                    frame.addView(tvT);


                    // The antonym row mirrors the synonym row: the current word, then "≠", then
                    // each item as a tappable view.
                    ArrayList<View> viewList = new ArrayList<>();
                    LinearLayout.LayoutParams lp23 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    lp23.setMargins(0, 0, sp16, 0);
                    TextView tview = new TextView(this);
                    tview.setClickable(true);
                    tview.setTextSize(textSize * 0.9f);
                    tview.setTextColor(Color.BLACK);
                    tview.setTypeface(Typeface.DEFAULT_BOLD);
                    tview.setMovementMethod(LinkMovementMethod.getInstance());
                    tview.setText(currentWord);
                    tview.setOnClickListener(this);
                    tview.setLayoutParams(lp23);
                    viewList.add(tview);
                    LinearLayout.LayoutParams lpY = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    lpY.setMargins(0, 0, sp16, 0);

                    TextView tvI = new TextView(this);
                    tvI.setTextSize(textSize * 0.9f);
                    tvI.setTextColor(Color.BLACK);
                    tvI.setTypeface(Typeface.DEFAULT_BOLD);
                    tvI.setText("≠");
                    tvI.setLayoutParams(lpY);

                    viewList.add(tvI);


                    int si2 = 0;
                    for (String nextAntonym : antonyms) {
                        si2++;
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                WRAP_CONTENT,
                                WRAP_CONTENT);
                        lp2.setMargins(0, 0, sp16, 0);

                        TextView tv2 = new TextView(this);
                        tv2.setClickable(true);
                        tv2.setTextSize(textSize * 0.9f);
                        tv2.setTextColor(Color.BLACK);
                        tv2.setTypeface(Typeface.DEFAULT_BOLD);
                        tv2.setMovementMethod(LinkMovementMethod.getInstance());
                        tv2.setText(nextAntonym);
                        tv2.setOnClickListener(this);
                        tv2.setLayoutParams(lp2);

                        viewList.add(tv2);
                    }

                    LinearLayout.LayoutParams lpx = new LinearLayout.LayoutParams(cw, WRAP_CONTENT);
                    lpx.gravity = Gravity.CENTER_HORIZONTAL;

                    lpx.setMargins(0, 12, 0, 12);
                    LinearLayout llx = new LinearLayout(this);
                    llx.setLayoutParams(lpx);
                    lll.addView(llx);
                    BaseActivity.wrapViewsInRows(llx, viewList, this, screenWidth, 48, 24);
                    if (si2 < antonymCount) {
                        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
                                cw,
                                1);

                        View vw = new View(this);
                        vw.setBackgroundColor(Color.GRAY);
                        vw.setLayoutParams(ll3);
                        lll.addView(vw);
                    }
                }

            }
            // Phrase groups come from a key lookup for Chinese and from getPhraseGroups for
            // English, which also fetches the irregular-verb forms and definitions. Any other word
            // leaves groups at 0 and the rest null, so none of the cards below are built.
            SparseArray<List<AcademicEntry>> list = null;
            List<Definition> ds = null;
            int groups = 0;
            IrregularVerbForms suggestion = null;

            if (chinese) {
                list = DictionaryFacade.getPhraseGroupsByKey(currentWord);
                groups = list.size();
            } else if (isEnglish) {
                list = DictionaryFacade.getPhraseGroups(currentWord);
                groups = list.size();
                suggestion = DictionaryFacade.getSuggestion(currentWord);
                ds = DictionaryFacade.getDefinitions(currentWord);
            }

            // The definition card is built only for English words that have at least one
            // definition.
            if(ds!=null&&ds.size()>0){
                CardView synCardLayout = new CardView(this);
                LinearLayout.LayoutParams  layoutParamsx =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
                layoutParamsx.setMargins(sp16, sp16, sp16, sp16);
                synCardLayout.setLayoutParams(layoutParamsx);
                synCardLayout.setCardBackgroundColor(Color.WHITE);
                contentLayout.addView(synCardLayout);
                FrameLayout.LayoutParams  ml2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
                LinearLayout llxb;
                // The bottom margin inside the card leaves space under the last definition.
                ml2.setMargins(0,0,0,sp16);
                llxb = new LinearLayout(this);
                llxb.setOrientation(LinearLayout.VERTICAL);


                llxb.setLayoutParams(ml2);
                synCardLayout.addView(llxb);

                LinearLayout.LayoutParams lp2b =  new LinearLayout.LayoutParams(cw,WRAP_CONTENT);
                FrameLayout frame=new FrameLayout(this);
                lp2b.setMargins(0,0,0,sp16);
                frame.setLayoutParams(lp2b);
                frame.setBackgroundColor(accentColor);
                llxb.addView(frame);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                frameLayoutParams.setMargins(sp16/2,sp16/2,sp16/2,sp16/2);
                frameLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                TextView tvT=new TextView(this);
                tvT.setClickable(true);
                tvT.setTextColor(Color.WHITE);
                tvT.setText("DEFINITION");
                tvT.setTypeface(Typeface.DEFAULT_BOLD);

                tvT.setLayoutParams(frameLayoutParams);
                tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                frame.addView(tvT);


                boolean isFirst=true;
                for(Definition d: ds){
                    // A part-of-speech heading is added only when the definition has one. The
                    // first heading gets no top margin and later ones sp16 / 2, which separates
                    // the groups.
                    if(d.partOfSpeech!=null) {

                        LinearLayout.LayoutParams   layoutParams1 =new LinearLayout.LayoutParams(cw, WRAP_CONTENT);
                        if(isFirst) {
                            layoutParams1.setMargins(sp16, 0, sp16, sp16 / 8);
                            isFirst=false;
                        }
                        else  layoutParams1.setMargins(sp16, sp16/2, sp16, sp16 / 8);
                        TextView tv3 = new TextView(this);
                        tv3.setTextSize(textSize*0.7f);
                        tv3.setTextColor(textColor);
                        tv3.setTypeface(null, Typeface.BOLD);
                        String pos= DictionaryFacade.expandPartOfSpeech(d.partOfSpeech);
                        tv3.setText(pos);
                        tv3.setLayoutParams(layoutParams1);
                        llxb.addView(tv3);
                    }
                    LinearLayout.LayoutParams lp23x = new LinearLayout.LayoutParams(
                            WRAP_CONTENT,
                            WRAP_CONTENT);
                    lp23x.setMargins(sp16, 0, sp16, 0);

                    TextView tvcx=new TextView(this);
                    tvcx.setTextColor(Color.BLACK);
                    tvcx.setTextSize(textSize-2);
                    tvcx.setTypeface(Typeface.SERIF, Typeface.NORMAL);
                    tvcx.setLayoutParams(lp23x);
                    // The definition text is selectable, with SelectionActionCallback supplying
                    // the actions for selected text.
                    tvcx.setTextIsSelectable(true);
                    tvcx.setCustomSelectionActionModeCallback(new SelectionActionCallback(this,tvcx));

                    // "Syn." in the definition text is written out as "SYNONYM:".
                    String mean=d.text.replace("Syn.","SYNONYM:");

                    // A qualifier, when present, is put in front of the definition in parentheses,
                    // e.g. "(formal) text".
                    if(d.qualifier!=null){
                        tvcx.setText("("+d.qualifier+") "+mean);
                    }
                    else  tvcx.setText(mean);
                    llxb.addView(tvcx);
                }
            }


            // Synonym-set card with one block for each group, holding a head word, a suggestion
            // line, a line of related words and an optional antonym line.
            if (groups > 0&&list!=null) {

                CardView cardViewLayout = new CardView(this);

                LinearLayout.LayoutParams  layoutParamsx =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
                layoutParamsx.setMargins(sp16, sp16, sp16, sp16);
                cardViewLayout.setLayoutParams(layoutParamsx);
                cardViewLayout.setCardBackgroundColor(Color.WHITE);
                contentLayout.addView(cardViewLayout);
                FrameLayout.LayoutParams  ml2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout ll2p = new LinearLayout(this);
                ll2p.setOrientation(LinearLayout.VERTICAL);


                ll2p.setLayoutParams(ml2);
                cardViewLayout.addView(ll2p);

                LinearLayout.LayoutParams lp2b =  new LinearLayout.LayoutParams(cw,WRAP_CONTENT);


                FrameLayout frame=new FrameLayout(this);
                lp2b.setMargins(0,0,0,sp16);
                frame.setLayoutParams(lp2b);
                frame.setBackgroundColor(accentColor);
                ll2p.addView(frame);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                        WRAP_CONTENT,
                        WRAP_CONTENT);
                frameLayoutParams.setMargins(sp16/2,sp16/2,sp16/2,sp16/2);
                frameLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                TextView tvT=new TextView(this);
                tvT.setTextColor(Color.WHITE);
                tvT.setText("SYNONYM SET");
                // The header becomes plural when there is more than one group.
                if(groups>1)
                    tvT.setText("SYNONYM SET"+"S");
                tvT.setTypeface(Typeface.DEFAULT_BOLD);
                tvT.setLayoutParams(frameLayoutParams);
                tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Tapping the header opens the synonym-set screen.
                tvT.setOnClickListener(this::openSynsets);
                frame.addView(tvT);

                // Groups are visited by position through keyAt, so a sparse set of keys is walked
                // in SparseArray's ascending key order.
                for(int i=0;i<groups;i++) {
                    List<AcademicEntry> words = list.get(list.keyAt(i));
                    LinearLayout .LayoutParams lp21;

                    lp21 = new  LinearLayout .LayoutParams  (
                            WRAP_CONTENT,
                            WRAP_CONTENT);
                    lp21.gravity = Gravity.CENTER_HORIZONTAL;
                    lp21.setMargins(sp16, 0, sp16, 0);

                    TextView tv2 = new TextView(this);
                    tv2.setTextColor(Color.BLACK);
                    tv2.setTextSize(textSize);
                    tv2.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                    tv2.setLayoutParams(lp21);
                    ll2p.addView(tv2);
                    TextView tvpy = new TextView(this);
                    tvpy.setTextColor(Color.DKGRAY);
                    tvpy.setTextSize(textSize-2);
                    tvpy.setLayoutParams(con);
                    tvpy.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tvpy.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                    tvpy.setMovementMethod(LinkMovementMethod.getInstance());

                    ll2p.addView(tvpy);

                    LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(
                            WRAP_CONTENT,
                            WRAP_CONTENT);
                    lp22.setMargins(sp16, sp16, sp16, sp16);
                    lp22.gravity = Gravity.CENTER_HORIZONTAL;
                    TextView mtv = new TextView(this);
                    mtv.setTextColor(Color.BLACK);
                    mtv.setTextSize(textSize-2);
                    mtv.setLayoutParams(lp22);
                    mtv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    mtv.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                    mtv.setMovementMethod(LinkMovementMethod.getInstance());

                    ll2p.addView(mtv);

                    List<ClickableRange> rangeList = new ArrayList<>();

                    List<ClickableRange> rangeList2 = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    StringBuilder antonymBuilder= new StringBuilder();;
                    int offset = 0;
                    int offset2 = 0;
                    // kind 0 sets the group's head word and its suggestion line, kind 1 entries
                    // are added to the related-words line, and kind 2 entries are collected for
                    // the antonym line. If several kind-0 entries occur, the last one sets the
                    // head.
                    for (final AcademicEntry w1:words){
                        if(w1.kind==0) {
                            final String word=w1.word;
                            tv2.setText(word);
                            tv2.setOnClickListener(v -> onSynonymClick(word, v));
                            List<String> antonym=DictionaryFacade.getSuggestionsFor(w1.word);
                            // With no suggestions, the suggestion line is removed with GONE so it
                            // leaves no blank row.
                            if(antonym.size()>0){

                                List<ClickableRange> rangeList3 = new ArrayList<>();
                                StringBuilder sb3 = new StringBuilder();
                                int offset3=0;
                                for (String a1: antonym){
                                    sb3.append(a1);
                                    int end3=offset3+a1.length();

                                    final  String text3=a1;
                                    ClickableSpan clickableSpan3;

                                    clickableSpan3= new ClickableSpan(){

                                        final String word3=text3;
                                        @Override
                                        public void onClick(View widget){
                                            showLookup(word3);

                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds3){
                                            ds3.setColor(Color.BLACK);
                                            ds3.setUnderlineText(false);
                                        }
                                    };
                                    rangeList3.add(new ClickableRange(clickableSpan3,offset3,end3));
                                    // Here every word, the last included, is followed by WORD_GAP,
                                    // so for "a", "bc" the spans are 0–1 and 2–4 and the text ends
                                    // in a gap.
                                    sb3.append(WORD_GAP);
                                    offset3=end3+WORD_GAP.length();
                                }
                                final SpannableString sstr3 = new SpannableString(sb3);
                                for (ClickableRange item3: rangeList3){
                                    sstr3.setSpan(item3.span, item3.start, item3.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                tvpy.setText(sstr3);
                            }
                            else tvpy. setVisibility(View.GONE);

                        }
                        else {
                            final String word=w1.word;
                            String word2, x;
                            if(w1.kind==1) {
                                sb.append(w1.word);
                                word2 = word;
                                x = word2;
                                int end = offset + w1.word.length();
                                ClickableSpan clickableSpan;

                                clickableSpan = new ClickableSpan() {

                                    // Each span keeps its own word in a final field, so taps on
                                    // different spans look up different words.
                                    final String word = x;

                                    @Override
                                    public void onClick(View widget) {
                                        showLookup(word);

                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.BLACK);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                rangeList.add(new ClickableRange(clickableSpan, offset, end));
                                sb.append(WORD_GAP);
                                offset = end + WORD_GAP.length();
                            }
                            else if(w1.kind==2){
                                antonymBuilder.append(w1.word);
                                word2 = word;
                                x = word2;
                                int end2 = offset2 + w1.word.length();
                                ClickableSpan clickableSpan2;

                                clickableSpan2 = new ClickableSpan() {

                                    final String word = x;

                                    @Override
                                    public void onClick(View widget) {
                                        showLookup(word);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.BLACK);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                rangeList2.add(new ClickableRange(clickableSpan2, offset2, end2));
                                antonymBuilder.append(WORD_GAP);
                                offset2 = end2 + WORD_GAP.length();
                            }
                        }
                    }
                    final SpannableString sstr = new SpannableString(sb);
                    for (ClickableRange item: rangeList){
                        sstr.setSpan(item.span, item.start, item.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mtv.setText(sstr);
                    // The antonym heading and line are added only when at least one kind-2 entry
                    // was found.
                    if(rangeList2.size()>0) {
                        LinearLayout.LayoutParams layoutParamsy =  new LinearLayout .LayoutParams  (
                                WRAP_CONTENT,
                                WRAP_CONTENT);
                        layoutParamsy.setMargins(sp16,sp16+1,sp16,0);
                        layoutParamsy.gravity=Gravity.CENTER_HORIZONTAL;

                        TextView atv=new TextView(this);
                        atv.setTextColor(accentColor);
                        atv.setText("ANTONYMS");
                        atv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                        atv.setTextSize(textSize*0.7f);
                        atv.setLayoutParams(layoutParamsy);
                        atv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        ll2p.addView(atv);

                        LinearLayout.LayoutParams lp22b = new LinearLayout .LayoutParams(
                                WRAP_CONTENT,
                                WRAP_CONTENT);
                        lp22b.setMargins(sp16, sp16, sp16, sp16);
                        lp22b.gravity = Gravity.CENTER_HORIZONTAL;
                        TextView mtv2 = new TextView(this);
                        mtv2.setTextColor(Color.BLACK);
                        mtv2.setTextSize(textSize-2);
                        mtv2.setLayoutParams(lp22b);
                        mtv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        mtv2.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
                        mtv2.setMovementMethod(LinkMovementMethod.getInstance());

                        ll2p.addView(mtv2);



                        final SpannableString sstr2 = new SpannableString(antonymBuilder);
                        for (ClickableRange item2: rangeList2){
                            sstr2.setSpan(item2.span, item2.start, item2.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        mtv2.setText(sstr2);
                    }
                    // A divider goes after every group except the last.
                    if(i<groups-1) {
                        LinearLayout.LayoutParams ll4 = new  LinearLayout .LayoutParams  (
                                cw,
                                1);
                        ll4. setMargins(0,sp16,0,sp16);
                        View vw1=new View(this);
                        vw1.setBackgroundColor(Color.GRAY);
                        vw1.setLayoutParams(ll4);
                        ll2p.addView(vw1);
                    }

                }



            }
            // Only English words get an irregular-verb card; it shows base, past (if present),
            // past participle and present participle as tappable spans joined by WORD_GAP.
            if(suggestion!=null) {
                CardView cardViewLayout = new CardView(this);

                LinearLayout.LayoutParams  layoutParamsx =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
                layoutParamsx.setMargins(sp16, sp16, sp16, sp16);
                cardViewLayout.setLayoutParams(layoutParamsx);
                cardViewLayout.setCardBackgroundColor(Color.WHITE);
                contentLayout.addView(cardViewLayout);
                FrameLayout.LayoutParams  ml2v = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout vll2p = new LinearLayout(this);
                vll2p.setOrientation(LinearLayout.VERTICAL);


                vll2p.setLayoutParams(ml2v);
                cardViewLayout.addView(vll2p);

                LinearLayout.LayoutParams lp2b =  new LinearLayout.LayoutParams(cw,WRAP_CONTENT);


                FrameLayout frame=new FrameLayout(this);
                lp2b.setMargins(0,0,0,sp16);
                frame.setLayoutParams(lp2b);
                frame.setBackgroundColor(accentColor);
                vll2p.addView(frame);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                frameLayoutParams.setMargins(sp16/2,sp16/2,sp16/2,sp16/2);
                frameLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                TextView tvT=new TextView(this);
                tvT.setTextColor(Color.WHITE);
                tvT.setText("IRREGULAR VERB");
                tvT.setTypeface(Typeface.DEFAULT_BOLD);
                tvT.setLayoutParams(frameLayoutParams);
                tvT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                frame.addView(tvT);

                LinearLayout.LayoutParams lp2bb =  new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
                lp2bb.setMargins(sp16/2,0,sp16/2,sp16);
                lp2bb.gravity=Gravity.CENTER_HORIZONTAL;

                TextView verbView=new TextView(this);
                verbView.setTextColor(Color.BLACK);

                verbView.setTextSize(textSize-1);

                verbView.setLayoutParams(lp2bb);
                verbView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                verbView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                verbView.setMovementMethod(LinkMovementMethod.getInstance());

                vll2p.addView(verbView);

                List<ClickableRange> rangeList3 = new ArrayList<>();
                StringBuilder sb3 = new StringBuilder();
                int offset3=0;

                {
                    // The forms object is captured in a final local so the anonymous spans below
                    // can read its base field.
                    final IrregularVerbForms x = suggestion;
                    String word = suggestion.base;
                    sb3.append(word);
                    int end3 = offset3 + word.length();

                    final String text3 = word;

                    ClickableSpan clickableSpan3 = new ClickableSpan() {


                        @Override
                        public void onClick(View widget) {
                            // A form holding several variants is cut to the text before its first
                            // comma, e.g. "a, b" becomes "a". That part is passed both to
                            // translateAsync and to the lookup panel.
                            String text4=text3;
                            if(text4.contains(",")){
                                text4=text4.split(",")[0];
                            }
                            translateAsync(text4);
                            showLookup(text4);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds3) {
                            ds3.setColor(Color.BLACK);
                            ds3.setUnderlineText(false);
                        }
                    };
                    rangeList3.add(new ClickableRange(clickableSpan3, offset3, end3));
                    sb3.append(WORD_GAP);
                    offset3 = end3 + WORD_GAP.length();
                    word = suggestion.past;
                    // The past form is optional; when it is null, neither its text nor its gap is
                    // added, and the offsets continue straight on to the past participle.
                    if(word!=null) {
                        sb3.append(word);
                        end3 = offset3 + word.length();

                        final String text4 = word;

                        clickableSpan3 = new ClickableSpan() {


                            @Override
                            public void onClick(View widget) {
                                // The past form's first variant is translated, but the lookup
                                // panel is opened on the base form.
                                String text5 = text4;
                                if (text5.contains(",")) {
                                    text5 = text5.split(",")[0];
                                }

                                translateAsync(text5);
                                showLookup(x.base);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds3) {
                                ds3.setColor(Color.BLACK);
                                ds3.setUnderlineText(false);
                            }
                        };
                        rangeList3.add(new ClickableRange(clickableSpan3, offset3, end3));
                        sb3.append(WORD_GAP);
                        offset3 = end3 + WORD_GAP.length();
                    }
                    word = suggestion.pastParticiple;

                    sb3.append(word);
                    end3 = offset3 + word.length();

                    final String text4 = word;

                    clickableSpan3 = new ClickableSpan() {


                        @Override
                        public void onClick(View widget) {
                            // Same as the past form: the participle's first variant is translated
                            // while the lookup shows the base.
                            String text5 = text4;
                            if (text5.contains(",")) {
                                text5 = text5.split(",")[0];
                            }

                            translateAsync(text5);
                            showLookup(x.base);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds3) {
                            ds3.setColor(Color.BLACK);
                            ds3.setUnderlineText(false);
                        }
                    };
                    rangeList3.add(new ClickableRange(clickableSpan3, offset3, end3));
                    sb3.append(WORD_GAP);
                    offset3 = end3 + WORD_GAP.length();
                    word = suggestion.presentParticiple;

                    sb3.append(word);
                    end3 = offset3 + word.length();

                    final String text5 = word;

                    clickableSpan3 = new ClickableSpan() {


                        @Override
                        public void onClick(View widget) {
                            String text6 = text5;
                            if (text6.contains(",")) {
                                text6 = text6.split(",")[0];
                            }

                            translateAsync(text6);
                            showLookup(x.base);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds3) {
                            ds3.setColor(Color.BLACK);
                            ds3.setUnderlineText(false);
                        }
                    };
                    // The present participle is the last span and gets no trailing gap.
                    rangeList3.add(new ClickableRange(clickableSpan3, offset3, end3));

                    final SpannableString sstr3 = new SpannableString(sb3);
                    for (ClickableRange item3 : rangeList3) {
                        sstr3.setSpan(item3.span, item3.start, item3.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    verbView.setText(sstr3);
                }
            }


        }
    }

    /**
     * Shows the bottom lookup panel for w. The bookmarks button is hidden and the panel made
     * visible even when w is null or empty, which then returns without filling it.
     */
    @Override
    public void showLookup(String w) {
        favsButton.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.VISIBLE);

        if(w==null||w.length()==0) return;
        // The first character decides whether w is treated as Chinese for the sense text and the
        // character views.
        boolean chinese=Language.isCjk(w.charAt(0));

        // w is stored as the panel's dependencyTag before its text and sense are filled in.
        bottomFrame.dependencyTag=w;
        lookupTextView.setText(w);
        // Slides the panel to translationY 0 over 300 ms.
        bottomFrame.animate().setDuration(300).translationY(0);
        setSenseText(contentTextView,w,chinese);
        // The character area is cleared on every lookup, so characters from a previous word never
        // remain.
        ziLayout.removeAllViews();

        // Character views are drawn only for CJK words shorter than 6 characters, e.g. a
        // 4-character word is drawn and a 6-character one is not.
        if(chinese&&w.length()<6)
            App.renderCharacterViews(this,ziLayout,w);

    }

}
