/*
 * Runs the dictionary's main screen: a search box whose edits query the local dictionary database
 * and fill up to three suggestion lists, plus a navigation drawer, three tabbed pager sections,
 * and ad and billing hooks. Each edit goes through onTextChanged, which picks its queries from the
 * first character, the pinyin toggle and the column setting. It keeps the open cursors in fields
 * and copies a first page of rows through fillSuggestionList; the endless-scroll listeners built
 * in getSuggestionAdapter later read more pages from the same cursors. The flags textChangeBusy,
 * suppressTextChange and pendingClearText tie these callbacks together: a new search is dropped
 * while the previous list is still laying out, and clearing waits until scrolling stops. Every
 * cursor is closed before it is replaced, and again in onDestroy.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.BillingManager;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.EndlessScrollListener;
import app.dictionary.text.Entry;
import app.dictionary.text.Language;
import app.dictionary.text.PinyinConverter;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.lookup.AdBaseActivity;

import app.adapter.CategoryPagerAdapter;
import app.adapter.MenuAdapter;
import app.adapter.SuggestionAdapter;

import app.data.DictionaryDatabase;
import app.data.DictionaryFacade;

import app.dialog.PopupDialog;
import app.dialog.ShareDialog;

import app.fragment.DictionaryFragment;
import app.fragment.HanziListFragment;
import app.fragment.PinyinFragment;
import app.fragment.QuizFragment;
import app.fragment.QuizFragment2;
import app.fragment.QuizFragment3;
import app.fragment.RadicalsFragment;
import app.fragment.VocabFragment;

import com.google.android.gms.appinvite.AppInviteInvitation;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;
import info.thana.dictionarychinese.fragment.AffixesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the listener for the drawer menu, the three suggestion adapters, the
 * search box's text watcher and BillingManager's callback, so all of those call straight back into
 * the methods below.
 */
public class MainActivity extends AdBaseActivity implements MenuAdapter.MenuListener, SuggestionAdapter.SuggestionListener, TextWatcher, BillingManager.BillingCallback {
    /**
     * Static so the TimerTask in onBackPressed can set it back from its timer thread. True means
     * the next back press only shows the quit hint; false means a press made before the timer
     * fires finishes the activity.
     */
    public static boolean exitPending = true;
    ImageView viewOptionButton;
    /**
     * Built once in onCreate and registered only between onStart and onStop, so page changes made
     * while the screen is stopped or being set up are not saved or acted on.
     */
    ViewPager2.OnPageChangeCallback characterPageListener;
    public ViewGroup optionContainer;
    ViewPager2.OnPageChangeCallback vocabularyPageListener;
    ViewGroup listContainer;
    ViewPager2.OnPageChangeCallback quizPageListener;
    ViewGroup tabContainer;
    RecyclerView.ItemDecoration listDivider;
    ViewGroup tabContainer2;
    ViewGroup tabContainer3;
    /**
     * Both launchers are registered in onCreate and unregistered in onDestroy; the share
     * launcher's result goes to onInviteResult, which does nothing with it.
     */
    ActivityResultLauncher<Intent> shareLauncher;
    ViewGroup rootLayout;
    ActivityResultLauncher<Intent> speechLauncher;
    Drawable chineseFlag;
    Drawable englishFlag;
    Resources resources;
    RecyclerView navigationList;
    List<Entry> menuItems;
    MenuAdapter menuAdapter;
    RecyclerView suggestionsList;
    RecyclerView suggestionsList1;
    RecyclerView suggestionsList2;
    /**
     * Three lists back the three suggestion RecyclerViews. The primary list alone is shown for
     * column settings 1 and 2; setting 3 shows the secondary and tertiary lists side by side
     * inside duoContainer, unless a pinyin match filled the primary list.
     */
    List<SuggestionItem> primarySuggestions;
    SuggestionAdapter primarySuggestionAdapter;
    List<SuggestionItem> secondarySuggestions;
    SuggestionAdapter secondarySuggestionAdapter;
    List<SuggestionItem> tertiarySuggestions;
    SuggestionAdapter tertiarySuggestionAdapter;
    ViewGroup duoContainer;
    EndlessScrollListener primaryScrollListener;
    EndlessScrollListener secondaryScrollListener;
    EndlessScrollListener tertiaryScrollListener;
    /**
     * Set from DictionaryFacade.buildSearchKey(...).isEnglish for non-CJK queries, and forced to
     * false by the local lookup paths; localResults is true on those paths and false on the
     * non-CJK branch.
     */
    boolean isDictionaryHit;
    boolean localResults;
    public ViewGroup mainContent;
    float displayDensity;
    ViewGroup adsContainer;
    DrawerLayout drawerLayout;
    WindowManager windowManager;
    LinearLayout toolbar;
    FrameLayout overlay;
    private EditText searchBox;
    ImageView menuButton;
    ImageView leftActionButton;
    /**
     * Computed in onCreate as PrefsStore.getWcn() + 2. initViews hides the remove-ads button while
     * it is below 64, and onResume picks the button's text from its value modulo 5.
     */
    int sessionCounter;
    ImageView clearButton;
    ViewPager2 characterPager;
    ImageView flagButton;
    ViewPager2 vocabularyPager;
    ImageView voiceButton;
    ViewPager2 quizPager;
    /**
     * populateMenu and the switch in onNavigationItemClick use these same numbers as literals.
     */
    final int settingsMenuId = 1;
    final int aboutMenuId = 2;
    final int rateMenuId = 4;
    final int shareMenuId = 5;
    final int upgradeMenuId = 3;
    final int reviewMenuId = 8;
    final int favoritesMenuId = 6;
    final int historyMenuId = 9;
    final int learnMenuId = 11;
    final int translateMenuId = 12;
    final int wordGameMenuId = 13;
    final int lyricsMenuId = 14;
    final int newsMenuId = 15;
    final int contentMenuId = 16;
    /**
     * When true, the next onTextChanged call only clears the flag and returns, so the text written
     * by appendQueryText does not start a search.
     */
    private boolean suppressTextChange;
    boolean optionsHidden;
    /**
     * Each cursor stays open for as long as its list can still page rows from it. It is closed
     * just before a new query replaces it, and in onDestroy.
     */
    Cursor primaryCursor;
    Cursor secondaryCursor;
    Cursor tertiaryCursor;
    /**
     * The trimmed search text, cut to at most 35 characters. It is the query passed to every
     * database call and to the adapters, and onSearchFocusChanged compares the box's text against
     * it.
     */
    String lastQuery;
    /**
     * Row-format tag ("zh", "z2", "z3", "zp" or "en") of the cursor that filled the primary list.
     * onLoadMore reuses it so appended pages are read the same way, and the secondary list's
     * paging reads this same field. tertiaryMode plays the same role for the tertiary list.
     */
    String primaryMode;
    String tertiaryMode;
    /**
     * Read by the character page callback, which calls refresh, and by onResume, which applies
     * font options. Nothing in this class assigns them past the constructor, which is why every
     * use is null-checked.
     */
    public VocabFragment characterFragment;
    public HanziListFragment vocabularyFragment;
    public RadicalsFragment radicalFragment;
    public PinyinFragment pinyinFragment;
    public DictionaryFragment composeFragment;
    public AffixesFragment affixesFragment;
    /**
     * The last scroll state each list's listener reported, where 0 means idle. clearSearch and the
     * listeners use them to hold back clearing the text until all three lists are idle.
     */
    int primaryScrollY;
    int secondaryScrollY;
    int tertiaryScrollY;
    /**
     * Set by clearSearch while some list is scrolling. The scroll listener that sees the last list
     * go idle empties the search box and resets this flag.
     */
    boolean pendingClearText;
    /**
     * Base bottom offset in dp: 50, or 60 when App.getScreenLayoutSize() returns 3 or 4 in
     * onResume. setSuggestionsVisible and onResume scale it by the display density to get pixels.
     */
    int bottomMarginBase;
    /**
     * True from the start of a non-empty search until a suggestion list finishes a layout pass,
     * the suggestions are hidden, or the text is emptied. While it is true, further non-empty
     * edits run no query.
     */
    boolean textChangeBusy;

    /**
     * Gives the search state empty starting values and the default margin base of 50. All view,
     * list and adapter fields stay null until onCreate, so no callback that touches them may run
     * before it.
     */
    public MainActivity() {
        this.suppressTextChange = false;
        this.optionsHidden = false;
        this.primaryCursor = null;
        this.secondaryCursor = null;
        this.tertiaryCursor = null;
        this.lastQuery = "";
        this.primaryMode = "";
        this.tertiaryMode = "";
        this.characterFragment = null;
        this.vocabularyFragment = null;
        this.radicalFragment = null;
        this.pinyinFragment = null;
        this.composeFragment = null;
        this.affixesFragment = null;
        this.primaryScrollY = 0;
        this.secondaryScrollY = 0;
        this.tertiaryScrollY = 0;
        this.pendingClearText = false;
        this.bottomMarginBase = 50;
        this.textChangeBusy = false;
    }

