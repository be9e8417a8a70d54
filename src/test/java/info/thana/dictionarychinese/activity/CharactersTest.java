/*
 * Drives the four Characters pages of MainActivity under Robolectric on the sample data, plus a
 * mark made on one page and refreshed on another, and the character list a page opens. Each test
 * starts a fresh launcher activity, selects a tab, and hands until a condition over the fragment's
 * public lists before reading them, since the lists fill after the tab is shown. Effects are
 * checked through the search box text, what was spoken, FavoriteStore and the intents the activity
 * records as started.
 */
package info.thana.dictionarychinese.activity;

import static info.thana.dictionarychinese.activity.Waits.assertSpoken;
import static info.thana.dictionarychinese.activity.Waits.row;
import static info.thana.dictionarychinese.activity.Waits.settle;
import static info.thana.dictionarychinese.activity.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.data.FavoriteStore;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;
import app.fragment.DictionaryFragment;
import app.fragment.HanziListFragment;
import app.fragment.PinyinFragment;
import app.fragment.RadicalsFragment;
import app.model.AcademicEntry;
import app.model.CharacterInfo;
import app.model.Radical;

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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Characters tab (RADICAL, HANZI, PINYIN, COMPOSE) and the character list it opens, on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class CharactersTest {
    private MainActivity activity;

    /**
     * Runs before every test: resets shared state, launches MainActivity from the package's
     * launcher intent as a device would, and clears any dialog shown at start.
     */
    @Before
    public void start() {
        MainActivity.exitPending = true;
        TtsSpeaker.instance = null; // a fresh engine a test, so this test's TextToSpeech shadow hears it
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        // getLatestDialog gives the most recently shown dialog or null; dismissing it keeps it
        // from sitting over the pages the tests tap.
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
    }

    /**
     * Tab indexes used below: 0 RADICAL, 1 HANZI, 2 PINYIN, 3 COMPOSE.
     */
    private void page(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
    }

    /**
     * Clicks through the view's listener, as a tap would, then calls settle before the caller
     * asserts anything.
     */
    private static void tap(View v) {
        v.performClick();
        settle();
    }

    /** A finger lifted from a stroke picture. */
    private static void release(View web) {
        // Only an ACTION_UP at (1, 1) is sent, with no down before it; the stroke views under test
        // act on that lift alone.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private String query() {
        return ((EditText) activity.findViewById(R.id.edittext)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so two calls
     * in a row yield two different starts; it is null when nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the fragment only once radicals is non-empty, so callers can index it at once.
     */
    private RadicalsFragment radicalsPage() {
        page(0);
        until(() -> activity.radicalFragment != null && !activity.radicalFragment.radicals.isEmpty());
        return activity.radicalFragment;
    }

    /** Picks the first radical of the list and waits for its characters. */
    private Radical pickRadical(RadicalsFragment f) {
        // Entry 0 has type 1 (asserted in j9), so the scan moves past every entry whose type is
        // not 0; with none, get throws IndexOutOfBoundsException.
        int position = 0;
        while (f.radicals.get(position).type != 0) position++;
        Radical radical = f.radicals.get(position);
        // The list position is taken as the radicals index, so adapter rows are assumed to line up
        // one to one with f.radicals.
        tap(row((RecyclerView) f.getView().findViewById(R.id.list), position));
        until(() -> !f.words.isEmpty());
        return radical;
    }

    @Test
    public void j9_radicalDetailSpeakAppendAndItsCharacters() {
        RadicalsFragment f = radicalsPage();
        assertEquals(1, f.radicals.get(0).type);
        Radical radical = pickRadical(f);
        assertEquals(radical.pinyin, f.pinyinView.getText().toString());
        assertEquals(radical.meaning, f.meaningView.getText().toString());
        // Every character listed for the radical carries that radical's hanzi in its radical
        // field.
        for (CharacterInfo c : f.words) assertEquals(radical.hanzi, c.radical);

        // Tapping pinyin speaks the radical, lifting on the stroke picture appends it to the
        // search box, and tapping the meaning opens ZiListActivity with the radical under extra
        // m1.
        tap(f.pinyinView);
        assertSpoken(radical.hanzi);
        release(f.webView);
        assertTrue(query().endsWith(radical.hanzi));
        tap(f.meaningContainer);
        Intent list = started();
        assertEquals(ZiListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(radical.hanzi, list.getStringExtra("m1"));
    }

    @Test
    public void j10_hanziGridSpeakAppendOpenRankAndMark() {
        page(1);
        until(() -> activity.vocabularyFragment != null && !activity.vocabularyFragment.items.isEmpty());
        HanziListFragment f = activity.vocabularyFragment;
        CharacterInfo first = f.items.get(0);
        assertEquals(1, first.rank);
        // One cell's controls are tried in turn: container speaks, typing appends, a lift on
        // webview opens WordActivity with the hanzi under w, and rank starts a list whose m extra
        // is m2 with the rank under m2.
        View cell = row((RecyclerView) f.getView().findViewById(R.id.gridView), 0);

        tap(cell.findViewById(R.id.container));
        assertSpoken(first.hanzi);
        tap(cell.findViewById(R.id.typing));
        assertTrue(query().endsWith(first.hanzi));
        release(cell.findViewById(R.id.webview));
        Intent word = started();
        assertEquals(WordActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(first.hanzi, word.getStringExtra("w"));
        tap(cell.findViewById(R.id.rank));
        Intent byRank = started();
        assertEquals("m2", byRank.getStringExtra("m"));
        assertEquals(first.rank, byRank.getIntExtra("m2", 0));

        // Marking the second cell puts its hanzi in FavoriteStore and shows a bullet; a second tap
        // takes it out.
        CharacterInfo second = f.items.get(1);
        RecyclerView grid = f.getView().findViewById(R.id.gridView);
        tap(row(grid, 1).findViewById(R.id.mark));
        assertTrue(FavoriteStore.getAll().contains(second.hanzi));
        assertEquals("\u2022", ((TextView) row(grid, 1).findViewById(R.id.mark)).getText().toString());
        tap(row(grid, 1).findViewById(R.id.mark));
        assertFalse(FavoriteStore.getAll().contains(second.hanzi));
    }

    /** PINYIN page: initial h, then syllable hao; returns the page once its characters hold 好. */
    private PinyinFragment haoPage() {
        page(2);
        until(() -> activity.pinyinFragment != null && !activity.pinyinFragment.pinyinList.isEmpty());
        PinyinFragment f = activity.pinyinFragment;
        View root = f.getView();
        // Relies on h being in pinyinList; indexOf would give -1 otherwise and row would fail.
        tap(row((RecyclerView) root.findViewById(R.id.list1), f.pinyinList.indexOf("h")));
        // charItems holds the syllables of the chosen initial; the scan stops at the first code
        // starting with hao and throws if there is none.
        until(() -> !f.charItems.isEmpty());
        int syllable = 0;
        while (!f.charItems.get(syllable).code.startsWith("hao")) syllable++;
        tap(row((RecyclerView) root.findViewById(R.id.list2), syllable));
        until(() -> hao(f) != null);
        return f;
    }

    /**
     * Linear search of wordItems for 好; null means not loaded yet, which the until conditions
     * test.
     */
    private static CharacterInfo hao(PinyinFragment f) {
        for (CharacterInfo c : f.wordItems) if (c.hanzi.equals("好")) return c;
        return null;
    }

    @Test
    public void j11_pinyinInitialSyllableToneCharacters() {
        PinyinFragment f = haoPage();
        View root = f.getView();
        // Each child of the tone row is tagged with an AcademicEntry; the test takes the last one.
        TableRow tones = root.findViewById(R.id.row);
        assertTrue(tones.getChildCount() > 0);
        View tone = tones.getChildAt(tones.getChildCount() - 1);
        AcademicEntry chosen = (AcademicEntry) tone.getTag();
        tap(tone);
        // A tone tap speaks the pinyin DictionaryFacade derives from the entry's code.
        assertSpoken(app.data.DictionaryFacade.getPinyinOf(chosen.code));
        // the header pinyin speaks the shown syllable too
        tap(root.findViewById(R.id.pinyin));
        assertEquals(chosen.pinyin, ((TextView) root.findViewById(R.id.pinyin)).getText().toString());
    }

    @Test
    public void refreshShowsAMarkMadeOnAnotherPage() {
        PinyinFragment pinyin = haoPage();
        assertEquals(0, hao(pinyin).marked);
        page(1);
        until(() -> activity.vocabularyFragment != null && !activity.vocabularyFragment.items.isEmpty());
        HanziListFragment hanzi = activity.vocabularyFragment;
        int position = 0;
        while (!hanzi.items.get(position).hanzi.equals("好")) position++;
        // Marking 好 in the HANZI grid is the change the PINYIN page must pick up; it raises
        // App.reloadPinyinPage.
        tap(row((RecyclerView) hanzi.getView().findViewById(R.id.gridView), position).findViewById(R.id.mark));
        assertTrue(App.reloadPinyinPage);
        // what MainActivity does as the PINYIN page is selected again, before the page resumes
        activity.pinyinFragment.refresh();
        // After refresh the same lookup reports marked 1, and the reload clears the flag.
        until(() -> hao(pinyin) != null && hao(pinyin).marked == 1);
        assertFalse(App.reloadPinyinPage);
    }

    @Test
    public void j12_composeComponentPartnerAndSortToggle() {
        // Starts from count order so the checkbox's first tap turns sorted order on.
        PrefsStore.setSpn(false);
        page(3);
        until(() -> activity.composeFragment != null && !activity.composeFragment.components.isEmpty());
        DictionaryFragment f = activity.composeFragment;
        View root = f.getView();
        // Choosing a component lists the count characters holding it and fills the static
        // multiComponents list.
        AcademicEntry component = f.components.get(0);
        tap(row((RecyclerView) root.findViewById(R.id.list1), 0));
        until(() -> f.results.size() == component.count && !DictionaryFragment.multiComponents.isEmpty());
        List<String> holding = new ArrayList<>();
        for (CharacterInfo c : f.results) holding.add(c.hanzi);

        AcademicEntry partner = DictionaryFragment.multiComponents.get(0);
        assertTrue(partner.count > 1);
        tap(row((RecyclerView) root.findViewById(R.id.list2), 0));
        until(() -> f.results.size() == partner.count);
        // Adding the partner narrows the results to partner.count characters, each already among
        // those holding the first component.
        for (CharacterInfo c : f.results) assertTrue(holding.contains(c.hanzi));

        // Checking stores spn true and orders components by the default Collator on sortKey;
        // unchecking returns them to descending count.
        tap(root.findViewById(R.id.checkbox));
        assertTrue(((CheckBox) root.findViewById(R.id.checkbox)).isChecked());
        assertTrue(PrefsStore.isSpn());
        for (int i = 1; i < f.components.size(); i++)
            assertTrue(java.text.Collator.getInstance().compare(f.components.get(i - 1).sortKey, f.components.get(i).sortKey) <= 0);
        tap(root.findViewById(R.id.checkbox));
        for (int i = 1; i < f.components.size(); i++)
            assertTrue(f.components.get(i - 1).count >= f.components.get(i).count);
    }

    @Test
    public void j13_characterListByRadicalAndAllWithMarks() {
        RadicalsFragment f = radicalsPage();
        Radical radical = pickRadical(f);
        tap(f.meaningContainer);
        // Robolectric records the start but does not launch the activity, so the test builds
        // ZiListActivity from the recorded intent.
        ZiListActivity list = Robolectric.buildActivity(ZiListActivity.class, started()).setup().get();
        settle();
        RecyclerView rows = list.findViewById(R.id.list);
        assertTrue(((TextView) list.findViewById(R.id.textview)).getText().toString().startsWith("RADICAL " + radical.hanzi));
        assertEquals(f.words.size(), rows.getAdapter().getItemCount());
        // Tapping a row marks it; clear then shows, and confirming its dialog with ok empties
        // FavoriteStore and hides the row's mark.
        tap(row(rows, 0));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.markTextView).getVisibility());
        assertTrue(list.findViewById(R.id.clear).isShown());
        tap(list.findViewById(R.id.clear));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertTrue(FavoriteStore.getAll().isEmpty());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.markTextView).getVisibility());

        page(1);
        until(() -> activity.vocabularyFragment != null && activity.vocabularyFragment.items.size() > 2);
        HanziListFragment hanzi = activity.vocabularyFragment;
        CharacterInfo third = hanzi.items.get(2);
        // Added straight to the store, not by a tap, so the all-characters list must read the
        // store when it opens.
        FavoriteStore.add(third.hanzi);
        // The rank control opens the All Characters list in grid order, so its third row is the
        // third grid item.
        tap(row((RecyclerView) hanzi.getView().findViewById(R.id.gridView), 2).findViewById(R.id.rank));
        ZiListActivity all = Robolectric.buildActivity(ZiListActivity.class, started()).setup().get();
        settle();
        assertEquals("All Characters", ((TextView) all.findViewById(R.id.textview)).getText().toString());
        View thirdRow = row((RecyclerView) all.findViewById(R.id.list), 2);
        assertEquals(third.pinyin, ((TextView) thirdRow.findViewById(R.id.pinyinTextView)).getText().toString());
        assertEquals(View.VISIBLE, thirdRow.findViewById(R.id.markTextView).getVisibility());
    }
}
