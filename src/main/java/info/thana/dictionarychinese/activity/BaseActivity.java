/*
 * Base for the app's screens. onCreate applies the app theme, loads display and purchase flags
 * from shared preferences into public fields, and creates an executor that onDestroy shuts down.
 * Each speech helper starts a new thread, fetches the TtsSpeaker instance for the application
 * context and speaks with a chosen locale, so callers on the main thread do not wait. translateTo
 * routes text to one of these helpers by language code. wrapViewsInRows is a static helper that
 * flows measured views into rows.
 */
package info.thana.dictionarychinese.activity;

import app.data.DictionaryFacade;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ThreadPools;
import app.dictionary.text.TtsSpeaker;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import info.thana.dictionarychinese.App;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Loaded from preferences in onCreate, where nightMode defaults to 0 and textSizeMode to 1.
     */
    public int nightMode = 0, textSizeMode;
    public boolean appEnabled, adsEnabled;
    public Resources.Theme theme;
    protected boolean resumed;
    protected Resources resources;
    protected ClipboardManager clipboard;
    protected ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    public SharedPreferences prefs;
    /**
     * markPendingRefresh sets this flag and every onResume clears it; this class does nothing else
     * with it.
     */
    boolean pendingRefresh = false;
    /**
     * Created by ThreadPools.createSerialExecutor in onCreate and passed to
     * ThreadPools.shutdownService in onDestroy, so it lives only as long as the activity.
     */
    ExecutorService executor;

    /**
     * Rebuilds wrapper as a vertical stack of horizontal rows and counts each item as its measured
     * width plus padding on both sides. A new row starts once the running sum reaches width minus
     * margin. Example: width 300, margin 20, items 60 wide with padding 10 give sums of 80, 160,
     * 240, then 320 ≥ 280, so the fourth item opens the second row and the sum restarts at 80.
     */
    public static void wrapViewsInRows(LinearLayout wrapper, ArrayList<View> items, Context context, int width, int margin, int padding) {
        wrapper.removeAllViews();
        width = width - margin;
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowLayout.setGravity(Gravity.CENTER);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        int sumWidth = 0;
        for (int index = 0; index < items.size(); index++) {
            LinearLayout rowItem = new LinearLayout(context);
            rowItem.setOrientation(LinearLayout.HORIZONTAL);
            rowItem.setGravity(Gravity.CENTER_HORIZONTAL);
            rowItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            View radicalItem = items.get(index);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so the view reports its
            // natural size.
            radicalItem.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radicalItem.getMeasuredWidth(), AbsListView.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, 0, padding, 0);
            rowItem.addView(radicalItem, params);

            rowItem.measure(0, 0);
            sumWidth += radicalItem.getMeasuredWidth() + 2 * padding;
            // Start a new row once the current one is full
            if (sumWidth >= width) {
                // The item that crosses the limit opens a new row instead of joining the full one,
                // so a first item that already reaches the limit leaves an empty first row.
                wrapper.addView(rowLayout);
                rowLayout = new LinearLayout(context);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                rowLayout.addView(rowItem, new LinearLayout.LayoutParams(rowItem.getMeasuredWidth(), rowItem.getMeasuredHeight()));
                sumWidth = rowItem.getMeasuredWidth();
            } else {
                rowLayout.addView(rowItem);
            }
        }

        // The loop never adds the last row itself, so it is added here; an empty list still yields
        // one empty row.
        wrapper.addView(rowLayout);
    }

    public void translateAsync(String filterText) {
        // With no entries in TtsSpeaker.googleVoices the text goes to speak under an English
        // locale. Otherwise it goes to speakEnglish with PrefsStore.getTtsLanguage.
        boolean isGoogle = TtsSpeaker.googleVoices.size() == 0;
        if (isGoogle) {
            new Thread(() -> translateToEnglish(filterText)).start();
        } else {
            new Thread(() -> translateToEnglishList(filterText)).start();
        }
    }

    public void translateTo(String word, String lang) {
        // Only "zh-cn" and "zh-tw" take the Chinese path. Every other code goes to translateAsync,
        // which speaks English whatever lang is, and a null lang throws here.
        boolean isMandarin = lang.equals("zh-cn") || lang.equals("zh-tw");

        if (isMandarin)
            translateToChineseAsync(word);
        else
            translateAsync(word);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        resources = getResources();
        // The theme is set before super.onCreate so the superclass setup already uses it.
        setTheme(App.getThemeStyle());
        theme = this.getTheme();
        resumed = false;
        appEnabled = App.isNetworkConnected;

        prefs = getSharedPreferences(DictionaryFacade.prefsFileName, 0);
        nightMode = prefs.getInt(DictionaryFacade.backgroundKey, 0);
        textSizeMode = prefs.getInt(DictionaryFacade.textSizeKey, 1);
        boolean noAds = prefs.getBoolean("no_ads", false);
        boolean unlockAll = prefs.getBoolean("unlock_all", false);

        // Ads are enabled only when neither purchase flag is set and App.isNetworkConnected was
        // true at creation.
        adsEnabled = !noAds && !unlockAll && appEnabled;
        super.onCreate(bundle);
        getWindow().setBackgroundDrawable(null);

        executor = ThreadPools.createSerialExecutor();
    }

    @Override
    public void onDestroy() {
        // This class never assigns clipboard or clipListener, so the unregister runs only once
        // both have been set elsewhere; the listener is cleared either way.
        if (clipListener != null) {
            if (clipboard != null) {
                clipboard.removePrimaryClipChangedListener(clipListener);
            }
            clipListener = null;
        }

        ThreadPools.shutdownService(executor);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any refresh requested through markPendingRefresh is dropped here. resumed goes back to
        // false only in onCreate.
        clearPendingRefresh();
        resumed = true;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            imm.hideSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void clearPendingRefresh() {
        pendingRefresh = false;
    }

    /**
     * Obtains the TtsSpeaker instance without speaking; warmUpAsync runs this on a new thread.
     */
    private static void warmUpService() {
        Context context = App.getAppContext();
        TtsSpeaker tts = TtsSpeaker.getInstance(context);
    }

    private static void translateToChinese(String text) {
        // Get text to be read out loud
        Context context = App.getAppContext();
        TtsSpeaker tts = TtsSpeaker.getInstance(context);
        tts.setLocale(new Locale("cn")).speakChinese(text, PrefsStore.getCnvLanguage());
    }

    private static void translateToEnglish(String text) {
        // Get text to be read out loud
        Context context = App.getAppContext();
        TtsSpeaker tts = TtsSpeaker.getInstance(context);
        tts.setLocale(new Locale("en")).speak(text);
    }

    private static void translateToEnglishList(String text) {
        // Get text to be read out loud
        Context context = App.getAppContext();
        TtsSpeaker tts = TtsSpeaker.getInstance(context);
        tts.setLocale(new Locale("en")).speakEnglish(text, PrefsStore.getTtsLanguage());
    }

    private static void translateToLocale(String lang, String text) {
        Context context = App.getAppContext();
        TtsSpeaker tts = TtsSpeaker.getInstance(context);
        tts.setLocale(new Locale(lang)).speak(text);
    }

    public void translateToChineseAsync(String text) {
        new Thread(() -> translateToChinese(text)).start();
    }

    /**
     * The public method takes text first; the private helper takes the locale first.
     */
    public void translateToLocaleAsync(String text, String locale) {
        new Thread(() -> translateToLocale(locale, text)).start();
    }

    /**
     * LOOK UP from a text selection (SelectionActionCallback, LookupActionModeCallback). A screen
     * without the lookup popup opens the word page; LookupBaseActivity shows the popup instead.
     */
    public void lookUpWord(String word) {
        App.openWordNewTask(this, word);
    }

    public void markPendingRefresh() {
        this.pendingRefresh = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void warmUpAsync() {
        new Thread(BaseActivity::warmUpService).start();
    }


    /**
     * Returns true when any one of the five flags is stored as true; each flag defaults to false
     * when it is absent.
     */
    public boolean hasUnlockedFeatures()
    {
        return prefs.getBoolean("hsk", false) ||
                prefs.getBoolean("no_ads", false) ||
                prefs.getBoolean("affix", false) ||
                prefs.getBoolean("vocab", false) ||
                prefs.getBoolean("unlock_all", false);
    }
}