    /**
     * Appends the drawer entries in a fixed order. Each entry's number matches a case in
     * onNavigationItemClick, and the entry's count holds its icon resource. Without network
     * (appEnabled false) it adds 6 entries; with network it adds 14. openNavigationDrawer tests
     * the menu size against 8, which separates the two cases.
     */
    private void populateMenu() {
        Entry settingsItem;
        settingsItem = new Entry(1, this.resources.getString(R.string.setting_title));
        settingsItem.count = R.drawable.ic_settings;
        this.menuItems.add(settingsItem);
        Entry vocabularyItem = new Entry(16, this.resources.getString(R.string.content));
        vocabularyItem.count = R.drawable.ic_folder;
        this.menuItems.add(vocabularyItem);
        Entry glossaryItem = new Entry(8, this.resources.getString(R.string.review));
        glossaryItem.count = R.drawable.ic_view;
        this.menuItems.add(glossaryItem);
        Entry favoritesItem = new Entry(6, this.resources.getString(R.string.favorites));
        favoritesItem.count = R.drawable.ic_heart1;
        this.menuItems.add(favoritesItem);
        Entry historyItem = new Entry(9, this.resources.getString(R.string.history));
        historyItem.count = R.drawable.ic_history;
        this.menuItems.add(historyItem);
        // These eight entries need network, so they appear only when appEnabled was true at the
        // last rebuild.
        if (appEnabled) {
            Entry micItem = new Entry(11, this.resources.getString(R.string.learn));
            micItem.count = R.drawable.ic_video_library;
            this.menuItems.add(micItem);
            Entry podcastItem = new Entry(14, this.resources.getString(R.string.lyrics));
            podcastItem.count = R.drawable.ic_music_video;
            this.menuItems.add(podcastItem);
            Entry newsItem = new Entry(15, this.resources.getString(R.string.news));
            newsItem.count = R.drawable.ic_explore;
            this.menuItems.add(newsItem);
            Entry shareItem = new Entry(5, this.resources.getString(R.string.share));
            shareItem.count = R.drawable.ic_share;
            this.menuItems.add(shareItem);
            Entry rateItem = new Entry(4, this.resources.getString(R.string.rate));
            rateItem.count = R.drawable.ic_star;
            this.menuItems.add(rateItem);
            Entry charToolsItem = new Entry(12, this.resources.getString(R.string.trans));
            charToolsItem.count = R.drawable.ic_g_translate;
            this.menuItems.add(charToolsItem);
            Entry formationItem = new Entry(13, this.resources.getString(R.string.wordgame));
            formationItem.count = R.drawable.ic_android;
            this.menuItems.add(formationItem);
            Entry compoundItem = new Entry(3, this.resources.getString(R.string.upgrade));
            compoundItem.count = R.drawable.ic_upgrade;
            this.menuItems.add(compoundItem);
        }
        Entry fullPhraseItem = new Entry(2, this.resources.getString(R.string.info));
        fullPhraseItem.count = R.drawable.ic_info;
        this.menuItems.add(fullPhraseItem);
        // Only one full refresh is sent after all entries are added, so a rebuild redraws the
        // drawer once.
        this.menuAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the ShareDialog's choice after it is dismissed. Choice 1 opens a system chooser with
     * a plain-text message holding the store link built from this package name. Choice 2 launches
     * an invitation intent through shareLauncher. Any other choice, or a null dialog, does
     * nothing.
     */
    private void handleShareDialog(DialogInterface di) {
        ShareDialog sd = (ShareDialog) di;
        if (sd != null) {
            if (sd.choice == 1) {
                int strResId = getApplicationInfo().labelRes;
                String packageName = getPackageName();
                Intent emailIntent = new Intent("android.intent.action.SEND");
                emailIntent.setType("text/plain");
                emailIntent.putExtra("android.intent.extra.SUBJECT", getString(strResId));
                String shareBody = "https://play.google.com/store/apps/details?id=" + packageName;
                emailIntent.putExtra("android.intent.extra.TEXT", "English HSK Dictionary app\n\n" + ("Download URL " + shareBody));
                startActivity(Intent.createChooser(emailIntent, "Share English HSK Dictionary"));
                return;
            }
            if (sd.choice == 2) {
                Intent shareIntent = new AppInviteInvitation.IntentBuilder("Invite").setMessage("Get English HSK Dictionary app for Free!").setCallToActionText("Free Download!").build();
                shareLauncher.launch(shareIntent);
            }
        }
    }

    /**
     * Tries the store app's market: URI first and falls back to the web store page when no
     * activity can handle that URI. It is used as the action of the back-press snackbar.
     */
    private void openPlayStore(View view) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=info.thana.dictionarychinese")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=info.thana.dictionarychinese")));
        }
    }

    /**
     * After the instruction popup closes, focuses the search box unless the saved main tab is 2
     * (the quiz tab), where it hides the keyboard instead. This matches what onCreate does on
     * start.
     */
    private void handleInstructionDismiss(DialogInterface di) {
        if (PrefsStore.getMainTab() != 2) {
            searchBox.requestFocus();
        } else {
            hideKeyboardAndClearFocus();
        }
    }

    /**
     * A result code of -1 is Activity.RESULT_OK. The first recognized phrase, lower-cased, is
     * written into the search box; that setText runs onTextChanged, so the query has already been
     * searched when the panel is made visible.
     */
    private void handleSpeechResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                String formattedString = null;
                if (thingsYouSaid != null) {
                    // The loop keeps only the first element; the later phrases are lower-cased and
                    // dropped.
                    for (String word : thingsYouSaid) {
                        String word2 = word.toLowerCase();
                        if (formattedString == null) {
                            formattedString = word2;
                        }
                    }
                }
                if (formattedString != null) {
                    searchBox.setText(formattedString);
                    setSuggestionsVisible(true);
                }
            }
        }
    }

    /**
     * Cycles the column setting 1 → 2 → 3 → 1 and sets the matching icon. It then calls
     * onTextChanged with placeholder arguments; onTextChanged reads the search box itself, so this
     * reruns the current search under the new layout.
     */
    private void toggleViewColumns(View view) {
        int vc = PrefsStore.getViewColumns() + 1;
        if (vc == 4) {
            vc = 1;
        }
        PrefsStore.setViewColumns(vc);
        if (vc != 1) {
            if (vc != 2) {
                if (vc == 3) {
                    viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column0));
                }
            } else {
                viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column2));
            }
        } else {
            viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column1));
        }
        onTextChanged(null, 0, 0, 0);
    }

    private void openNavigationDrawer(View view) {
        // Network state is rechecked on every open, because the menu's contents depend on it.
        appEnabled = App.isNetworkAvailable(this);
        // rebuild the menu when the number of entries no longer fits the current mode
        if (menuItems.size() == 0) {
            populateMenu();
        } else if (!appEnabled) {
            if (menuItems.size() > 8) {
                menuItems.clear();
                populateMenu();
            }
        } else if (menuItems.size() < 8) {
            menuItems.clear();
            populateMenu();
        }
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Ads stay hidden while the drawer is open; the drawer listener in onCreate shows them
        // again on close when adsEnabled.
        adsContainer.setVisibility(View.GONE);
        drawerLayout.openDrawer(GravityCompat.START, true);
    }

    /**
     * Emptying the box goes through onTextChanged's empty branch, which clears every list and
     * notifies all adapters. When any list is still moving, this only sets pendingClearText, and
     * the scroll listeners in getSuggestionAdapter do the clearing once all three report idle.
     */
    private void clearSearch(View view) {
        clearButton.setVisibility(View.GONE);
        flagButton.setVisibility(View.GONE);
        // defer clearing the text until every list has stopped scrolling
        if (primaryScrollY != 0 || secondaryScrollY != 0 || tertiaryScrollY != 0) {
            pendingClearText = true;
        } else {
            searchBox.setText(null);
        }
    }

    /**
     * Flips the stored pinyin mode and shows the flag for the new mode: the Chinese flag when
     * pinyin mode is now on, the English flag when it is off. It then reruns the search, because
     * onTextChanged tries pinyin first for English-looking input only in that mode.
     */
    private void toggleFlagMode(View view) {
        boolean isEnglishMode2 = PrefsStore.isPinyinMode();
        PrefsStore.setPinyinMode(!isEnglishMode2);
        if (!isEnglishMode2) {
            flagButton.setImageDrawable(chineseFlag);
        } else {
            flagButton.setImageDrawable(englishFlag);
        }
        onTextChanged(null, 0, 0, 0);
    }

    /**
     * Asks the platform speech recognizer for free-form zh_CN input. When no recognizer is
     * installed, launch throws ActivityNotFoundException and the user sees a toast instead.
     * Recognized text comes back through handleSpeechResult.
     */
    private void startVoiceSearch(View view) {
        Intent recognizeSpeech = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        recognizeSpeech.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        recognizeSpeech.putExtra("android.speech.extra.LANGUAGE", "zh_CN");
        try {
            speechLauncher.launch(recognizeSpeech);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the box gains or loses focus and its text is empty or equals lastQuery, only the
     * suggestion panel and keyboard follow the focus. Otherwise the text changed without being
     * searched, for example after appendQueryText, and the search runs now.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        Editable query = searchBox.getText();
        if (query == null || query.length() <= 0 || query.toString().equals(lastQuery)) {
            setSuggestionsVisible(hasFocus);
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            onTextChanged(query, 0, 0, 0);
        }
    }

    /**
     * Action id 3 is EditorInfo.IME_ACTION_SEARCH. For non-empty text it opens TranslatorsActivity
     * with a SuggestionItem under extra "w", tagged "en" when buildSearchKey judges the text
     * English and "th" otherwise. Returning true consumes the search action; false leaves other
     * actions to default handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        boolean z;
        if (actionId == 3) {
            String input = searchBox.getText().toString();
            if (input.length() > 0) {
                SuggestionItem suggestion = new SuggestionItem();
                suggestion.label = input;
                Intent intent = new Intent(this, TranslatorsActivity.class);
                if (DictionaryFacade.buildSearchKey(suggestion.label).isEnglish) {
                    suggestion.text = "en";
                } else {
                    suggestion.text = "th";
                }
                // Falls back to the main content view when nothing has focus, so hiding the
                // keyboard still gets a window token.
                View view = getCurrentFocus();
                if (view == null) {
                    view = mainContent;
                }
                if (view != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                intent.putExtra("w", suggestion);
                startActivity(intent);
            }
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    private void openUpgrade(DialogInterface di) {
        startActivity(new Intent(this, UpgradeActivity.class));
    }

    /**
     * Runs queryWordSuggestions for lastQuery into the tertiary cursor when listView is 2, and
     * into the primary cursor for any other value, closing the old cursor first. It fills only up
     * to numResults rows; for 500 matches and numResults 30 the first page ends at 30, and
     * onLoadMore reads the rest. It returns the full match count, which callers add into limit.
     */
    private int loadCursorResults(int numResults, String mode, int listView) {
        DictionaryDatabase dbHelper = DictionaryFacade.getDictionaryDb(this);
        int listSize;
        if (listView == 2) {
            tertiaryMode = mode;
            if (tertiaryCursor != null) {
                tertiaryCursor.close();
            }
            localResults = true;
            isDictionaryHit = false;
            tertiaryCursor = dbHelper.queryWordSuggestions(lastQuery);
            listSize = tertiaryCursor.getCount();
            tertiarySuggestions.clear();
            // Caps the first page end at the number of matching rows, so a short result never asks
            // fillSuggestionList to read past the cursor's end.
            if (numResults >= listSize) {
                numResults = listSize;
            }
            if (listSize > 0) {
                fillSuggestionList(tertiarySuggestions, tertiaryCursor, 0, numResults, mode);
                setSuggestionsVisible(true);
            }
        } else {
            primaryMode = mode;
            if (primaryCursor != null) {
                primaryCursor.close();
            }
            localResults = true;
            isDictionaryHit = false;
            primaryCursor = dbHelper.queryWordSuggestions(lastQuery);
            listSize = primaryCursor.getCount();
            primarySuggestions.clear();
            if (numResults >= listSize) {
                numResults = listSize;
            }
            if (listSize > 0) {
                fillSuggestionList(primarySuggestions, primaryCursor, 0, numResults, mode);
                setSuggestionsVisible(true);
            }
        }
        if (listSize > 0) {
            flagButton.setImageDrawable(englishFlag);
        }
        return listSize;
    }

    /**
     * For queries of at least 2 characters, loads queryEntryIdsByKey results into the cursor slot
     * chosen by listView (0, 1 or 2) and fills results in mode "z2". A 1-character query returns 0
     * before any query runs. The mode goes to tertiaryMode for list 2 and to primaryMode
     * otherwise; primaryMode is also the field the secondary list's onLoadMore reads.
     */
    private int loadCursorIntoList(int numResults, List<SuggestionItem> results, int listView) {
        int result;
        if (lastQuery.length() < 2) {
            return 0;
        }
        DictionaryDatabase dbHelper = DictionaryFacade.getDictionaryDb(this);
        if (listView == 0) {
            if (primaryCursor != null) {
                primaryCursor.close();
            }
        } else if (listView == 1) {
            if (secondaryCursor != null) {
                secondaryCursor.close();
            }
        } else if (listView == 2) {
            if (tertiaryCursor != null) {
                tertiaryCursor.close();
            }
        }
        // The old cursor for the slot is already closed above. The new one is assigned below after
        // filling, so the slot holds the open cursor once this method returns.
        Cursor cursor3 = dbHelper.queryEntryIdsByKey(lastQuery);
        int listSize = cursor3.getCount();
        results.clear();
        if (numResults >= listSize) {
            result = listSize;
        } else {
            result = numResults;
        }
        if (listSize > 0) {
            flagButton.setImageDrawable(englishFlag);
            if (listView == 2) {
                tertiaryMode = "z2";
            } else {
                primaryMode = "z2";
            }
            fillSuggestionList(results, cursor3, 0, result, "z2");
        }
        if (listView == 0) {
            primaryCursor = cursor3;
        } else if (listView == 1) {
            secondaryCursor = cursor3;
        } else if (listView == 2) {
            tertiaryCursor = cursor3;
        }
        return listSize;
    }

    /**
     * Gives the adapter the query with every non-word character removed ("ni hao!" becomes
     * "nihao"), the list index and textSizeMode, then redraws the whole list. A null or empty text
     * is passed through unchanged.
     */
    private void updateSuggestionAdapter(SuggestionAdapter adapter, String searchText, int index) {
        adapter.setSettings((searchText == null || searchText.length() <= 0) ? searchText : searchText.replaceAll("[\\W]", ""), index, textSizeMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the "purchases have been updated" popup unless BillingManager.consumePendingRefresh()
     * returns true. Dismissing the popup opens UpgradeActivity through openUpgrade.
     */
    private void showPurchaseUpdatedDialog() {
        if (!BillingManager.consumePendingRefresh()) {
            Dialog pd = new PopupDialog(this, "The purchases have been updated!", "You may need to restart this App to see the effect.", "View");
            pd.setOnDismissListener((pdi) -> openUpgrade(pdi));
            pd.show();
        }
    }

    /**
     * Showing is a no-op when all three lists are empty, so callers can pass true after any query.
     * Showing swaps the option panel for the list panel and sets the remove-ads button's bottom
     * margin to (bottomMarginBase + 4) dp. Hiding restores the option panel unless optionsHidden
     * and uses (bottomMarginBase + 33) dp; with base 50 and density 2 that is 108 px against 166
     * px. Hiding also releases textChangeBusy, since no list layout will follow.
     */
    private void setSuggestionsVisible(boolean visible) {
        if (visible) {
            if (primarySuggestions.size() != 0
                    || secondarySuggestions.size() != 0
                    || tertiarySuggestions.size() != 0) {
                optionContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                if (adButton != null) {
                    FrameLayout.LayoutParams removeAdsParams = (FrameLayout.LayoutParams) adButton.getLayoutParams();
                    removeAdsParams.setMargins(removeAdsParams.leftMargin, removeAdsParams.topMargin, removeAdsParams.rightMargin, (int) ((bottomMarginBase + 4) * displayDensity));
                    adButton.setLayoutParams(removeAdsParams);
                }
            }
        } else {
            if (optionsHidden) {
                optionContainer.setVisibility(View.GONE);
            } else {
                optionContainer.setVisibility(View.VISIBLE);
            }
            listContainer.setVisibility(View.GONE);
            if (adButton != null) {
                FrameLayout.LayoutParams removeAdsParams2 = (FrameLayout.LayoutParams) adButton.getLayoutParams();
                removeAdsParams2.setMargins(removeAdsParams2.leftMargin, removeAdsParams2.topMargin, removeAdsParams2.rightMargin, (int) ((bottomMarginBase + 4 + 29) * displayDensity));
                adButton.setLayoutParams(removeAdsParams2);
            }
            textChangeBusy = false;
        }
    }

    /**
     * A non-zero response code is only logged. On success the dialog is shown at once if the
     * activity is at least RESUMED. Otherwise, or if the lifecycle check throws,
     * BillingManager.requestUpdate() is called, and onResume shows the dialog when
     * consumePendingUpdate() returns true.
     */
    @Override
    public void onPurchaseUpdate(Integer responseCode) {
        if (responseCode != null) {
            if (responseCode != 0) {
                BillingManager.appendLog("PurchaseUpdatedCallback(Main) - ".concat(BillingManager.getResponseMessage(responseCode)));
                return;
            }
            try {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showPurchaseUpdatedDialog();
                } else {
                    BillingManager.requestUpdate();
                }
            } catch (Exception e) {
                BillingManager.requestUpdate();
            }
        }
    }

    /**
     * Dispatches on the number held in the clicked entry's position field; the numbers match the
     * entries built in populateMenu. The drawer is closed after every case, including a number no
     * case handles.
     */
    @Override
    public void onNavigationItemClick(View v, int index) {
        switch (menuItems.get(index).position) {
            case 1:
                // The settings-changed flag is cleared before opening the settings screen, so a
                // change made there can be told apart from an earlier one.
                PrefsStore.setSettingsChanged(false);
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 3:
                // The keyboard is hidden with the clicked view's token, and only when some view
                // has focus.
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                App.openUpgrade(this, null);
                break;
            // Same store-then-web fallback as openPlayStore, but the link is built from the
            // running package name instead of a fixed one.
            case 4:
                String appName = getPackageName();
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appName));
                    startActivity(intent);
                    break;
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
                    startActivity(intent2);
                    break;
                }
            case 5:
                // Uses the content view's token when nothing has focus, so hideSoftInputFromWindow
                // always gets a window.
                View view = getCurrentFocus();
                if (view == null) {
                    view = findViewById(R.id.contentView);
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                Dialog pd = new ShareDialog(this);
                pd.setOnDismissListener((pdi) -> handleShareDialog(pdi));
                pd.show();
                break;
            case 6:
                startActivity(new Intent(this, BookmarksActivity.class));
                break;
            case 8:
                startActivity(new Intent(this, ReviewActivity.class));
                break;
            case 9:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case 11:
                Intent intent3 = new Intent(this, WebsActivity.class);
                intent3.putExtra("qx", "-");
                intent3.putExtra("tx", "learn");
                startActivity(intent3);
                break;
            // Passes the clipboard's first text item (empty when there is none) as the text of a
            // SEND intent aimed by explicit component at an external translate activity, with the
            // language extras set to en and th. If that app is missing, the in-app
            // TranslateActivity opens instead.
            case 12:
                try {
                    String clipboardText = "";
                    ClipData cd = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                    if (cd != null && cd.getItemCount() > 0) {
                        CharSequence clipText = cd.getItemAt(0).getText();
                        if (clipText != null) {
                            clipboardText = clipText.toString();
                        }
                    }
                    Intent intent4 = new Intent();
                    intent4.setAction("android.intent.action.SEND");
                    intent4.putExtra("android.intent.extra.TEXT", clipboardText);
                    intent4.putExtra("key_text_input", clipboardText);
                    intent4.putExtra("key_text_output", "");
                    intent4.putExtra("key_language_from", "en");
                    intent4.putExtra("key_language_to", "th");
                    intent4.putExtra("key_suggest_translation", "");
                    intent4.putExtra("key_from_floating_window", false);
                    intent4.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity"));
                    startActivity(intent4);
                    break;
                } catch (ActivityNotFoundException e2) {
                    startActivity(new Intent(this, TranslateActivity.class));
                    break;
                }
            case 13:
                Intent intent5 = new Intent(this, WebActivity.class);
                intent5.putExtra("qx", "-");
                intent5.putExtra("tx", "dg");
                startActivity(intent5);
                break;
            case 14:
                Intent intent6 = new Intent(this, WebsActivity.class);
                intent6.putExtra("qx", "-");
                intent6.putExtra("tx", "lyrics");
                startActivity(intent6);
                break;
            case 15:
                Intent intent7 = new Intent(this, WebsActivity.class);
                intent7.putExtra("qx", "-");
                intent7.putExtra("tx", "news");
                startActivity(intent7);
                break;
            case 16:
                startActivity(new Intent(this, ContentsActivity.class));
                break;
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Looks up the two ad views and the remove-ads button for the base class. The button starts
     * hidden while sessionCounter is below 64; onResume later sets its text and click action when
     * ads are enabled.
     */
    @Override
    public void initViews() {
        Button removeAdsButton2 = findViewById(R.id.removeAdsButton);
        adButton = removeAdsButton2;
        if (sessionCounter < 64) {
            removeAdsButton2.setVisibility(View.GONE);
        }
        topAdView = findViewById(R.id.banner1Primary);
        bottomAdView = findViewById(R.id.banner1Secondary);
    }

    /**
     * Identifies the tapped list by comparing the view with the three RecyclerViews, and ignores
     * unknown views and out-of-range indexes. It also stops when PopupDialog.showIfNotConnected
     * shows its offline popup. Otherwise it tags the item "en" or "th" as onSearchAction does,
     * opens TranslatorsActivity with it, and hides the keyboard.
     */
    @Override
    public void onItemClick(View v, int index) {
        List<SuggestionItem> suggestionList;
        if (v == suggestionsList) {
            suggestionList = primarySuggestions;
        } else if (v == suggestionsList1) {
            suggestionList = secondarySuggestions;
        } else {
            suggestionList = v == suggestionsList2 ? tertiarySuggestions : null;
        }
        if (suggestionList == null) {
            return;
        }
        if (index >= 0 && index < suggestionList.size()) {
            if (PopupDialog.showIfNotConnected(this)) {
                return;
            }
            SuggestionItem suggestion = suggestionList.get(index);
            Intent intent = new Intent(this, TranslatorsActivity.class);
            if (DictionaryFacade.buildSearchKey(suggestion.label).isEnglish) {
                suggestion.text = "en";
            } else {
                suggestion.text = "th";
            }
            intent.putExtra("w", suggestion);
            startActivity(intent);
            View view = getCurrentFocus();
            if (view == null) {
                view = findViewById(R.id.contentView);
            }
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A long press opens the word with App.openWordSingleTop and makes no connectivity check. A
     * leading '*' in the label is removed first, so "*hao" opens "hao"; an empty label is passed
     * through as is.
     */
    @Override
    public void onItemLongClick(View v, int index) {
        List<SuggestionItem> suggestionList;
        if (v == suggestionsList) {
            suggestionList = primarySuggestions;
        } else if (v == suggestionsList1) {
            suggestionList = secondarySuggestions;
        } else {
            suggestionList = v == suggestionsList2 ? tertiarySuggestions : null;
        }
        if (suggestionList == null) {
            return;
        }
        if (index >= 0 && index < suggestionList.size()) {
            View view = getCurrentFocus();
            if (view == null) {
                view = mainContent;
            }
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            SuggestionItem suggestion = suggestionList.get(index);
            String wordString = suggestion.label;
            if (wordString.length() > 0 && suggestion.label.charAt(0) == '*') {
                wordString = wordString.substring(1);
            }
            App.openWordSingleTop(this, wordString);
        }
    }

    /**
     * Creates each adapter lazily on first request and wires its RecyclerView once with a layout
     * manager, an animator, the shared divider and an endless-scroll listener. Later calls return
     * the cached adapter, so the wiring is never repeated. resultMode 0, 1 and 2 map to
     * suggestionsList, suggestionsList1 and suggestionsList2; any other value returns null.
     */
    public SuggestionAdapter getSuggestionAdapter(int resultMode) {
        SuggestionAdapter suggestionAdapter;
        if (resultMode == 0) {
            if (primarySuggestionAdapter == null) {
                primarySuggestionAdapter = new SuggestionAdapter(primarySuggestions, this);
                primarySuggestionAdapter.setListener(this);
                // Finishing a layout pass is what releases textChangeBusy, so the next typed change
                // is searched only after this list has redrawn.
                LinearLayoutManager layoutManager = new LinearLayoutManager(App.getAppContext(), RecyclerView.VERTICAL, false) {
                    @Override
                    public void onLayoutCompleted(RecyclerView.State state) {
                        super.onLayoutCompleted(state);
                        textChangeBusy = false;
                    }
                };
                suggestionsList.setLayoutManager(layoutManager);
                suggestionsList.setItemAnimator(new DefaultItemAnimator());
                suggestionsList.setAdapter(primarySuggestionAdapter);
                suggestionsList.addItemDecoration(listDivider);
                primarySuggestionAdapter.selectedView = suggestionsList;
                // The three scroll listeners differ only in the list, cursor, scroll-state field
                // and mode they use. A change to one usually has to be made in all three.
                primaryScrollListener = new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // The state is recorded before the test, so the all-idle check counts this
                        // list as idle when newState is 0.
                        primaryScrollY = newState;
                        if (newState == 0 && secondaryScrollY == 0 && tertiaryScrollY == 0 && pendingClearText) {
                            pendingClearText = false;
                            searchBox.setText(null);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only a scroll toward later items of more than 20 pixels in one step
                        // hides the keyboard; small movements and scrolling back up leave it open.
                        if (dy > 20) {
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        int start;
                        int initialCount = PrefsStore.defaultCount;
                        int current = primaryCursor.getCount();
                        if (totalItemsCount >= current) {
                            return;
                        }
                        if ((start = initialCount + totalItemsCount) < current) {
                            current = start;
                        }
                        final int fillCount = fillSuggestionList(primarySuggestions, primaryCursor, totalItemsCount, current, primaryMode);
                        if (fillCount > 0) {
                            // Posting moves the notify out of the scroll callback, where
                            // RecyclerView does not accept adapter change notifications.
                            // refreshAdapter then reports the last fillCount items as the inserted
                            // range.
                            new Handler().post(() -> refreshAdapter(fillCount));
                        }
                    }

                    private void refreshAdapter(int fillCount) {
                        primarySuggestionAdapter.notifyItemRangeInserted(primarySuggestions.size() - fillCount, fillCount);
                    }
                };
                suggestionsList.addOnScrollListener(primaryScrollListener);
            }
            suggestionAdapter = primarySuggestionAdapter;
        } else if (resultMode == 1) {
            if (secondarySuggestionAdapter == null) {
                secondarySuggestionAdapter = new SuggestionAdapter(secondarySuggestions, this);
                secondarySuggestionAdapter.setListener(this);
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(App.getAppContext(), RecyclerView.VERTICAL, false) {
                    @Override
                    public void onLayoutCompleted(RecyclerView.State state) {
                        super.onLayoutCompleted(state);
                        textChangeBusy = false;
                    }
                };
                suggestionsList1.setLayoutManager(layoutManager2);
                suggestionsList1.setItemAnimator(new DefaultItemAnimator());
                suggestionsList1.setAdapter(secondarySuggestionAdapter);
                suggestionsList1.addItemDecoration(listDivider);
                secondarySuggestionAdapter.selectedView = suggestionsList1;
                secondaryScrollListener = new EndlessScrollListener(layoutManager2) {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        secondaryScrollY = newState;
                        if (newState == 0 && primaryScrollY == 0 && tertiaryScrollY == 0 && pendingClearText) {
                            pendingClearText = false;
                            searchBox.setText(null);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (dy > 20) {
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        int start;
                        int initialCount = PrefsStore.defaultCount;
                        int current = secondaryCursor.getCount();
                        if (totalItemsCount >= current) {
                            return;
                        }
                        if ((start = initialCount + totalItemsCount) < current) {
                            current = start;
                        }
                        // Reads with primaryMode because every path that fills the secondary list
                        // sets primaryMode, not tertiaryMode.
                        final int fillCount = fillSuggestionList(secondarySuggestions, secondaryCursor, totalItemsCount, current, primaryMode);
                        if (fillCount > 0) {
                            new Handler().post(() -> refreshAdapter(fillCount));
                        }
                    }

                    private void refreshAdapter(int fillCount) {
                        secondarySuggestionAdapter.notifyItemRangeInserted(secondarySuggestions.size() - fillCount, fillCount);
                    }
                };
                suggestionsList1.addOnScrollListener(secondaryScrollListener);
            }
            suggestionAdapter = secondarySuggestionAdapter;
        } else if (resultMode == 2) {
            if (tertiarySuggestionAdapter == null) {
                tertiarySuggestionAdapter = new SuggestionAdapter(tertiarySuggestions, this);
                tertiarySuggestionAdapter.setListener(this);
                LinearLayoutManager layoutManager3 = new LinearLayoutManager(App.getAppContext(), RecyclerView.VERTICAL, false) {
                    @Override
                    public void onLayoutCompleted(RecyclerView.State state) {
                        super.onLayoutCompleted(state);
                        textChangeBusy = false;
                    }
                };
                suggestionsList2.setLayoutManager(layoutManager3);
                suggestionsList2.setItemAnimator(new DefaultItemAnimator());
                suggestionsList2.setAdapter(tertiarySuggestionAdapter);
                suggestionsList2.addItemDecoration(listDivider);
                tertiarySuggestionAdapter.selectedView = suggestionsList2;
                tertiaryScrollListener = new EndlessScrollListener(layoutManager3) {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        tertiaryScrollY = newState;
                        if (primaryScrollY == 0 && secondaryScrollY == 0 && newState == 0 && pendingClearText) {
                            pendingClearText = false;
                            searchBox.setText(null);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (dy > 20) {
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        int start;
                        int initialCount = PrefsStore.defaultCount;
                        int current = tertiaryCursor.getCount();
                        if (totalItemsCount >= current) {
                            return;
                        }
                        if ((start = initialCount + totalItemsCount) < current) {
                            current = start;
                        }
                        // The tertiary list reads with tertiaryMode, which loadCursorResults and
                        // the CJK "z3" path set when they fill it.
                        final int fillCount = fillSuggestionList(tertiarySuggestions, tertiaryCursor, totalItemsCount, current, tertiaryMode);
                        if (fillCount > 0) {
                            new Handler().post(() -> refreshAdapter(fillCount));
                        }
                    }

                    private void refreshAdapter(int fillCount) {
                        tertiarySuggestionAdapter.notifyItemRangeInserted(tertiarySuggestions.size() - fillCount, fillCount);
                    }
                };
                suggestionsList2.addOnScrollListener(tertiaryScrollListener);
            }
            suggestionAdapter = tertiarySuggestionAdapter;
        } else {
            suggestionAdapter = null;
        }
        return suggestionAdapter;
    }

    /**
     * Appends text to the current query and writes the result back with suppressTextChange set, so
     * that setText starts no search. Focus is cleared first and textChangeBusy released. A later
     * focus change then sees text that differs from lastQuery and runs the search.
     */
    public void appendQueryText(String text) {
        suppressTextChange = true;
        Editable editable = searchBox.getText();
        String queryText = editable != null ? editable.toString() : null;
        if (queryText != null) {
            text = queryText + text;
        }
        searchBox.clearFocus();
        searchBox.setText(text);
        textChangeBusy = false;
    }

    /**
     * Back first closes an open suggestion panel. Otherwise it hides the keyboard and, when the
     * checkBox1Key setting is 1 (its default), asks for a second press within 3.7 s. The first
     * press shows a snackbar whose rate action opens the store. With the setting at any other
     * value, back finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (listContainer.getVisibility() == View.VISIBLE) {
            searchBox.clearFocus();
            setSuggestionsVisible(false);
            return;
        }
        try {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure from the input method manager is ignored, so back handling continues to
            // the exit logic.
            if (keyboard.isAcceptingText()) {
                keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                searchBox.clearFocus();
            }
        } catch (Exception e) {
        }
        if (prefs.getInt(DictionaryFacade.checkBox1Key, 1) == 1) {
            // the first press only shows a hint; a second press within the timeout quits
            if (exitPending) {
                exitPending = false;
                View.OnClickListener listener = (v) -> openPlayStore(v);
                int numShown = PrefsStore.getWcn();
                // Once the counter from PrefsStore.getWcn() is above 111, the action label
                // alternates with the counter modulo 3 (remainder 1 picks the first label). At 111
                // or below, the plain bracketed label is used.
                if (numShown > 111) {
                    if (numShown % 3 == 1) {
                        App.showSnackbar(this, mainContent, "Press Back button again to quit.", 0, "\ud83c\udf1f RATE APP \ud83c\udf1f", listener);
                    } else {
                        App.showSnackbar(this, mainContent, "Press Back button again to quit.", 0, "RATE \u2b50\u2b50\u2b50\u2b50\u2b50", listener);
                    }
                } else {
                    App.showSnackbar(this, mainContent, "Press Back button again to quit.", 0, "[RATE APP]", listener);
                }
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.exitPending = true;
                    }
                };
                // A new Timer runs for each first press. Its task only sets exitPending back after
                // 3700 ms, so a press after that shows the hint again instead of quitting.
                new Timer().schedule(task, 3700L);
                return;
            }
            finish();
            return;
        }
        finish();
    }

    /**
     * Builds the screen in dependency order: lists and resources, the drawer with its menu
     * adapter, the three pagers and their tab mediators, the restored page and tab selections, the
     * toolbar buttons and search box listeners, and finally the activity-result launchers. The
     * drawer menu stays empty until openNavigationDrawer first runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        warmUpAsync();
        primarySuggestions = new ArrayList<>();
        secondarySuggestions = new ArrayList<>();
        tertiarySuggestions = new ArrayList<>();
        Resources resources2 = getResources();
        resources = resources2;
        displayDensity = resources2.getDisplayMetrics().density;
        mainContent = findViewById(R.id.contentView);
        adsContainer = findViewById(R.id.adsContainer);
        // Computed before initViews may need it to decide on the remove-ads button.
        sessionCounter = PrefsStore.getWcn() + 2;
        windowManager = getWindowManager();
        rootLayout = findViewById(R.id.layout);
        listContainer = findViewById(R.id.list_container);
        tabContainer = findViewById(R.id.tab_container);
        tabContainer2 = findViewById(R.id.tab_container2);
        tabContainer3 = findViewById(R.id.tab_container3);
        optionContainer = findViewById(R.id.option_container);
        overlay = findViewById(R.id.ov);
        LinearLayout linearLayout = findViewById(R.id.toolbar);
        toolbar = linearLayout;
        // Changes inside the toolbar animate over 180 ms when onTextChanged shows or hides its
        // buttons.
        linearLayout.getLayoutTransition().setDuration(180L);
        duoContainer = findViewById(R.id.duo_container);
        navigationList = findViewById(R.id.navigation_view);
        suggestionsList = findViewById(R.id.suggestions_list);
        suggestionsList1 = findViewById(R.id.suggestions_list1);
        suggestionsList2 = findViewById(R.id.suggestions_list2);
        menuItems = new ArrayList<>();
        chineseFlag = ContextCompat.getDrawable(this, R.drawable.cn);
        englishFlag = ContextCompat.getDrawable(this, R.drawable.en);
        menuAdapter = new MenuAdapter(menuItems);
        menuAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getAppContext(), RecyclerView.VERTICAL, false);
        navigationList.setLayoutManager(layoutManager);
        navigationList.setItemAnimator(new DefaultItemAnimator());
        navigationList.setAdapter(menuAdapter);
        // One divider instance is shared by the drawer list and, later, by every suggestion list
        // that getSuggestionAdapter wires.
        listDivider = new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.divider));
        navigationList.addItemDecoration(listDivider);
        DrawerLayout drawerLayout2 = findViewById(R.id.drawer_layout);
        drawerLayout = drawerLayout2;
        // Ads are hidden while the drawer is open and shown again on close only when adsEnabled.
        // Drawer state 1 is DrawerLayout.STATE_DRAGGING, so starting to drag the drawer hides the
        // keyboard when the search box has focus.
        drawerLayout2.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                adsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                View view;
                if (newState == 1 && (view = getCurrentFocus()) != null && view.getId() == R.id.edittext) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (adsEnabled) {
                    adsContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        ViewPager2 viewPager2 = findViewById(R.id.view_pager);
        characterPager = viewPager2;
        viewPager2.setAdapter(new CharacterPagerAdapter(this));
        ViewPager2 viewPager22 = findViewById(R.id.view_pager2);
        vocabularyPager = viewPager22;
        viewPager22.setAdapter(new CategoryPagerAdapter(this, true));
        ViewPager2 viewPager23 = findViewById(R.id.view_pager3);
        quizPager = viewPager23;
        viewPager23.setAdapter(new QuizPagerAdapter(this));
        TabLayout tabs = findViewById(R.id.tabs);
        // Each mediator takes its tab titles from the static title helper of its pager's adapter.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabs, characterPager, (tab, position) -> setCharacterTabTitle(tab, position));
        tabLayoutMediator.attach();
        TabLayout tabs2 = findViewById(R.id.tabs2);
        TabLayoutMediator tabLayoutMediator2 = new TabLayoutMediator(tabs2, vocabularyPager, (tab, position) -> setVocabularyTabTitle(tab, position));
        tabLayoutMediator2.attach();
        TabLayout tabs3 = findViewById(R.id.tabs3);
        TabLayoutMediator tabLayoutMediator3 = new TabLayoutMediator(tabs3, quizPager, (tab, position) -> setQuizTabTitle(tab, position));
        tabLayoutMediator3.attach();
        // Saved pages are restored without animation before onStart registers the page callbacks,
        // so restoring neither writes the same values back nor triggers fragment refreshes.
        int tab1Index = PrefsStore.getCharacterPage();
        characterPager.setCurrentItem(tab1Index, false);
        int tab2Index = PrefsStore.getVocabularyPage();
        vocabularyPager.setCurrentItem(tab2Index, false);
        int tab3Index = PrefsStore.getQuizPage();
        quizPager.setCurrentItem(tab3Index, false);
        // Saves the selected page and refreshes that page's fragment when the matching App reload
        // flag is set and the reference is non-null. Pages 0 to 3 map to the radical, hanzi-list,
        // pinyin and compose fragments, matching CharacterPagerAdapter. Every page change also
        // hides the keyboard.
        characterPageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setCharacterPage(position);
                if (position != 0) {
                    if (position != 1) {
                        if (position != 2) {
                            if (position == 3) {
                                if (App.reloadComposePage && composeFragment != null) {
                                    composeFragment.refresh();
                                }
                            }
                        } else if (App.reloadPinyinPage && pinyinFragment != null) {
                            pinyinFragment.refresh();
                        }
                    } else if (App.reloadVocabularyPage && vocabularyFragment != null) {
                        vocabularyFragment.refresh();
                    }
                } else if (App.reloadRadicalPage && radicalFragment != null) {
                    radicalFragment.refresh();
                }
                hideKeyboardAndClearFocus();
            }
        };
        vocabularyPageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setVocabularyPage(position);
                hideKeyboardAndClearFocus();
            }
        };
        quizPageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PrefsStore.setQuizPage(position);
                hideKeyboardAndClearFocus();
            }
        };
        // The tabs are added before the listener is attached, so selecting the first added tab is
        // not reported. Tab index 0, 1 and 2 shows tabContainer, tabContainer2 and tabContainer3
        // respectively.
        TabLayout tabLayout = findViewById(R.id.tabs_);
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.characters)));
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.vocabulary)));
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.quiz)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                PrefsStore.setMainTab(index);
                if (index != 0) {
                    if (index != 1) {
                        if (index == 2) {
                            tabContainer.setVisibility(View.GONE);
                            tabContainer2.setVisibility(View.GONE);
                            tabContainer3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tabContainer.setVisibility(View.GONE);
                        tabContainer2.setVisibility(View.VISIBLE);
                        tabContainer3.setVisibility(View.GONE);
                    }
                } else {
                    tabContainer.setVisibility(View.VISIBLE);
                    tabContainer2.setVisibility(View.GONE);
                    tabContainer3.setVisibility(View.GONE);
                }
                hideKeyboardAndClearFocus();
            }
        });
        // The containers are set directly here because selecting tab 0, which is already selected,
        // reports only a reselect, and onTabReselected does nothing.
        int tabIndex = PrefsStore.getMainTab();
        if (tabIndex != 0) {
            if (tabIndex != 1) {
                if (tabIndex == 2) {
                    tabContainer.setVisibility(View.GONE);
                    tabContainer2.setVisibility(View.GONE);
                    tabContainer3.setVisibility(View.VISIBLE);
                }
            } else {
                tabContainer.setVisibility(View.GONE);
                tabContainer2.setVisibility(View.VISIBLE);
                tabContainer3.setVisibility(View.GONE);
            }
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer2.setVisibility(View.GONE);
            tabContainer3.setVisibility(View.GONE);
        }
        tabLayout.getTabAt(tabIndex).select();
        ImageView imageView = findViewById(R.id.menu_action);
        menuButton = imageView;
        leftActionButton = findViewById(R.id.left_action);
        ImageView imageView2 = findViewById(R.id.clear_btn);
        clearButton = imageView2;
        ImageView imageView3 = findViewById(R.id.flag_btn);
        flagButton = imageView3;
        voiceButton = findViewById(R.id.voice_btn);
        viewOptionButton = findViewById(R.id.option_btn);
        // Same mapping from column setting to icon as in toggleViewColumns.
        int viewColumns = PrefsStore.getViewColumns();
        if (viewColumns != 1) {
            if (viewColumns != 2) {
                if (viewColumns == 3) {
                    viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column0));
                }
            } else {
                viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column2));
            }
        } else {
            viewOptionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_ic_view_column1));
        }
        viewOptionButton.setOnClickListener((v) -> toggleViewColumns(v));
        menuButton.setOnClickListener((v) -> openNavigationDrawer(v));
        imageView2.setOnClickListener((v) -> clearSearch(v));
        imageView3.setOnClickListener((v) -> toggleFlagMode(v));
        voiceButton.setOnClickListener((v) -> startVoiceSearch(v));
        searchBox = findViewById(R.id.edittext);
        searchBox.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        // The activity itself is the text watcher. Only onTextChanged does work; the before and
        // after hooks are empty.
        searchBox.addTextChangedListener(this);
        searchBox.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        // BillingManager delivers purchase results to this instance through onPurchaseUpdate.
        BillingManager.billingCallback = this;
        // On the first runs, a popup explains the search modes. Its dismissal sets focus the same
        // way as the block below.
        if (PrefsStore.shouldShowInstruction()) {
            Dialog pd = new PopupDialog(this, "INSTRUCTION",
                    "TYPE English,Chinese,Pinyin for word search.\n\nTAP China/UK flag button to toggle Pinyin/English mode.\n\n You can also TYPE word in any language and then TAP \ud83d\udd0d to view the word translations.\n\nLONG PRESS on an item in list to open Translators.\n\n",
                    "Start");
            pd.setOnDismissListener((pdi) -> handleInstructionDismiss(pdi));
            pd.show();
        }
        // Every tab except the quiz tab (2) starts with the search box focused.
        if (PrefsStore.getMainTab() != 2) {
            searchBox.requestFocus();
        } else {
            hideKeyboardAndClearFocus();
        }
        // Launchers must be registered while the activity is being created, before it is started;
        // both are unregistered in onDestroy.
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> handleSpeechResult(result));
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> onInviteResult(result));
    }

    /**
     * Unregisters the launchers and closes any open cursor. It drops each adapter's reference to
     * its RecyclerView, then calls releaseIfIdle on TtsSpeaker, disconnects billing and calls
     * App.saveLastUpdate before the superclass runs.
     */
    @Override
    public void onDestroy() {
        speechLauncher.unregister();
        shareLauncher.unregister();
        if (primaryCursor != null) {
            primaryCursor.close();
        }
        if (secondaryCursor != null) {
            secondaryCursor.close();
        }
        if (tertiaryCursor != null) {
            tertiaryCursor.close();
        }
        if (primarySuggestionAdapter != null) {
            primarySuggestionAdapter.selectedView = null;
        }
        if (secondarySuggestionAdapter != null) {
            secondarySuggestionAdapter.selectedView = null;
        }
        if (tertiarySuggestionAdapter != null) {
            tertiarySuggestionAdapter.selectedView = null;
        }
        TtsSpeaker.releaseIfIdle();
        BillingManager.disconnect();
        App.saveLastUpdate();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        hideKeyboardAndClearFocus();
        super.onPause();
    }

    /**
     * Re-reads network state and display settings on every resume, so changes made while another
     * activity was on top take effect. The billing connection and ad visibility are also set here.
     */
    @Override
    public void onResume() {
        appEnabled = App.isNetworkAvailable(this);
        // Ads are enabled only with network, and only when neither the "no_ads" nor the
        // "unlock_all" preference is set.
        adsEnabled = !prefs.getBoolean("no_ads", false) && !prefs.getBoolean("unlock_all", false) && appEnabled;
        super.onResume();
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
        RelativeLayout.LayoutParams optionParams = (RelativeLayout.LayoutParams) optionContainer.getLayoutParams();
        int screenLayout = App.getScreenLayoutSize();
        if (screenLayout == 3 || screenLayout == 4) {
            bottomMarginBase = 60;
        } else {
            bottomMarginBase = 50;
        }
        listContainer.setLayoutParams(listParams);
        optionContainer.setLayoutParams(optionParams);
        optionsHidden = prefs.getBoolean(DictionaryFacade.checkBox5Key, false);
        textSizeMode = prefs.getInt(DictionaryFacade.textSizeKey, 1);
        nightMode = prefs.getInt(DictionaryFacade.backgroundKey, 0);
        // nightMode 1 selects one of two fixed background colors; any other value selects the
        // other.
        ColorDrawable backgroundColor = nightMode == 1 ? new ColorDrawable(-16777216) : new ColorDrawable(-1);
        rootLayout.setBackground(backgroundColor);
        if (optionsHidden) {
            optionContainer.setVisibility(View.GONE);
        } else {
            // With options allowed, the option panel is shown only when the suggestion panel is
            // not already covering that space.
            if (listContainer.getVisibility() == View.VISIBLE) {
                optionContainer.setVisibility(View.GONE);
            } else {
                optionContainer.setVisibility(View.VISIBLE);
            }
            if (tabContainer2.getVisibility() == View.VISIBLE) {
                if (characterFragment != null) {
                    characterFragment.setFontOptions(textSizeMode, nightMode);
                }
            }
        }
        // On returning to a non-quiz tab with the search box focused, the keyboard is reopened and
        // the whole query selected, so typing replaces it.
        if (PrefsStore.getMainTab() != 2 && searchBox.isFocused()) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            searchBox.setSelection(0, searchBox.getText().toString().length());
        }
        // Shows a purchase update that onPurchaseUpdate deferred because the activity was not
        // resumed.
        if (BillingManager.consumePendingUpdate()) {
            showPurchaseUpdatedDialog();
        }
        BillingManager.connect();
        if (adsEnabled) {
            adsContainer.setVisibility(View.VISIBLE);
            if (adButton != null) {
                if (sessionCounter % 5 == 1) {
                    adButton.setText("Remove Ads [X]");
                } else {
                    adButton.setText("Remove Ads Forever [X]");
                }
                adButton.setOnClickListener(this::removeAds);
            }
            // The list and option panels sit bottomMarginBase dp above the bottom so the ad banner
            // does not cover them; with 50 and a density of 3 the margin is 150 px. With ads off
            // the margin is 0.
            listParams.bottomMargin = (int) (bottomMarginBase * PrefsStore.getDensity(windowManager));
            optionParams.bottomMargin = (int) (bottomMarginBase * PrefsStore.getDensity(windowManager));
        } else {
            adsContainer.setVisibility(View.GONE);
            if (adButton != null) {
                adButton.setVisibility(View.GONE);
            }
            listParams.bottomMargin = 0;
            optionParams.bottomMargin = 0;
        }
    }

    /**
     * Shows the flag for the stored pinyin mode before the user can toggle it, then registers the
     * page callbacks that onStop removes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PrefsStore.isPinyinMode()) {
            flagButton.setImageDrawable(chineseFlag);
        } else {
            flagButton.setImageDrawable(englishFlag);
        }
        characterPager.registerOnPageChangeCallback(characterPageListener);
        vocabularyPager.registerOnPageChangeCallback(vocabularyPageListener);
        quizPager.registerOnPageChangeCallback(quizPageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        characterPager.unregisterOnPageChangeCallback(characterPageListener);
        vocabularyPager.unregisterOnPageChangeCallback(vocabularyPageListener);
        quizPager.unregisterOnPageChangeCallback(quizPageListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Ignores its arguments and reads the search box, which is why other methods call it with null
     * to rerun a search. It resets the scroll listeners, stores the trimmed text in lastQuery,
     * drops the edit while textChangeBusy is set, caps the query at 35 characters, then picks
     * queries by the first character, the pinyin mode and the column setting. Empty text clears
     * all three lists and releases the busy flag.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int limit;
        if (suppressTextChange) {
            suppressTextChange = false;
            return;
        }
        if (primaryScrollListener != null) {
            primaryScrollListener.resetState();
        }
        if (secondaryScrollListener != null) {
            secondaryScrollListener.resetState();
        }
        if (tertiaryScrollListener != null) {
            tertiaryScrollListener.resetState();
        }
        lastQuery = searchBox.getText().toString();
        String searchKey = lastQuery.trim();
        lastQuery = searchKey;
        int searchLength = searchKey.length();
        if (searchLength > 0) {
            // While the previous search's list has not finished laying out, this edit runs no
            // query; the layout managers' onLayoutCompleted clear the flag.
            if (textChangeBusy) {
                return;
            }
            textChangeBusy = true;
            // Text longer than 35 characters is cut and written back. That setText calls this
            // method again, and the nested call returns at the busy check because textChangeBusy
            // is already true.
            if (searchLength > 35) {
                lastQuery = lastQuery.substring(0, 35);
                searchBox.setText(lastQuery);
            }
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            viewOptionButton.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            int viewState = PrefsStore.getViewColumns();
            int numResults = PrefsStore.defaultCount;
            primaryMode = "";
            tertiaryMode = "";
            // A CJK first character means a local Chinese lookup. The flag button is hidden
            // because the pinyin toggle does not apply to such input.
            if (Language.isCjk(lastQuery.charAt(0))) {
                localResults = true;
                isDictionaryHit = false;
                flagButton.setVisibility(View.GONE);
                // Column setting 1 searches by prefix into the primary list. When nothing matches
                // and the query has 2 or more characters, it retries with queryIdsByChars.
                if (viewState == 1) {
                    DictionaryDatabase dbHelper = DictionaryFacade.getDictionaryDb(this);
                    if (primaryCursor != null) {
                        primaryCursor.close();
                    }
                    localResults = true;
                    isDictionaryHit = false;
                    primaryCursor = dbHelper.queryIdsByPrefix(lastQuery);
                    int recordCount = primaryCursor.getCount();
                    primarySuggestions.clear();
                    if (numResults < recordCount) {
                        limit = numResults;
                    } else {
                        limit = recordCount;
                    }
                    if (recordCount > 0) {
                        primaryMode = "zh";
                        fillSuggestionList(primarySuggestions, primaryCursor, 0, limit, "zh");
                        setSuggestionsVisible(true);
                    } else if (lastQuery.length() > 1) {
                        primaryCursor.close();
                        primaryCursor = dbHelper.queryIdsByChars(lastQuery);
                        int recordCount2 = primaryCursor.getCount();
                        primarySuggestions.clear();
                        int numResults2 = PrefsStore.defaultCount;
                        if (numResults2 < recordCount2) {
                            limit = numResults2;
                        } else {
                            limit = recordCount2;
                        }
                        if (recordCount2 > 0) {
                            primaryMode = "zh";
                            fillSuggestionList(primarySuggestions, primaryCursor, 0, limit, "zh");
                            setSuggestionsVisible(true);
                        }
                    }
                } else if (viewState != 2) {
                    if (viewState != 3) {
                        limit = 0;
                    } else {
                        DictionaryDatabase dbHelper2 = DictionaryFacade.getDictionaryDb(this);
                        if (secondaryCursor != null) {
                            secondaryCursor.close();
                        }
                        secondaryCursor = dbHelper2.queryIdsByPrefix(lastQuery);
                        int recordCount3 = secondaryCursor.getCount();
                        secondarySuggestions.clear();
                        if (numResults >= recordCount3) {
                            numResults = recordCount3;
                        }
                        if (recordCount3 > 0) {
                            primaryMode = "zh";
                            fillSuggestionList(secondarySuggestions, secondaryCursor, 0, numResults, "zh");
                            setSuggestionsVisible(true);
                        } else if (lastQuery.length() > 1) {
                            secondaryCursor.close();
                            secondaryCursor = dbHelper2.queryIdsByChars(lastQuery);
                            int recordCount4 = secondaryCursor.getCount();
                            secondarySuggestions.clear();
                            int numResults3 = PrefsStore.defaultCount;
                            if (numResults3 < recordCount4) {
                                numResults = numResults3;
                            } else {
                                numResults = recordCount4;
                            }
                            if (recordCount4 > 0) {
                                primaryMode = "zh";
                                fillSuggestionList(secondarySuggestions, secondaryCursor, 0, numResults, "zh");
                                setSuggestionsVisible(true);
                            }
                        }
                        if (tertiaryCursor != null) {
                            tertiaryCursor.close();
                        }
                        numResults = PrefsStore.defaultCount;
                        tertiaryCursor = dbHelper2.queryEnglishWords(lastQuery);
                        int recordCount5 = tertiaryCursor.getCount();
                        tertiarySuggestions.clear();
                        if (numResults >= recordCount5) {
                            numResults = recordCount5;
                        }
                        if (recordCount5 > 0) {
                            tertiaryMode = "z3";
                            fillSuggestionList(tertiarySuggestions, tertiaryCursor, 0, numResults, "z3");
                            setSuggestionsVisible(true);
                        }
                    }
                } else {
                    DictionaryDatabase dbHelper3 = DictionaryFacade.getDictionaryDb(this);
                    if (primaryCursor != null) {
                        primaryCursor.close();
                    }
                    primaryCursor = dbHelper3.queryEnglishWords(lastQuery);
                    int recordCount6 = primaryCursor.getCount();
                    primarySuggestions.clear();
                    if (numResults >= recordCount6) {
                        numResults = recordCount6;
                    }
                    if (recordCount6 > 0) {
                        primaryMode = "z3";
                        fillSuggestionList(primarySuggestions, primaryCursor, 0, numResults, "z3");
                        setSuggestionsVisible(true);
                    }
                }
                // A hidden list gets no layout pass, so onLayoutCompleted would never release the
                // busy flag; it is released here instead.
                if (listContainer.getVisibility() != View.VISIBLE) {
                    textChangeBusy = false;
                }
            } else {
                // For non-CJK text, the flag button is shown only when buildSearchKey judges the
                // text English. The pinyin query is tried first only when the text is judged
                // English and pinyin mode is on.
                isDictionaryHit = DictionaryFacade.buildSearchKey(lastQuery).isEnglish;
                localResults = false;
                if (primaryCursor != null) {
                    primaryCursor.close();
                }
                boolean isEnglishMode = isDictionaryHit;
                if (isEnglishMode) {
                    flagButton.setVisibility(View.VISIBLE);
                    boolean isEnglishMode2 = PrefsStore.isPinyinMode();
                    isEnglishMode = isEnglishMode2;
                }
                if (isEnglishMode) {
                    String regexpKey = PinyinConverter.buildRegexp(lastQuery);
                    // When buildRegexp returns null, the word lookups for the current column
                    // setting run instead of a pinyin query.
                    if (regexpKey == null) {
                        if (viewState == 1) {
                            limit = loadCursorIntoList(numResults, primarySuggestions, 0);
                        } else if (viewState == 2) {
                            limit = loadCursorResults(numResults, "en", 0);
                        } else if (viewState != 3) {
                            limit = 0;
                        } else {
                            // Column setting 3 puts word suggestions in the tertiary list and
                            // entry ids by key in the secondary list; limit is the sum of both
                            // match counts.
                            int resultCount = loadCursorResults(numResults, "en", 2);
                            limit = resultCount + loadCursorIntoList(numResults, secondarySuggestions, 1);
                        }
                    } else {
                        DictionaryDatabase dbHelper4 = DictionaryFacade.getDictionaryDb(this);
                        if (primaryCursor != null) {
                            primaryCursor.close();
                        }
                        primaryCursor = dbHelper4.queryEntryIdsByPinyin(regexpKey, lastQuery);
                        int recordCount7 = primaryCursor.getCount();
                        limit = recordCount7;
                        primarySuggestions.clear();
                        if (numResults >= recordCount7) {
                            numResults = recordCount7;
                        }
                        // A pinyin match shows the Chinese flag and hides the overlay. With no
                        // match, the word lookups for the column setting run as the fallback.
                        if (recordCount7 > 0) {
                            primaryMode = "zp";
                            fillSuggestionList(primarySuggestions, primaryCursor, 0, numResults, "zp");
                            setSuggestionsVisible(true);
                            flagButton.setImageDrawable(chineseFlag);
                            overlay.setVisibility(View.GONE);
                        } else if (viewState == 1) {
                            limit = loadCursorIntoList(numResults, primarySuggestions, 0);
                        } else if (viewState != 2) {
                            if (viewState != 3) {
                                limit = 0;
                            } else {
                                int resultCount2 = loadCursorResults(numResults, "en", 2);
                                limit = resultCount2 + loadCursorIntoList(numResults, secondarySuggestions, 1);
                            }
                        } else {
                            limit = loadCursorResults(numResults, "en", 0);
                        }
                    }
                    // The panel is shown only when some lookup matched.
                    setSuggestionsVisible(limit != 0);
                } else {
                    // Non-English text, or English text with pinyin mode off, tries word lookups
                    // first. The pinyin query below is the fallback.
                    if (viewState == 1) {
                        limit = loadCursorIntoList(numResults, primarySuggestions, 0);
                    } else if (viewState != 2) {
                        if (viewState != 3) {
                            limit = 0;
                        } else {
                            int resultCount3 = loadCursorResults(numResults, "en", 2);
                            limit = resultCount3 + loadCursorIntoList(numResults, secondarySuggestions, 1);
                        }
                    } else {
                        limit = loadCursorResults(numResults, "en", 0);
                    }
                    // nothing found as a word: retry the query as pinyin
                    if (limit == 0) {
                        String regexpKey2 = PinyinConverter.buildRegexp(lastQuery);
                        if (regexpKey2 != null) {
                            DictionaryDatabase dbHelper5 = DictionaryFacade.getDictionaryDb(this);
                            if (primaryCursor != null) {
                                primaryCursor.close();
                            }
                            primaryCursor = dbHelper5.queryEntryIdsByPinyin(regexpKey2, lastQuery);
                            limit = primaryCursor.getCount();
                            primarySuggestions.clear();
                            if (numResults >= limit) {
                                numResults = limit;
                            }
                            if (limit > 0) {
                                primaryMode = "zp";
                                fillSuggestionList(primarySuggestions, primaryCursor, 0, numResults, "zp");
                                overlay.setVisibility(View.GONE);
                                flagButton.setImageDrawable(chineseFlag);
                            }
                        }
                    }
                    // With no match at all, the primary list is emptied and the panel hidden. The
                    // clear button is hidden only when the box is actually empty.
                    if (limit == 0) {
                        primarySuggestions.clear();
                        Editable editable = searchBox.getText();
                        if (editable == null || editable.length() == 0) {
                            clearButton.setVisibility(View.GONE);
                        }
                        setSuggestionsVisible(false);
                    } else {
                        setSuggestionsVisible(true);
                    }
                }
            }
            // Chooses which RecyclerViews show. Settings 1 and 2 use the primary list only.
            // Setting 3 uses the two-list duoContainer unless a pinyin match ("zp") filled the
            // primary list. Other settings leave the lists as they are.
            if (viewState == 1 || viewState == 2) {
                updateSuggestionAdapter(getSuggestionAdapter(0), lastQuery, 0);
                duoContainer.setVisibility(View.GONE);
                suggestionsList.setVisibility(View.VISIBLE);
                return;
            } else if (viewState == 3) {
                if (primaryMode.equals("zp")) {
                    updateSuggestionAdapter(getSuggestionAdapter(0), lastQuery, 0);
                    duoContainer.setVisibility(View.GONE);
                    suggestionsList.setVisibility(View.VISIBLE);
                    return;
                }
                updateSuggestionAdapter(getSuggestionAdapter(1), lastQuery, 1);
                updateSuggestionAdapter(getSuggestionAdapter(2), lastQuery, 2);
                duoContainer.setVisibility(View.VISIBLE);
                suggestionsList.setVisibility(View.GONE);
                return;
            } else {
                return;
            }
        }
        // Empty query: every list is cleared and each adapter notified; getSuggestionAdapter
        // creates any adapter that does not exist yet. The voice button replaces the clear, flag
        // and column buttons.
        primarySuggestions.clear();
        secondarySuggestions.clear();
        tertiarySuggestions.clear();
        getSuggestionAdapter(0).notifyDataSetChanged();
        getSuggestionAdapter(1).notifyDataSetChanged();
        getSuggestionAdapter(2).notifyDataSetChanged();
        flagButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        viewOptionButton.setVisibility(View.GONE);
        setSuggestionsVisible(false);
        textChangeBusy = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Hides the keyboard and clears the search box's focus. It is called from page and tab
     * callbacks, onPause and the instruction dismissal, and any exception is swallowed.
     */
    public void hideKeyboardAndClearFocus() {
        try {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            if (searchBox != null) {
                searchBox.clearFocus();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the clicked remove-ads button and opens UpgradeActivity with "kid" set to "no_ads".
     */
    public void removeAds(View v) {
        hideKeyboardAndClearFocus();
        v.setVisibility(View.GONE);
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.putExtra("kid", "no_ads");
        startActivity(intent);
    }

    /**
     * Moves the cursor to startIndex and appends a new item for each row, up to the loop bound or
     * the cursor's last row, tagging each item with queryMode. It returns how many items it added,
     * which onLoadMore uses as the inserted range. Callers invoke it only when the cursor has rows
     * at startIndex, because the first row is read without checking moveToPosition's result.
     */
    public int fillSuggestionList(List<SuggestionItem> suggestions, Cursor cursor, int startIndex, int endIndex, String queryMode) {
        boolean hasLabel;
        int itemCount = 0;
        cursor.moveToPosition(startIndex);
        int recordCount = endIndex - startIndex;
        // "en" and "z3" rows hold words, every other mode holds entry ids
        if (queryMode.equals("en") || queryMode.equals("z3")) {
            hasLabel = false;
        } else {
            hasLabel = true;
        }
        for (int i = 0; i <= recordCount; i++) {
            SuggestionItem item = new SuggestionItem();
            if (hasLabel) {
                item.rank = cursor.getInt(0);
            } else {
                item.label = cursor.getString(0);
            }
            item.text = queryMode;
            suggestions.add(item);
            itemCount++;
            if (!cursor.moveToNext()) {
                break;
            }
        }
        return itemCount;
    }

    /**
     * Tab title helpers for the three mediators; each forwards to the static title method of its
     * pager adapter.
     */
    private static void setCharacterTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(CharacterPagerAdapter.getCharacterTabTitle(position));
    }

    private static void setVocabularyTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(CategoryPagerAdapter.getTabTitle(position));
    }

    /**
     * The invitation launched from handleShareDialog returns here, and its result is not used.
     */
    private static void onInviteResult(ActivityResult result) {
    }

    private static void setQuizTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(QuizPagerAdapter.getQuizTabTitle(position));
    }

    /**
     * Passes the top and bottom ad views, cast to the two banner types AdsHelper expects, so both
     * banners load together.
     */
    @Override
    public void loadAds() {
        AdsHelper.loadAdBanner(this, (AdView) topAdView, (BannerView) bottomAdView);
    }

    /**
     * Three quiz pages: index 1 creates QuizFragment2, index 2 creates QuizFragment3, and any
     * other index creates QuizFragment. Each fragment gets its own index.
     */
    public static class QuizPagerAdapter extends FragmentStateAdapter {
        @Override
        public Fragment createFragment(int index) {
            if (index != 1) {
                return index != 2 ? QuizFragment.newInstance(index) : QuizFragment3.newInstance(index);
            }
            return QuizFragment2.newInstance(index);
        }

        public QuizPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Titles for the three quiz pages; any other position gets "-".
         */
        public static CharSequence getQuizTabTitle(int position) {
            if (position == 0) {
                return "Word Quizzes";
            }
            if (position != 1) {
                return position != 2 ? "-" : "Sentence Quizzes";
            }
            return "Meaning Quizzes";
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    /**
     * Four character pages: 0 radicals, 1 hanzi list, 2 pinyin, 3 compose (DictionaryFragment).
     * The page callback in onCreate refreshes the same fragments by these positions.
     */
    public static class CharacterPagerAdapter extends FragmentStateAdapter {
        @Override
        public Fragment createFragment(int page) {
            if (page != 1) {
                return page != 2 ? page != 3 ? RadicalsFragment.newInstance() : DictionaryFragment.newInstance() : PinyinFragment.newInstance();
            }
            return HanziListFragment.newInstance();
        }

        public CharacterPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Titles by position for the character tabs; any position beyond 4 gets "-".
         */
        public static CharSequence getCharacterTabTitle(int position) {
            if (position == 0) {
                return "RADICAL";
            }
            if (position == 1) {
                return "HANZI";
            }
            if (position == 2) {
                return "PINYIN";
            }
            if (position == 3) {
                return "COMPOSE";
            }
            return position != 4 ? "-" : "VOCABULARY";
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }
}
