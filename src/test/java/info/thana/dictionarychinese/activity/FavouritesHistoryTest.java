/*
 * Drives the favourites and history screens under Robolectric, using data made through the real
 * word page. Opening WordActivity and tapping its bookmark button adds or removes a favourite, and
 * closing the page records a lookup. Helpers reach each ViewPager2 tab's list through the pager's
 * inner RecyclerView and read the texts of its attached rows. The tests check the per-language and
 * per-period tabs, taps that open the word page or the translators screen, deletes confirmed
 * through a dialog, and history paging after the screen is left and resumed.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Favourites and history, with rows made by the word page's bookmark button and its recorded lookups. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryTest {
    /**
     * A plain started activity, used only to launch the word page, so the intent
     * App.openWordNewTask starts can be taken from its shadow.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Alternates a short real sleep with idling the main looper, five times over. Work finished on
     * a background thread can then post its result, and the post runs; idling alone would not wait
     * for the worker.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the word page as a list does; the caller taps on it, then it is closed. */
    private ActivityController<WordActivity> wordPage(String word) {
        App.openWordNewTask(host, word);
        // The captured intent is handed to a built WordActivity, so the page gets the extras the
        // app passes; setup runs it through create, start and resume.
        ActivityController<WordActivity> page = Robolectric.buildActivity(WordActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        settle();
        // An instruction dialog shown on first open is dismissed so later taps reach the page
        // itself.
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
        return page;
    }

    private void toggleFavourite(String word) {
        ActivityController<WordActivity> page = wordPage(word);
        page.get().findViewById(R.id.fav).performClick();
        // The page is destroyed after the tap, so each call works on a fresh page. A second call
        // for the same word removes the favourite again, which the end of the favourites test
        // relies on.
        page.pause().stop().destroy();
    }

    private static RecyclerView shownList(Activity activity, int tab) {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        // Settling after the tab switch lets the pager bind that page before its view holder is
        // looked up.
        settle();
        // ViewPager2's first child is its inner RecyclerView, and each tab is an adapter position
        // in it, so that tab's page holds the list with id list.
        RecyclerView pages = (RecyclerView) ((ViewPager2) activity.findViewById(R.id.view_pager)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.list);
    }

    private static ArrayList<String> words(RecyclerView list) {
        ArrayList<String> out = new ArrayList<>();
        // Only attached children are read, so the result covers laid-out rows, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        }
        return out;
    }

    @Test
    public void j40_favouritesByLanguage_openTranslateAndRemove() {
        // One Chinese and one English favourite are added before the screen is built.
        toggleFavourite("好");
        toggleFavourite("book");
        ActivityController<BookmarksActivity> screen = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity fav = screen.get();
        settle();
        // The assertions expect tab 0 to list English favourites, tab 1 Chinese ones and tab 2 all
        // of them.
        RecyclerView english = shownList(fav, 0);
        assertTrue(words(english).toString(), words(english).contains("book"));
        assertFalse(words(english).contains("好"));
        RecyclerView chinese = shownList(fav, 1);
        assertEquals("[好]", words(chinese).toString());
        // A Chinese row also fills its lookupTextView with some text.
        assertTrue(((TextView) chinese.getChildAt(0).findViewById(R.id.lookupTextView)).getText().length() > 0);
        assertTrue(words(shownList(fav, 2)).containsAll(java.util.Arrays.asList("好", "book")));

        // The list is fetched again because showing tab 2 moved the pager away from tab 1.
        chinese = shownList(fav, 1);
        chinese.getChildAt(0).performClick();
        Intent opened = shadowOf(fav).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("好", opened.getStringExtra("w"));
        // A long press opens TranslatorsActivity, with the word wrapped in a SuggestionItem under
        // the same "w" extra key.
        chinese.getChildAt(0).performLongClick();
        Intent translators = shadowOf(fav).getNextStartedActivity();
        assertEquals(TranslatorsActivity.class.getName(), translators.getComponent().getClassName());
        assertEquals("好", ((SuggestionItem) translators.getParcelableExtra("w")).label);

        // The screen is paused and stopped while both words are toggled off. Restart and resume
        // must then reload the list, so the Chinese tab shows empty.
        screen.pause().stop();
        toggleFavourite("好");
        toggleFavourite("book");
        screen.restart().resume();
        settle();
        assertEquals("[]", words(shownList(fav, 1)).toString());
        // The screen keeps the last tab shown, 1 here, in PrefsStore.
        assertEquals(1, app.dictionary.text.PrefsStore.getBookmarksTab());
    }

    /** Closing the word page records the lookup on a worker thread; waits for the row. */
    private void lookUp(String word) {
        // The count before the lookup is the baseline; the loop settles up to 100 times until the
        // worker has added the row.
        int before = DictionaryFacade.getHistoryCount();
        wordPage(word).pause().stop().destroy();
        for (int i = 0; i < 100 && DictionaryFacade.getHistoryCount() == before; i++) settle();
    }

    private static void confirm() {
        // Presses ok on the latest dialog, the confirmation shown before a delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
    }

    @Test
    public void j41_historyByPeriod_openDeleteAndClear() {
        // 好 is looked up last, so it heads tab 0, which the first assertion reads.
        lookUp("你好");
        lookUp("好");
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = screen.get();
        settle();
        assertEquals("好", words(shownList(history, 0)).get(0));
        // Tabs 1, 3, 4 and 5 must each include the lookup of 你好, while tab 2 must not show 好.
        for (int period : new int[]{1, 3, 4, 5}) assertTrue(words(shownList(history, period)).contains("你好"));
        assertFalse(words(shownList(history, 2)).contains("好"));

        RecyclerView today = shownList(history, 1);
        // Tab 1's first row is 好, the newest lookup, so a tap opens its word page with 好 as the
        // "w" extra.
        today.getChildAt(0).performClick();
        assertEquals("好", shadowOf(history).getNextStartedActivity().getStringExtra("w"));
        // A long press asks for confirmation; after ok, only that entry is gone and 你好 stays.
        today.getChildAt(0).performLongClick();
        confirm();
        ArrayList<String> left = words(shownList(history, 1));
        assertTrue(left.contains("你好") && !left.contains("好"));

        // after a rotation the pager gives its pages back without making them again
        history = screen.recreate().get();
        settle();
        // The delete-all button shows while history has rows and hides once it is empty.
        assertTrue(history.findViewById(R.id.delete).isShown());
        history.findViewById(R.id.delete).performClick();
        confirm();
        // Clearing removes every stored lookup, not only the rows of the shown tab.
        assertEquals(0, DictionaryFacade.getHistoryCount());
        assertEquals("[]", words(shownList(history, 1)).toString());
        assertFalse(history.findViewById(R.id.delete).isShown());
    }

    @Test
    public void historyPagesAsItScrolls_afterAnEmptyVisitAndAfterAResume() {
        // Starts from an empty history so the counts below are exact.
        DictionaryFacade.clearHistory();
        app.dictionary.text.PrefsStore.setT2(0);
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        settle();
        RecyclerView recent = shownList(screen.get(), 0);
        // The first visit finds no rows. The test then checks that the same list still pages once
        // data arrives while the screen is stopped.
        assertEquals(0, recent.getAdapter().getItemCount());
        screen.pause().stop();
        // Lookups are recorded off the main thread, so the loop yields until the count reaches i +
        // 1. This keeps the 40 entries in order, 词0 to 词39.
        for (int i = 0; i < 40; i++) {
            DictionaryFacade.recordLookup("词" + i);
            while (DictionaryFacade.getHistoryCount() == i) Thread.yield();
        }
        screen.restart().resume();
        settle();
        // On resume the adapter holds 31 rows, and scrolling to the end loads the remaining 9.
        assertEquals(31, recent.getAdapter().getItemCount());
        scrollToEnd(recent);
        assertEquals(40, recent.getAdapter().getItemCount());
        // The last row is the oldest lookup, 词0, because the list runs newest first.
        assertEquals("词0", ((TextView) recent.getChildAt(recent.getChildCount() - 1).findViewById(R.id.textview)).getText().toString());
        // back on the screen the list starts again from its first page and still pages on
        screen.pause().stop().restart().resume();
        settle();
        // Leaving and returning resets the list to its first 31 rows.
        assertEquals(31, recent.getAdapter().getItemCount());
        scrollToEnd(recent);
        assertEquals(40, recent.getAdapter().getItemCount());
    }

    /**
     * Three large scrolls, with a settle between each, give every loaded page time to attach, so
     * the list reaches its final row.
     */
    private static void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 100000);
            settle();
        }
    }
}
