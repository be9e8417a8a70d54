/*
 * Shared bottom-sheet lookup popup for dictionary screens. bindViews wires the frame's views and
 * buttons, and showLookup then fills the frame with a cleaned keyword and slides it into view.
 * bottomFrame.dependencyTag holds the current keyword, which the go, lookup and long-press
 * handlers pass to openTranslators. setSenseText shows a quick formatted entry at once, then loads
 * a fuller search result on a background thread. Hiding slides the frame down by its own height
 * and sets it GONE once it stays off-screen.
 */
package app.lookup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DictionaryFacade;
import app.dialog.PictureDialog;
import app.dictionary.text.Language;
import app.dictionary.text.SelectionActionCallback;
import app.model.Definition;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.DependencyLayout;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.TranslatorsActivity;

import java.util.List;

/**
 * Base activity containing common dictionary lookup features.
 * Provides shared lookup, speak, translate, and picture suggestion functionality.
 */
public abstract class LookupBaseActivity extends BaseActivity {

    protected DependencyLayout bottomFrame;
    protected TextView lookupTextView;
    protected TextView contentTextView;
    protected ImageView closeButton;
    protected ImageView speakButton;
    protected ImageView pictureButton;
    protected ImageView goButton;
    protected LinearLayout ziLayout;
    public ViewGroup coordinatorLayout;
    protected Button lookupButton;
    /**
     * Counts setSenseText calls; a background search result is shown only if no newer call
     * happened since it was requested, so a slow earlier lookup cannot overwrite a newer one.
     */
    private int senseGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after a layout holding these ids is set; every view except coordinatorLayout and
     * ziLayout is dereferenced here, and showLookup null-checks ziLayout.
     */
    protected void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinator);
        ziLayout = findViewById(R.id.ziContainer);
        bottomFrame = findViewById(R.id.bottom_frame);
        lookupTextView = findViewById(R.id.lookupTextView);
        lookupTextView.setCustomSelectionActionModeCallback(
                new SelectionActionCallback(this, lookupTextView));

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> animateBottomFrameOut(v));

        speakButton = findViewById(R.id.speak_button2);
        speakButton.setOnClickListener(v -> speakLookup(v));

        pictureButton = findViewById(R.id.picture_button2);
        pictureButton.setOnClickListener(v -> showPictureSuggestion(v));

        contentTextView = findViewById(R.id.lookupContentTextView);
        contentTextView.setTextIsSelectable(true);
        contentTextView.setCustomSelectionActionModeCallback(
                new SelectionActionCallback(this, contentTextView));

        goButton = findViewById(R.id.go_button);
        goButton.setOnClickListener(v -> onGoClicked(v));
        lookupButton = findViewById(R.id.lookupButton);
        lookupButton.setText("🔍");
        lookupButton.setOnClickListener(v -> onLookupClicked(v));
        lookupButton.setOnLongClickListener(v -> onLookupLongClicked(v));

        // Runs on every layout pass; hideBottomFrameOnLayout uses dependencyEnabled as a once-only
        // flag, so only the first measured layout pushes the frame off-screen.
        bottomFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> hideBottomFrameOnLayout());
    }

    private void onGoClicked(View view) {
        String keyword = bottomFrame.dependencyTag;
        openTranslators(keyword);
    }

    /**
     * Returning true consumes the long press, so the plain click handler does not also fire.
     */
    private boolean onLookupLongClicked(View view) {
        String keyword = bottomFrame.dependencyTag;
        openTranslators(keyword);
        return true;
    }

    private void onLookupClicked(View view) {
        CharSequence s = contentTextView.getText();
        CharSequence s2 = ("--\n");
        // Content of exactly "--\n" sends the keyword to translators. Otherwise the lookup text
        // opens in a new task.
        // The view is selectable, so its text is a Spannable: compare the plain text.
        if (s.toString().equals(s2)) {
            String keyword = bottomFrame.dependencyTag;
            openTranslators(keyword);
        } else {
            CharSequence s1 = lookupTextView.getText();
            if (s1 != null) {
                App.openWordNewTask(this, s1.toString());
            }
        }
    }

    /**
     * Translating by the measured height moves the frame just below its own bounds, e.g. height
     * 400 gives translationY 400. Setting the flag stops later layout passes from hiding a frame
     * that showLookup has since slid in.
     */
    private void hideBottomFrameOnLayout() {
        if (!bottomFrame.dependencyEnabled) {
            int bottomFrameHeight = bottomFrame.getMeasuredHeight();
            bottomFrame.setTranslationY((float) bottomFrameHeight);
            bottomFrame.dependencyEnabled = Boolean.TRUE;
        }
    }

    /**
     * Slides the frame down by its height over 300 ms. The end and cancel handlers only set it
     * GONE when the translation is nonzero, so an animation that finishes at 0 (shown) leaves it
     * visible.
     */
    protected void hideLookup() {
        int bottomFrameHeight = bottomFrame.getMeasuredHeight();
        bottomFrame.animate()
                .setDuration(300)
                .translationY((float) bottomFrameHeight)
                .setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        if (bottomFrame.getTranslationY() != 0.0f) {
                            bottomFrame.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                        if (bottomFrame.getTranslationY() != 0.0f) {
                            bottomFrame.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {
                    }
                });
    }

    /**
     * Close-button handler with the same slide-down and hide as hideLookup.
     */
    private void animateBottomFrameOut(View view) {
        int bottomFrameHeight = bottomFrame.getMeasuredHeight();
        bottomFrame.animate()
                .setDuration(300)
                .translationY((float) bottomFrameHeight)
                .setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        if (bottomFrame.getTranslationY() != 0.0f) {
                            bottomFrame.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                        if (bottomFrame.getTranslationY() != 0.0f) {
                            bottomFrame.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {
                    }
                });
    }

    /**
     * Detects the text's language without a fallback and passes it to translateTo; a code matching
     * "en" in any case, e.g. "EN", is sent as lowercase "en".
     */
    private void speakLookup(View view) {
        String text = lookupTextView.getText().toString();
        Language lang = Language.detect(text, null);

        String langCodeEn = "en";

        if (lang.code.equalsIgnoreCase(langCodeEn)) {
            this.translateTo(text, langCodeEn);
        } else {
            this.translateTo(text, lang.code);
        }
    }

    /**
     * Null or empty keywords are ignored. Otherwise the keyword and its detected language (falling
     * back to "en") go to TranslatorsActivity under the extra "w", and this activity finishes.
     */
    public void openTranslators(String keyword) {
        if (keyword != null && keyword.length() > 0) {
            Language lang = Language.detect(keyword, "en");
            SuggestionItem wItem = new SuggestionItem(keyword, lang.code);

            Intent intent = new Intent(this, TranslatorsActivity.class);
            intent.putExtra("w", wItem);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the lookup text as shown, even if it is empty, with "en" as the detection fallback.
     */
    private void showPictureSuggestion(View view) {
        String text = lookupTextView.getText().toString();
        String langCodeEn = "en";
        Language lang = Language.detect(text, langCodeEn);

        SuggestionItem wItem = new SuggestionItem(text, lang.code);

        PictureDialog dialogFragment = new PictureDialog(this, wItem);
        dialogFragment.show();
    }

    /**
     * The frame is made visible and the keyboard hidden even when the keyword is null or empty;
     * content is only filled for a non-empty cleaned keyword.
     */
    public void showLookup(String keyword) {
        bottomFrame.setVisibility(View.VISIBLE);

        if (keyword != null) {
            // Parentheses and the full-width ideographic space become spaces before trimming, e.g.
            // "(你好)" becomes "你好". The first remaining character alone decides Chinese mode.
            keyword = keyword.replace("(", " ").replace(")", " ").replace("　", " ").trim();

            int wLen = keyword.length();

            if (wLen > 0) {
                char ch0 = keyword.charAt(0);
                boolean isChinese = Language.isCjk(ch0);

                bottomFrame.dependencyTag = keyword;
                lookupTextView.setText(keyword);
                bottomFrame.animate().setDuration(300).translationY(0.0f);

                setSenseText(contentTextView, keyword, isChinese);

                if (ziLayout != null) {
                    ziLayout.removeAllViews();
                    // Per-character views are drawn only for Chinese keywords of at most five
                    // characters; the container is cleared either way, so old characters never
                    // linger.
                    if (isChinese && wLen < 6) {
                        App.renderCharacterViews(this, ziLayout, keyword);
                    }
                }
            }
        }
        hideKeyboard();
    }

    /**
     * LOOK UP from a text selection shows the selection in the lookup popup.
     */
    @Override
    public void lookUpWord(String word) {
        showLookup(word);
    }

    /**
     * Increments senseGeneration even when the keyword has several senses, so any pending
     * background result from an earlier call is dropped.
     */
    public void setSenseText(TextView contentTextView, String keyword, boolean isChinese) {
        boolean prepared = false;
        final int generation = ++senseGeneration;
        // A keyword with "(" or "/" is cut to its first space-separated token, e.g. "run / ran"
        // becomes "run". showLookup strips parentheses, so the "(" branch only matters for other
        // callers.
        if (keyword.contains("(")) {
            String[] w1 = keyword.split(" ");
            if (w1.length > 0)
                keyword = w1[0];
        } else if (keyword.contains("/")) {
            String[] w1 = keyword.split(" ");
            if (w1.length > 0)
                keyword = w1[0];
        }

        // Comma-separated senses take priority over semicolons. Each sense is shown as written,
        // but leading "to", "a", "an" or "the" and any "," or ";" are removed before formatEntry.
        // For example, "to run, a race" looks up "run" and "race". Multi-sense keywords skip the
        // background search.
        if(!isChinese) {
            String[] senses = keyword.split(",");
            if (senses.length > 1) {
                StringBuilder keywordBuilder = new StringBuilder();
                for (String sentence: senses) {
                    sentence = sentence.trim();
                    String formated = DictionaryFacade.formatEntry(sentence.replaceAll("^to\\s+|^a\\s|^an\\s|^the\\s|[,;]", ""), false);

                    keywordBuilder.append(sentence).append("\n").append(formated).append("\n");
                    prepared = true;
                }
                contentTextView.setText(keywordBuilder.toString());
            } else {
                String[] senses2 = keyword.split(";");
                if(senses2.length > 1) {
                    StringBuilder keywordBuilder = new StringBuilder();
                    for (String sentence: senses2) {
                        sentence = sentence.trim();
                        String formated = DictionaryFacade.formatEntry(sentence.replaceAll("^to\\s+|^a\\s|^an\\s|^the\\s|[,;]", ""), false);

                        keywordBuilder.append(sentence).append("\n").append(formated).append("\n");
                        prepared = true;
                    }
                    contentTextView.setText(keywordBuilder.toString());
                }
            }
        }

        if(!prepared) {
            String entryStr = DictionaryFacade.formatEntry(keyword, isChinese);
            contentTextView.setText(entryStr);

            // A final copy is needed because keyword is reassigned above, and the lambda can only
            // capture effectively final locals.
            final String word = keyword;

            // Load the full search result off the UI thread, then show it
            new Thread(() -> {
                String result = DictionaryFacade.formatSearchResult(word, isChinese);
                runOnUiThread(() -> {
                    // The check runs on the UI thread, where senseGeneration is incremented, so a
                    // second lookup made before this search finishes makes the result be
                    // discarded.
                    if (generation == senseGeneration) {
                        fillLookupText(result, isChinese, contentTextView, word);
                    }
                });
            }).start();
        }
    }

    /**
     * Chinese results go before the quick entry already in the view. Non-Chinese text is ordered
     * as the quick entry first, then the search result. A multi-word keyword such as "ice cream"
     * also gets "ice" and "cream" each with its own entry after the search result.
     */
    private static void fillLookupText(String result, boolean isChinese, TextView contentTextView, String keyword) {
        if (isChinese) {
            result = result.concat(contentTextView.getText().toString());
        } else {
            if(keyword.contains(" ")) {
                String[] ws = keyword.split(" ");
                String resultSub = "";
                for (String w: ws) {
                    w = w.trim();
                    resultSub += w + "\n" + DictionaryFacade.formatEntry(w, false) + "\n";
                }
                result = result.concat(resultSub);
            }

            result = contentTextView.getText().toString().concat(result);

            // English search result
            char first = keyword.charAt(0);

            // Definitions are appended only when the keyword starts with a basic Latin character.
            // Each one is written as "•keyword (expanded part of speech)", or "•keyword" without
            // it, followed by the text and a blank line.
            if (Language.isBasicLatin(first)) {
                List<Definition> definitionList = DictionaryFacade.getDefinitions(keyword);

                if (definitionList != null) {
                    for (Definition definition : definitionList) {
                        if (definition.partOfSpeech != null) {
                            result = result.concat("•").concat(keyword).concat(" (")
                                    .concat(DictionaryFacade.expandPartOfSpeech(definition.partOfSpeech)).concat(")\n");
                        } else {
                            result = result.concat("•").concat(keyword).concat("\n");
                        }

                        result = result.concat(definition.text).concat("\n\n");
                    }
                }
            }
        }

        contentTextView.setText(result);
    }
}
