/*
 * Shows a dictionary entry for one word in a tabbed pager. The word arrives either from inside the
 * app through the "w" extra or from other apps through text-processing or share intents. onCreate
 * resolves and checks the word, hands any language other than English or Simplified Chinese to
 * TranslatorsActivity, and builds tabs whose number depends on language and network. Prev/Next
 * move through two shared lists in App (backStack and pendingWords), each move replacing this
 * activity with a new one. Interstitial ads are loaded once time counted by onTimeSpent passes a
 * random per-instance threshold, which onResume lowers for heavy users, and are shown on back.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;


import app.data.DictionaryFacade;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.dialog.PictureDialog;
import app.dialog.PopupDialog;

import app.fragment.WordDetailFragment;
import app.lookup.LookupBaseActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

public class WordActivity extends LookupBaseActivity implements View.OnClickListener, View.OnLongClickListener {
    protected ImageButton prevButton;
    protected ImageButton nextButton;
    /**
     * Latches true once onTimeSpent finds the threshold passed; after that the time checks are
     * skipped and only the load conditions remain.
     */
    boolean adReady = false;
    /**
     * True only for the in-app "w" path; it controls Prev/Next visibility, the home button and
     * whether the last-update time is saved on destroy.
     */
    boolean launchedByWord;
    InterstitialAd interstitialAd = null;
    ViewPager2 pager;
    ViewPager2.OnPageChangeCallback pageCallback;
    int startPage, widthPx;
    TextView wordTextView;
    ImageView favButton;
    private boolean favorite;

    public String word = null;
    public float density = 1;
    public String language;
    boolean english;

    /**
     * Counted in milliseconds, starting at 65 so the first small increments land just below the
     * 300 ms floor in onTimeSpent.
     */
    private int timeSpent = 65;
    /**
     * Drawn once per instance in onCreate (App.randomInt(0, 1000)) and lowered in onResume for
     * users with many viewed words; a lower value makes an ad ready sooner.
     */
    private int adThreshold = 0;
    public Language textInfo;
    int selectedPage;
    SuggestionItem suggestion;
    Intent intent;
    Resources resources;

    /**
     * Acts on the state before the flip: a bookmarked word is removed and shows the empty heart,
     * otherwise it is added and shows the filled heart. Either snackbar action opens the review
     * screen.
     */
    private void toggleFavorite(View view) {
        if (favorite) {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart2));
            DictionaryFacade.removeBookmark(word);
            App.showSnackbar(this, coordinatorLayout, "\"" + word + "\" IS REMOVED FROM REVIEW", -1,
                    "REVIEW", this::onUndoReviewClick);
        } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart1));
            DictionaryFacade.addBookmark(word);
            App.showSnackbar(this, coordinatorLayout, "\"" + word + "\" IS ADDED INTO REVIEW", -1,
                    "REVIEW", this::onAddReviewClick);
        }
        favorite = !favorite;
    }

    private void onTranslatorClick(final View view) {
        // Buttons are only wired when appEnabled is true, but the check repeats the network gate
        // here.
        if (appEnabled) openTranslators();
    }

    private void onImagesClick(final View view) {
        if (appEnabled) {
            PictureDialog pictureDialog = new PictureDialog(WordActivity.this, suggestion);
            pictureDialog.show();
        }
    }

    private void onHomeClick(View view) {
        Intent intent = new Intent(WordActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, dropping every
        // activity above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A page opened from another app starts a fresh word trail, so words left from an earlier
     * visit are not offered by Prev/Next.
     */
    private void prepareExternalLaunch() {
        App.backStack.clear();
        App.pendingWords.clear();
        App.clearCurrentWord();
    }

    private void openReview() {
        Intent intent = new Intent(WordActivity.this, ReviewActivity.class);
        // CLEAR_TOP reuses a ReviewActivity already in the stack and closes whatever sits above it
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void showLookup(String text) {
        // The bottom frame becomes visible before the text checks, so null or blank input still
        // shows the frame with its previous content.
        bottomFrame.setVisibility(View.VISIBLE);
        if (text == null) return;
        // Parentheses and the ideographic space (U+3000) become plain spaces before trimming. For
        // example "(你好)" cleans to "你好", which counts as CJK by its first character.
        String cleanText = text.replace("(", " ").replace(")", " ").replace("　", " ").trim();
        if (cleanText.length() <= 0) return;
        boolean cjkText = Language.isCjk(cleanText.charAt(0));
        bottomFrame.dependencyTag = text;
        lookupTextView.setText(text);
        bottomFrame.animate().setDuration(300).translationY(0);
        setSenseText(contentTextView, cleanText, cjkText);
        ziLayout.removeAllViews();
        // Character views get the raw text, and only for CJK text shorter than 6 characters:
        // "(你好)" has length 4 and is rendered, a 7-character phrase is not.
        if (cjkText && text.length() < 6) {
            App.renderCharacterViews(this, ziLayout, text);
        }
    }

    // The longer the word page is used, the higher the random threshold may be for an ad to load
    public void onTimeSpent(int milliSeconds) {
        timeSpent += milliSeconds;
        if (!adReady) {
            // A threshold of 555 or more never passes any step, so only the reductions in onResume
            // can make an ad ready for such an instance.
            if (timeSpent > 6500) {
                adReady = adThreshold < 555;
            } else if (timeSpent > 5000) {
                adReady = adThreshold < 500;
            } else if (timeSpent > 3000) {
                adReady = adThreshold < 400;
            } else if (timeSpent > 2000) {
                adReady = adThreshold < 350;
            } else if (timeSpent > 1500) {
                adReady = adThreshold < 300;
            } else if (timeSpent > 1000) {
                adReady = adThreshold < 250;
            } else if (timeSpent > 750) {
                adReady = adThreshold < 200;
            } else if (timeSpent > 500) {
                adReady = adThreshold < 150;
            } else if (timeSpent > 400) {
                adReady = adThreshold < 100;
            } else if (timeSpent > 300) {
                adReady = adThreshold < 80;
            } else {
                // At 300 ms or less nothing is decided and no load is attempted.
                return;
            }
        }
        if (timeSpent > 300) {
            // The null check keeps one load per loaded ad; after a failed load the callback resets
            // the field, so a later call may retry.
            if (adsEnabled && adReady && interstitialAd == null) {
                createAds();
            }
        }
    }

    private void createAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Clears the shared AdsHelper flag before showing the loaded ad, then continues the normal
        // back handling.
        if (interstitialAd != null) {
            AdsHelper.adsEnabled = false;
            interstitialAd.show(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        if (view instanceof ImageButton) {
            int id = view.getId();
            if (id == R.id.next_button) {
                // pendingWords is used as a stack: the last entry is taken, removed and opened in
                // a new WordActivity, and this one finishes.
                int size = App.pendingWords.size();
                if (size > 0) {
                    String word = App.pendingWords.get(size - 1);
                    App.pendingWords.remove(size - 1);
                    Intent intent = new Intent(WordActivity.this, WordActivity.class);
                    intent.putExtra("w", word);
                    startActivity(intent);
                    finish();
                }
            } else if (id == R.id.prev_button) {
                int size = App.backStack.size();
                if (size > 0) {
                    // Going back takes the last backStack entry and pushes the current word onto
                    // pendingWords, so Next can return to it. The current word is cleared before
                    // the new activity starts.
                    String word = App.backStack.get(size - 1);
                    App.pendingWords.add(this.word);
                    App.backStack.remove(size - 1);
                    App.clearCurrentWord();
                    Intent intent = new Intent(WordActivity.this, WordActivity.class);
                    intent.putExtra("w", word);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (view instanceof ImageView) {
            int id = view.getId();
            if (id == R.id.speak_button2) {
                String text = lookupTextView.getText().toString();
                // English lookup text goes to translateAsync; any other detected language is
                // passed to translateTo with its code.
                Language languageInfo = Language.detect(text, null);
                if (languageInfo.code.equalsIgnoreCase("en")) {
                    translateAsync(text);
                } else {
                    translateTo(text, languageInfo.code);
                }
            } else if (id == R.id.speak_button) {
                // Speaks the page word with the Chinese code, whatever the detected language was.
                translateTo(suggestion.label, "zh-cn");
            } else if (id == R.id.back_button) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh threshold per instance, so each word page draws its own chance of an ad.
        adThreshold = App.randomInt(0, 1000);
        intent = getIntent();
        boolean textDataShared = false;
        String action = intent.getAction();
        String mimeType = intent.getType();
        if (mimeType != null) {
            // Only plain-text intents that carry an action count as shared text; anything else
            // falls through to the in-app "w" extra path.
            textDataShared = mimeType.equals("text/plain") && action != null;
        }

        if (textDataShared && "android.intent.action.PROCESS_TEXT".equals(action)) {
            CharSequence processText = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
            // Text-processing launches try the selected text first, then the data string, then the
            // SEND-style text extra, and finish if all are null.
            word = processText == null ? null : processText.toString();
            if (word == null) {
                if ((word = intent.getDataString()) == null) {
                    if ((word = intent.getStringExtra("android.intent.extra.TEXT")) == null) {
                        finish();
                        return;
                    }
                }
            }
            word = word.trim();
            textInfo = Language.detect(word, null);
            suggestion = new SuggestionItem(word, textInfo == null ? null : textInfo.code);
            // Text from other apps starts a new trail and checks the network directly, marking the
            // page as not launched by a word.
            prepareExternalLaunch();
            appEnabled = App.isNetworkAvailable(this);
            launchedByWord = false;

        } else if (textDataShared && "android.intent.action.SEND".equals(action)) {
            if ((word = intent.getDataString()) == null) {
                word = intent.getStringExtra("android.intent.extra.TEXT");
            }
            if (word == null) {
                finish();
                return;
            }
            word = word.trim();
            textInfo = Language.detect(word, null);
            suggestion = new SuggestionItem(word, textInfo == null ? null : textInfo.code);
            prepareExternalLaunch();
            appEnabled = App.isNetworkAvailable(this);
            launchedByWord = false;


        } else {
            word = intent.getStringExtra("w");
            if (word == null) {
                finish();
                return;
            }
            // The in-app path passes "en" to Language.detect, while the shared-text paths pass
            // null, and finishes when no language comes back.
            textInfo = Language.detect(word, "en");
            if (textInfo == null) {
                finish();
                return;
            }
            suggestion = new SuggestionItem(word, textInfo.code);
            // The cached App flag is used first; the direct network check runs only when the cache
            // says offline.
            appEnabled = App.isNetworkConnected;
            if (!appEnabled) appEnabled = App.isNetworkAvailable(this);
            launchedByWord = true;
        }

        if (word == null || word.length() == 0) {
            finish();
            return;
        }

        // Only English and Simplified Chinese get a word page. Any other language opens
        // TranslatorsActivity and this activity finishes without a layout.
        if (!textInfo.code.equals("en") && !textInfo.code.equals("zh-cn")) {
            openTranslators();
            finish();
            return;
        }

        App.clearDrawableCache();
        // From here on the word is whatever App.setCurrentWord returns, and that value is what the
        // pager, bookmarks and lookups use.
        word = App.setCurrentWord(word);

        setContentView(R.layout.activity_word);

        // Rebuilt with the Chinese code after the language gate, so the speak button and
        // translators get "zh-cn" whatever the detected language was.
        suggestion = new SuggestionItem(word, "zh-cn");
        startPage = intent.getIntExtra("z", 0);

        coordinatorLayout = findViewById(R.id.coordinator);
        resources = getResources();

        wordTextView = (TextView) findViewById(R.id.textview);
        wordTextView.setText(suggestion.label);

        Language wordLanguage = Language.detect(word, null);
        wordTextView.setText(word);

        // Decides both the page count in WordPagerAdapter and the tab titles in tabTitle, so the
        // two stay in step.
        english = wordLanguage.code.equals("en");

        WordPagerAdapter wordPagerAdapter = new WordPagerAdapter(this, word, english, appEnabled);
        pager = (ViewPager2) findViewById(R.id.view_pager);

        // Attach the pager adapter to the view pager
        pager.setAdapter(wordPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> configureTab(tab, position)
        ).attach();

        selectedPage = 0;
        // Only a "z" extra of 1 opens the second tab; any other value starts on the first.
        if (startPage == 1) selectedPage = 1;
        pager.setCurrentItem(selectedPage, false);

        // Each page switch counts as 250 ms toward the ad threshold. The callback is registered in
        // onStart and removed in onStop, so switches only count while the activity is visible.
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onTimeSpent(250);
            }
        };

        favButton = (ImageView) findViewById(R.id.fav);
        favButton.setOnClickListener(this::toggleFavorite);

        View translatorButton = findViewById(R.id.translator_button);
        View imagesButton = findViewById(R.id.images_button);
        // Offline pages hide the translator and image buttons entirely instead of wiring them.
        if (appEnabled) {
            translatorButton.setOnClickListener(this::onTranslatorClick);
            imagesButton.setOnClickListener(this::onImagesClick);
        } else {
            translatorButton.setVisibility(View.GONE);
            imagesButton.setVisibility(View.GONE);
        }

        bindViews();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Screen width in pixels minus an 18 px margin, read together with density from the
        // default display.
        widthPx = metrics.widthPixels - 18;

        nextButton = (ImageButton) findViewById(R.id.next_button);
        prevButton = (ImageButton) findViewById(R.id.prev_button);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        findViewById(R.id.speak_button).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);

        // The instruction dialog appears only on the default start page, and only when
        // PrefsStore.consumeF1() returns true.
        if (startPage == 0 && PrefsStore.consumeF1()) {
            PopupDialog dlg = new PopupDialog(this, "INSTRUCTION", "TAP at any sky-blue Pinyin text for audio.\n\n Tap at any word on this page to see its definition.", getString(R.string.understand));
            dlg.show();
        }

        // With auto-speak on, English words use "en" and others use their detected code, which
        // passed the earlier gate as "zh-cn".
        if (PrefsStore.isAts()) {
            if (english) {
                translateTo(word, "en");
            } else {
                translateTo(word, wordLanguage.code);
            }
        }
        if (!launchedByWord) {
            ImageButton homeButton = (ImageButton) findViewById(R.id.home_button);
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(this::onHomeClick);

            // Pages opened from other apps start with an extra 150 ms toward the ad threshold.
            onTimeSpent(150);
        }
    }


    @Override
    public void onDestroy() {
        // The viewed-word counter rises on every destroy, including activities that finished early
        // in onCreate; onResume reads it to lower the ad threshold.
        PrefsStore.incrementWcn();
        if (word != null && word.length() > 0) {
            // Only non-empty words under 32 characters are recorded. English words go to the
            // background lookup and others to recordLookup.
            if (word.length() < 32) {
                if (english) {
                    DictionaryFacade.lookupInBackground(word);
                } else {
                    DictionaryFacade.recordLookup(word);
                }

                if (!launchedByWord) {
                    App.saveLastUpdate();
                }
            }
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Prev/Next show only on in-app launches and only when their list has entries; external
        // launches always hide both.
        if (launchedByWord) {
            int size = App.backStack.size();
            if (size > 0) {
                prevButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.GONE);
            }
            size = App.pendingWords.size();
            if (size > 0) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        // Bookmark state is read again on each resume, so changes made on another screen show when
        // the user returns.
        favorite = DictionaryFacade.isBookmarked(word);
        if (favorite) {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart1));
        } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart2));
        }

        AdsHelper.initAds();

        // Each resume adds 100 ms toward the ad threshold.
        onTimeSpent(100);

        // Lower the ad threshold step by step for users who have viewed many words
        int wcn = PrefsStore.getWcn();
        // The reductions are cumulative on every resume while adThreshold stays above 185.
        // Example: wcn 250 and adThreshold 400 give 400 - 10 - 10 = 380. A single pass removes at
        // most 84, so 186 can fall to 102; once it is 185 or less it is no longer lowered.
        if (wcn >= 50) {
            if (adThreshold > 185) {
                adThreshold -= 10;
                if (wcn > 200) {
                    adThreshold -= 10;
                    if (wcn > 400) {
                        adThreshold -= 10;
                        if (wcn > 1000) {
                            adThreshold -= 10;
                            if (wcn > 2000) {
                                adThreshold -= 10;
                                if (wcn > 3000) {
                                    adThreshold -= 12;
                                    if (wcn > 5000) {
                                        adThreshold -= 12;
                                        if (wcn > 10000) {
                                            adThreshold -= 10;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        pager.registerOnPageChangeCallback(pageCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        pager.unregisterOnPageChangeCallback(pageCallback);
    }


    /**
     * Sends the suggestion item and the launchedByWord flag; onCreate also calls this before
     * finishing for unsupported languages.
     */
    public void openTranslators() {
        final Intent intent = new Intent(WordActivity.this, TranslatorsActivity.class);
        intent.putExtra("w", suggestion);
        intent.putExtra("m0", launchedByWord);
        startActivity(intent);
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        CharSequence title = tabTitle(position, english);
        tab.setText(title);
    }

    private void onUndoReviewClick(View view) {
        openReview();
    }

    private void onAddReviewClick(View view) {
        openReview();
    }

    /**
     * Titles follow WordPagerAdapter's layout. An English word online has DEFINITION, ONLINE; a
     * Chinese word online has DICTIONARY, CHARACTERS, ONLINE. Position 2 exists only for the
     * Chinese layout.
     */
    private CharSequence tabTitle(int position, boolean isEnglish) {
        switch (position) {
            case 0:
                return isEnglish ? "DEFINITION" : "DICTIONARY";
            case 1:
                return isEnglish ? "ONLINE" : "CHARACTERS";
            case 2:
                return "ONLINE";
            default:
                return "";
        }
    }

    /**
     * One fragment per page, built by WordDetailFragment from the position, word and language
     * flag; the pager and the tab mediator both use the page count.
     */
    public static class WordPagerAdapter extends FragmentStateAdapter {
        public int pageCount = 1;
        private final boolean english;
        private final String word;


        public WordPagerAdapter(@NonNull FragmentActivity fa, String word, boolean english, boolean has_network) {
            super(fa);
            this.word = word;
            this.english = english;
            // English starts with 1 page and Chinese with 2, plus one online page when the network
            // is available. An offline Chinese word gets 2 pages, an online English word also 2.
            if (english) {
                pageCount = 1;
            } else {
                pageCount = 2;
            }
            if (has_network) {
                pageCount += 1;
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return WordDetailFragment.create(position, word, english);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks every long click as handled, so no other long-click handling runs
        // for views that use this listener.
        return true;
    }
}
