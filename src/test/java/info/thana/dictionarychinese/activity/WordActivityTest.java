/*
 * Drives WordActivity under Robolectric against the sample data and checks what the user would
 * see. Each test opens the page either through the same App openers a list uses, replaying the
 * intent they start from a bare host activity, or from a shared-text intent, then settles the
 * background loads and reads the shown texts, tab titles, loaded URLs and started intents. Static
 * App state is reset before each test because it outlives any single activity. The view walkers
 * skip views that are not shown, so text in hidden views never satisfies an assertion.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.data.DictionaryFacade;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The word page, started with the extras the app's openers set, on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {
    private Context app;
    private Activity host;
    private WordActivity activity;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // A plain Activity is enough as host: the App openers only need something to start from,
        // and its next started intent is what open replays.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The back stack, pending words and current word are static, so without this reset one
        // test's history would leak into the next, e.g. the pending "[你好]" checked in j37 or a
        // shown prev button.
        App.backStack.clear();
        App.pendingWords.clear();
        App.clearCurrentWord();
    }

    /** Lets the page's background loads finish and their results reach the views. */
    private static void settle() {
        // Each round sleeps so worker threads can finish, then idles the main looper so the
        // results they posted run; five rounds give about 200 ms of real time, and a slower load
        // needs its own loop, as in j38.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of throwing, so the remaining rounds still
                // run.
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the page as a list's open-word does (App.openWordNewTask, or openWordAndRecord). */
    private WordActivity open(String word, boolean record) {
        if (record) App.openWordAndRecord(host, word);
        else App.openWordNewTask(host, word);
        // The opener only starts an intent on the host; replaying that intent builds the page with
        // exactly the extras the app sets.
        return start(shadowOf(host).getNextStartedActivity());
    }

    private WordActivity start(Intent intent) {
        activity = Robolectric.buildActivity(WordActivity.class, intent).setup().get();
        settle();
        // A dialog shown on opening would cover the page, so the latest one, if any, is dismissed
        // before the test reads the views.
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
        return activity;
    }

    private void tap(View v) {
        v.performClick();
        settle();
    }

    private static void texts(View view, ArrayList<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped at its root.
        if (!view.isShown()) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private static ArrayList<String> textsOf(View view) {
        ArrayList<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private ArrayList<String> pageTexts() {
        return textsOf(activity.findViewById(R.id.view_pager));
    }

    private static boolean anyContains(ArrayList<String> texts, String part) {
        for (String t : texts) if (t.contains(part)) return true;
        return false;
    }

    /**
     * Depth-first, returns the first shown TextView whose whole text equals text, or null; a null
     * passed to tap throws, failing the test at that step.
     */
    private static TextView findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ArrayList<String> tabTitles() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ArrayList<String> titles = new ArrayList<>();
        // The titles in tab order, e.g. "[DICTIONARY, CHARACTERS, ONLINE]", which fixes the index
        // selectTab(2) uses for ONLINE.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private void selectTab(int position) {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        settle();
    }

    @Test
    public void j33_chineseWordShowsDictionaryTab() {
        open("你好", false);
        assertEquals("你好", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        // A Chinese word gets three tabs and its meaning is on the first, shown page.
        assertEquals("[DICTIONARY, CHARACTERS, ONLINE]", tabTitles().toString());
        ArrayList<String> texts = pageTexts();
        assertTrue(texts.toString(), anyContains(texts, "hello"));

        TtsSpeaker.instance = null; // a fresh engine, so this test's TextToSpeech shadow hears it
        open("好", false);
        texts = pageTexts();
        // A character with two readings shows each as its own text; tapping one reading must speak
        // the character itself, which Waits.assertSpoken polls for.
        assertTrue(texts.toString(), texts.contains("hǎo") && texts.contains("hào"));
        tap(findText(activity.findViewById(R.id.view_pager), "hǎo"));
        Waits.assertSpoken("好");
    }

    @Test
    public void j34_charactersTabShowsEachCharacter() {
        open("好", true);
        // Opening with record lands on index 1, the CHARACTERS tab, where each character's meaning
        // and a component such as 女 appear.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        ArrayList<String> texts = pageTexts();
        assertTrue(texts.toString(), anyContains(texts, "good; well"));
        assertTrue(texts.toString(), anyContains(texts, "女"));
    }

    @Test
    public void j35_englishWordShowsDefinitionTab() {
        open("book", false);
        // An English word gets two tabs instead of three, with no characters tab.
        assertEquals("[DEFINITION, ONLINE]", tabTitles().toString());
        ArrayList<String> texts = pageTexts();
        assertTrue(texts.toString(), anyContains(texts, "DEFINITION"));
        assertTrue(texts.toString(), anyContains(texts, "a written or printed work"));
    }

    @Test
    public void j36_onlineTabLoadsTheChosenSite() {
        // The setting is stored before opening, and the expected URL pins which site it selects;
        // the query is 好 percent-encoded as UTF-8.
        PrefsStore.setOc(2);
        open("好", false);
        selectTab(2);
        WebView web = activity.findViewById(R.id.view_pager).findViewById(R.id.webview);
        assertEquals("https://m.youdao.com/dict?q=%E5%A5%BD", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j37_bookmarkPreviousAndSharedText() {
        open("好", false);
        View fav = activity.findViewById(R.id.fav);
        tap(fav);
        // Each tap toggles the bookmark, so two taps must return to not bookmarked.
        assertTrue(DictionaryFacade.isBookmarked("好"));
        tap(fav);
        assertFalse(DictionaryFacade.isBookmarked("好"));

        WordActivity first = activity;
        open("你好", false);
        View prev = activity.findViewById(R.id.prev_button);
        assertTrue(prev.isShown());
        tap(prev);
        // prev starts a page for the earlier word 好 and finishes the current one, leaving 你好 as
        // the only pending word.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals("好", back.getStringExtra("w"));
        assertTrue(activity.isFinishing());
        assertEquals("[你好]", App.pendingWords.toString());

        // A SpannableString extra, as a styled selection delivers, must still give the plain word.
        Intent shared = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, new SpannableString("你好")); // selected in a styled text
        start(shared);
        assertEquals("你好", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        // A page opened from shared text shows home instead of prev, and starting it does not
        // finish the earlier page.
        assertTrue(activity.findViewById(R.id.home_button).isShown());
        assertFalse(activity.findViewById(R.id.prev_button).isShown());
        assertFalse(first.isFinishing());

        for (Intent blank : new Intent[] {new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "   "),
                new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, " ")}) {
            // Only create() runs: text that is blank after trimming must make the page finish at
            // once, for both ACTION_SEND and ACTION_PROCESS_TEXT.
            assertTrue(Robolectric.buildActivity(WordActivity.class, blank.setType("text/plain")).create().get().isFinishing());
        }
    }

    @Test
    public void homophoneMoreShowsTheFifthAndLaterWords() {
        // The preference is committed before the page opens so the page sees it on its first load.
        app.getSharedPreferences(DictionaryFacade.prefsFileName, 0).edit().putBoolean("hsk", true).commit();
        open("是", false);
        View card = activity.findViewById(R.id.view_pager).findViewById(R.id.hmLayout);
        assertTrue(anyContains(textsOf(card), "事"));
        // 士 is not shown until [MORE] is tapped, while 事 is shown from the start.
        assertFalse(anyContains(textsOf(card), "士"));
        tap(findText(card, "[MORE]"));
        assertTrue(anyContains(textsOf(card), "士"));
        assertTrue(anyContains(textsOf(card), "室"));
    }

    @Test
    public void definitionCardAndNotFoundStayAfterARefresh() {
        open("book", false);
        // The definition text must still be present after more_button is tapped; for an unknown
        // word the not-found message must appear after the same tap.
        tap(activity.findViewById(R.id.view_pager).findViewById(R.id.more_button));
        assertTrue(anyContains(pageTexts(), "a written or printed work"));
        open("qwxz", false);
        tap(activity.findViewById(R.id.view_pager).findViewById(R.id.more_button));
        assertTrue(pageTexts().toString(), anyContains(pageTexts(), "\"qwxz\" not found!"));
    }

    @Test
    public void offlineEnglishWordHasOnlyTheDefinitionTab() {
        // Both the shadowed connectivity and the app's own flag are set offline, leaving only the
        // DEFINITION tab and a hidden translator button.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.isNetworkConnected = false;
        open("book", false);
        assertEquals("[DEFINITION]", tabTitles().toString());
        assertFalse(activity.findViewById(R.id.translator_button).isShown());
    }

    @Test
    public void sharedTextInAnotherLanguageGoesToTranslators() {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "안녕");
        // create() alone suffices: text in another language hands off to TranslatorsActivity and
        // finishes during creation.
        activity = Robolectric.buildActivity(WordActivity.class, shared).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslatorsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j38_tappedWordOpensThePopup() {
        open("好", false);
        TextView word = findText(activity.findViewById(R.id.view_pager), "好处");
        tap(word);
        // Tapping a word inside the page opens the bottom popup rather than a new page; only
        // lookupButton starts a WordActivity for it.
        View popup = activity.findViewById(R.id.bottom_frame);
        assertTrue(popup.isShown());
        assertEquals("好处", ((TextView) activity.findViewById(R.id.lookupTextView)).getText().toString());
        TextView meaning = activity.findViewById(R.id.lookupContentTextView);
        for (int i = 0; i < 50 && !meaning.getText().toString().contains("benefit"); i++) settle(); // looked up off the main thread
        assertTrue(meaning.getText().toString().contains("benefit"));
        tap(activity.findViewById(R.id.lookupButton));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("好处", opened.getStringExtra("w"));
    }

    @Test
    public void j39_picturesLoadTheImageSearch() {
        // Stored before opening; the expected URL pins which image site it selects, with 好
        // percent-encoded.
        PrefsStore.setIm(1);
        open("好", false);
        tap(activity.findViewById(R.id.images_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webview);
        assertEquals("https://yandex.com/images/search?text=%E5%A5%BD", shadowOf(web).getLastLoadedUrl());
    }
}
