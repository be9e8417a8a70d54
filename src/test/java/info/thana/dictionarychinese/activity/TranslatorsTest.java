/*
 * Opens the translators screen from the main screen's suggestion list and checks the per-tab
 * target languages, the translation sites, the loaded URLs and their survival across a resume. It
 * also covers the picture and speak buttons, the fallback to the in-app translate page when no
 * translate app resolves, and when an interstitial is requested. Each test starts from a fresh
 * MainActivity built in start(). Helpers pick list items by language code through the resource
 * array and read the URL each pager page's WebView last loaded. settle() mixes real sleeps with
 * looper idling because some work finishes off the main thread.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;

import info.thana.dictionarychinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

/** The translators screen opened from a suggestion's tap on the main screen, and the translate page. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorsTest {
    /**
     * The percent-encoded form of the word 好 as it appears in the expected URLs.
     */
    private static final String HAO = "%E5%A5%BD";
    /**
     * The launched main screen from start(); each test types into it or reads the intents it
     * started.
     */
    private MainActivity main;

    /**
     * Each test gets a fresh main screen from the launcher intent with the speaker dropped, and
     * the instruction dialog, if any, is dismissed.
     */
    @Before
    public void start() {
        MainActivity.exitPending = true;
        TtsSpeaker.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
    }

    /**
     * Five rounds of a 60 ms real sleep and a 200 ms looper idle, about 300 ms real and 1 s of
     * looper time in all. The sleeps give background threads time to post results; an interruption
     * is re-flagged rather than thrown.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Types the word in the main screen's box and taps its first suggestion. */
    private ActivityController<TranslatorsActivity> openFromSuggestion(String word) {
        // One view column is stored before the word is typed, so the list is built with that
        // setting.
        PrefsStore.setViewColumns(1);
        ((EditText) main.findViewById(R.id.edittext)).setText(word);
        settle();
        RecyclerView list = main.findViewById(R.id.suggestions_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent main just started is used to build the translators screen; the controller is
        // returned so a test can drive its lifecycle later.
        ActivityController<TranslatorsActivity> screen = Robolectric.buildActivity(TranslatorsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        return screen;
    }

    /**
     * A code's position is its index in pref_lang_list_values. A code missing from the array gives
     * -1, which is then clicked as position -1.
     */
    private static void pick(Dialog dialog, int listId, String code) {
        AbsListView list = dialog.findViewById(listId);
        String[] codes = dialog.getContext().getResources().getStringArray(R.array.pref_lang_list_values);
        int position = java.util.Arrays.asList(codes).indexOf(code);
        list.performItemClick(null, position, position);
        settle();
    }

    /**
     * ViewPager2's first child is its internal RecyclerView, and the holder at the tab's adapter
     * position carries that page's WebView. The holder is null unless the page was bound after the
     * settle.
     */
    private static String url(TranslatorsActivity screen, int tab) {
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        settle();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        WebView web = pages.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.webView);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String title(TranslatorsActivity screen, int tab) {
        return ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(tab).getText().toString();
    }

    @Test
    public void j43_sitesInThreeTabs_targetSourceAndLanguageSetSurviveAResume() {
        ActivityController<TranslatorsActivity> controller = openFromSuggestion("好");
        TranslatorsActivity screen = controller.get();
        assertEquals("好", ((TextView) screen.findViewById(R.id.textview)).getText().toString());
        // the first visit asks for the three target languages
        Dialog langs = ShadowDialog.getLatestDialog();
        // Picking en, ja and ko in that order makes them targets 0, 1 and 2, as the asserts on tab
        // 0, index 1 and tab 2 confirm.
        for (String code : new String[]{"en", "ja", "ko"}) pick(langs, R.id.gridview, code);
        langs.findViewById(R.id.ok).performClick();
        settle();
        // Index 1 under the key "zh-cn" holds the second tab's target language.
        assertEquals("ja", PrefsStore.getIndexedString(1, "zh-cn"));
        assertEquals("https://translate.google.com/?sl=zh-CN&tl=en&text=" + HAO + "&op=translate", url(screen, 0));
        assertEquals("https://translate.google.com/?sl=zh-CN&tl=ko&text=" + HAO + "&op=translate", url(screen, 2));
        assertTrue(title(screen, 1).endsWith(" ➞ Japanese"));

        url(screen, 1); // the second tab is the one shown while its language and site change
        screen.findViewById(R.id.lang_button).performClick();
        // Picking fr from the single list replaces only the shown tab's target, index 1.
        pick(ShadowDialog.getLatestDialog(), R.id.listview, "fr");
        assertEquals("fr", PrefsStore.getIndexedString(1, "zh-cn"));
        assertEquals("https://translate.google.com/?sl=zh-CN&tl=fr&text=" + HAO + "&op=translate", url(screen, 1));

        screen.findViewById(R.id.source_button).performClick();
        ((AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1); // Bing
        settle();
        // The chosen site is stored under "cn" and "fr" for tab 1, and the Bing URL names the
        // source as zh-Hans rather than zh-CN.
        assertEquals("Bing", PrefsStore.getKeyedString("cn", "fr", 1));
        assertEquals("https://www.bing.com/translator?from=zh-Hans&to=fr&text=" + HAO, url(screen, 1));

        // a second change of the language set, from the button, survives the screen's resume
        screen.findViewById(R.id.change_lang_button).performClick();
        // Reopening the grid from the button and picking de makes German the first tab's target.
        langs = ShadowDialog.getLatestDialog();
        pick(langs, R.id.gridview, "de");
        langs.findViewById(R.id.ok).performClick();
        settle();
        // A full pause, stop, restart and resume cycle; tab 0 must still show German afterwards.
        controller.pause().stop().restart().resume();
        settle();
        assertTrue(title(screen, 0).endsWith(" ➞ German"));
        assertEquals("https://translate.google.com/?sl=zh-CN&tl=de&text=" + HAO + "&op=translate", url(screen, 0));
    }

    @Test
    public void j43_picturesAndSpeak() {
        // The first visit opens the language dialog, which this test closes unused.
        TranslatorsActivity screen = openFromSuggestion("好").get();
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.picture_button).performClick();
        settle();
        Dialog pictures = ShadowDialog.getLatestDialog();
        assertEquals("好", ((TextView) pictures.findViewById(R.id.textview)).getText().toString());
        assertTrue(shadowOf((WebView) pictures.findViewById(R.id.webview)).getLastLoadedUrl().contains("q=" + HAO));
        pictures.dismiss();
        screen.findViewById(R.id.speak_button).performClick();
        // Polls up to 20 settles, about 6 s real, for the latest engine to have spoken the word,
        // and fails with AssertionError otherwise.
        for (int i = 0; i < 20; i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && "好".equals(shadowOf(tts).getLastSpokenText())) return;
            settle();
        }
        throw new AssertionError("not spoken");
    }

    @Test
    public void j44_clipboardTranslatePageWhenNoTranslateApp() {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "好"));
        // With activity checking on, startActivity throws when no activity resolves the intent,
        // which stands for a device without a translate app.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.menu_action).performClick();
        settle();
        // The menu entry whose position field is 12 is clicked by its list index, whatever order
        // the menu has.
        for (int i = 0; i < main.menuItems.size(); i++) {
            if (main.menuItems.get(i).position == 12) main.onNavigationItemClick(null, i);
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), started.getComponent().getClassName());
        TranslateActivity page = Robolectric.buildActivity(TranslateActivity.class, started).setup().get();
        // With no app to take it, the clipboard word is shown in the in-app page loading the
        // English to Chinese translate URL.
        assertEquals("https://translate.google.com/#en/zh-CN", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // A volume key leaves the page open, while Back finishes it.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSevenLetterWordAsksForAnInterstitialOnlyWhileAdsAreOn() {
        // A static switch on the ad class, reset in finally so later tests run with it off even if
        // an assertion fails.
        InterstitialAd.fillLoadsForTest(true);
        try {
            EditText box = main.findViewById(R.id.edittext);
            box.setText("example");
            // The search action on a seven-letter word opens the translators screen.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Only create and start run, so adsEnabled can be set before the first resume decides
            // whether to request an ad.
            ActivityController<TranslatorsActivity> controller = Robolectric.buildActivity(TranslatorsActivity.class, shadowOf(main).getNextStartedActivity()).create().start();
            controller.get().adsEnabled = false;
            controller.resume();
            settle();
            assertNull(controller.get().interstitialAd);
            controller.get().adsEnabled = true;
            // A pause and resume with ads on requests the interstitial that the first resume, with
            // ads off, did not.
            controller.pause().resume();
            settle();
            assertNotNull(controller.get().interstitialAd);
        } finally {
            InterstitialAd.fillLoadsForTest(false);
        }
    }
}
