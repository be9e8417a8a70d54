/*
 * Walks the vocabulary screens over the sample data: MainActivity's Vocabulary tab pages and the
 * screens the Contents list starts. Each screen is built with Robolectric and settled through the
 * shared Waits helpers. Taps on rows, pinyin, classifier links and buttons are checked by the
 * intent the activity queued, read through next(), or by the spoken text. Locked lists lead to the
 * upgrade screen with a product key in "kid", and unlock() writes that product as bought into the
 * dictionary's preferences file before the screen is built. A fresh speaker is forced before each
 * test.
 */
package info.thana.dictionarychinese.activity;

import static info.thana.dictionarychinese.activity.Waits.assertSpoken;
import static info.thana.dictionarychinese.activity.Waits.row;
import static info.thana.dictionarychinese.activity.Waits.settle;
import static info.thana.dictionarychinese.activity.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.data.DictionaryFacade;
import app.fragment.ConjunctionFragment;
import app.model.WordEntry;
import app.dictionary.text.TtsSpeaker;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Vocabulary tab and the vocabulary screens of the Contents menu (J14–J21), on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {
    private Context app;

    /**
     * exitPending is set and the speaker dropped before each test so the test's TextToSpeech
     * shadow is the one created.
     */
    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.exitPending = true;
        TtsSpeaker.instance = null; // a fresh engine a test, so the test's TextToSpeech shadow hears it
    }

    /**
     * The purchase flag is written with commit, which is synchronous, so a screen built right
     * after reads it as bought.
     */
    private void unlock(String product) {
        app.getSharedPreferences(DictionaryFacade.prefsFileName, 0).edit().putBoolean(product, true).commit();
    }

    /**
     * setup() runs create, start and resume; the settle lets posted list and page work finish
     * before the caller reads views.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The page of MainActivity's Vocabulary tab group at this position. */
    private View vocabularyPage(int position) {
        // A new MainActivity is launched on each call and stored in main. Tab 1 of tabs_ is
        // selected before the inner pager moves to the page.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = launch(MainActivity.class, launch);
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
        ((TabLayout) main.findViewById(R.id.tabs_)).getTabAt(1).select();
        ViewPager2 pager = main.findViewById(R.id.view_pager2);
        pager.setCurrentItem(position, false);
        settle();
        return page(pager, position);
    }

    /**
     * Set by vocabularyPage; tests read the intents it started after tapping rows on its pages.
     */
    private MainActivity main;

    /**
     * ViewPager2's first child is its RecyclerView, whose holder at the page position is that
     * page's view; it is null if the page was not bound after the settle.
     */
    private static View page(ViewPager2 pager, int position) {
        pager.setCurrentItem(position, false);
        settle();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent the Contents screen sends for the item with this key. */
    private Intent fromContents(String key) {
        // Clicks every item whose key matches, then returns the next intent. next() fails if no
        // key matched and nothing was started.
        ContentsActivity contents = launch(ContentsActivity.class, new Intent(app, ContentsActivity.class));
        for (int i = 0; i < contents.items.size(); i++) {
            if (key.equals(contents.items.get(i).key)) contents.onItemClick(null, i);
        }
        return next(contents);
    }

    /**
     * Takes the next queued intent off the activity's shadow and asserts there was one.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Expects the next started intent to open WordActivity with the word under "w".
     */
    private static void assertOpensWord(Activity from, String word) {
        Intent intent = next(from);
        assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(word, intent.getStringExtra("w"));
    }

    @Test
    public void hskListOpensSpeaksAndLinksClassifiers() { // J14
        RecyclerView list = vocabularyPage(0).findViewById(R.id.list);
        // Row 0 of the first Vocabulary page holds 我.
        View me = row(list, 0);
        assertEquals("我", text(me, R.id.title));
        me.performClick();
        assertOpensWord(main, "我");
        // Tapping a row's pinyin speaks its word rather than opening it.
        row(list, 0).findViewById(R.id.pinyin).performClick();
        assertSpoken("我");

        // Row 7 holds 人, and its classifier line's first span opens ClassifierActivity for 个,
        // passed under "cl"; that screen lists more than one word.
        TextView classifiers = row(list, 7).findViewById(R.id.cl);
        assertEquals("人", text(row(list, 7), R.id.title));
        Spanned links = (Spanned) classifiers.getText();
        links.getSpans(0, links.length(), ClickableSpan.class)[0].onClick(classifiers);
        Intent intent = next(main);
        assertEquals("个", intent.getStringExtra("cl"));
        ClassifierActivity classifier = launch(ClassifierActivity.class, intent);
        assertEquals("个", text(classifier.getWindow().getDecorView(), R.id.text1));
        assertTrue(((RecyclerView) classifier.findViewById(R.id.list)).getAdapter().getItemCount() > 1);
    }

    @Test
    public void lockedHskLevelLeadsToUpgrade() { // J14, levels 3-6
        HSKActivity hsk = launch(HSKActivity.class, fromContents("汉语水平考试词汇 - HSK Vocabulary"));
        // Page index 2 is level 3. While locked, its frame_layout overlay is visible and its
        // upgrade button requests product "hsk".
        View level3 = page(hsk.findViewById(R.id.view_pager), 2);
        assertEquals(View.VISIBLE, level3.findViewById(R.id.frame_layout).getVisibility());
        level3.findViewById(R.id.upgrade).performClick();
        Intent intent = next(hsk);
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hsk", intent.getStringExtra("kid"));
    }

    @Test
    public void unlockedHskLevelShowsItsWords() { // the "hsk" purchase opens levels 3-6
        unlock("hsk");
        HSKActivity hsk = launch(HSKActivity.class, fromContents("汉语水平考试词汇 - HSK Vocabulary"));
        // Once "hsk" is bought, page index 5, the last level, shows a non-empty list.
        RecyclerView list = page(hsk.findViewById(R.id.view_pager), 5).findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void tocflLevels() { // J15
        TOCFLActivity tocfl = launch(TOCFLActivity.class, fromContents("華語文能力測驗词汇 - TOCFL Vocabulary"));
        ViewPager2 pager = tocfl.findViewById(R.id.view_pager);
        // The TOCFL pager has five level pages; the first row of the first opens 我.
        assertEquals(5, pager.getAdapter().getItemCount());
        RecyclerView list = page(pager, 0).findViewById(R.id.list);
        row(list, 0).performClick();
        assertOpensWord(tocfl, "我");
        assertTrue(((RecyclerView) page(pager, 4).findViewById(R.id.list)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void allWordsByChineseAndEnglish() { // J16
        WFActivity wf = launch(WFActivity.class, fromContents("常用词 - ALL WORDS"));
        ViewPager2 pager = wf.findViewById(R.id.view_pager);
        RecyclerView chinese = page(pager, 0).findViewById(R.id.list);
        RecyclerView english = page(pager, 1).findViewById(R.id.list);
        assertTrue(chinese.getAdapter().getItemCount() > 10);
        assertTrue(english.getAdapter().getItemCount() > 10);
        row(chinese, 0).performClick();
        assertEquals(WordActivity.class.getName(), next(wf).getComponent().getClassName());
    }

    @Test
    public void classifiersOverviewAndOneClassifier() { // J17
        ClassifiersActivity overview = launch(ClassifiersActivity.class, fromContents("量词 - Classifier"));
        RecyclerView list = page(overview.findViewById(R.id.view_pager), 0).findViewById(R.id.list);
        View first = row(list, 0);
        String classifier = text(first, R.id.title);
        first.performClick();
        Intent intent = next(overview);
        assertEquals(classifier, intent.getStringExtra("cl"));
        ClassifierActivity one = launch(ClassifierActivity.class, intent);
        RecyclerView nouns = one.findViewById(R.id.list);
        row(nouns, 0).performClick();
        assertEquals(WordActivity.class.getName(), next(one).getComponent().getClassName());
    }

    @Test
    public void grammarListsOpenSpeakAndLearn() { // J18
        // Each pair holds a Contents key and the "tx" extra its learn button must send; null marks
        // the one list whose learn button is not tapped.
        String[][] lists = {{"副词 - Adverb", "adv"}, {"连词 - Conjunction", "conj"},
                {"介词 - Preposition", "prep"}, {"限定词 - Determiner", null}};
        for (String[] item : lists) {
            FragmentsActivity screen = launch(FragmentsActivity.class, fromContents(item[0]));
            RecyclerView list = screen.findViewById(R.id.list);
            View first = row(list, 0);
            String word = text(first, R.id.title);
            first.findViewById(R.id.pinyin).performClick();
            assertSpoken(word);
            first.performClick();
            assertOpensWord(screen, word);
            if (item[1] != null) {
                screen.findViewById(R.id.learn).performClick();
                Intent learn = next(screen);
                assertEquals(WebsActivity.class.getName(), learn.getComponent().getClassName());
                assertEquals(item[1], learn.getStringExtra("tx"));
            }
        }
    }

    @Test
    public void adverbLevelTabsChangeTheList() { // J18, adverbs by level
        FragmentsActivity screen = launch(FragmentsActivity.class, fromContents("副词 - Adverb"));
        RecyclerView list = screen.findViewById(R.id.list);
        ((TabLayout) screen.findViewById(R.id.tabs3)).getTabAt(1).select();
        settle();
        // Selecting the second level tab refills the same list, with 已经 first.
        assertEquals("已经", text(row(list, 0), R.id.title));
        // a rotation keeps the one list the screen had
        ActivityController<FragmentsActivity> turned = Robolectric.buildActivity(FragmentsActivity.class, fromContents("副词 - Adverb")).setup().recreate();
        // After a recreate the screen must hold exactly one fragment, not a restored one plus a
        // new one.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void academicWordList() { // J19
        // Page 11 is the academic word list and page 12 the topic grid.
        RecyclerView list = vocabularyPage(11).findViewById(R.id.list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void topicWordsSpeakOpenSearchAndShare() { // J20
        GridView grid = vocabularyPage(12).findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // "anim", online: image panel
        Intent intent = next(main);
        assertEquals(VocabListActivity.class.getName(), intent.getComponent().getClassName());
        VocabListActivity topic = launch(VocabListActivity.class, intent);
        ListView words = topic.findViewById(R.id.listView);
        View first = words.getAdapter().getView(0, null, words);
        // The topic screen numbers its rows, so the first reads "1. 猫".
        assertEquals("1. 猫", text(first, R.id.textView));
        assertEquals(View.GONE, first.findViewById(R.id.textView2).getVisibility()); // no topic id line
        first.findViewById(R.id.speak).performClick();
        assertSpoken("猫");
        first.findViewById(R.id.linearLayout).performClick();
        String search = shadowOf((WebView) topic.findViewById(R.id.webView)).getLastLoadedUrl();
        // Tapping the row loads an image search whose query is the word plus the English topic
        // word, encoded, with tbm=isch.
        assertTrue(search, search.endsWith("?q=" + Uri.encode("猫 animal") + "&tbm=isch"));
        topic.findViewById(R.id.goButton).performClick();
        assertOpensWord(topic, "猫");
        // A long press starts a screen carrying a SuggestionItem under "w" labelled with the word.
        first.findViewById(R.id.linearLayout).performLongClick();
        SuggestionItem item = next(topic).getParcelableExtra("w");
        assertEquals("猫", item.label);
        topic.findViewById(R.id.share_button).performClick();
        assertNotNull(next(topic));
    }

    @Test
    public void lockedTopicLeadsToUpgrade() { // J20, locked topics
        GridView grid = vocabularyPage(12).findViewById(R.id.gridView);
        // Grid item 4 is locked, so it shows a confirm dialog; OK starts the upgrade screen for
        // product "vocab".
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4); // "dentist", locked
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        settle();
        Intent intent = next(main);
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vocab", intent.getStringExtra("kid"));
    }

    @Test
    public void affixListAndOneAffix() { // J21
        // Page 10 starts locked with an upgrade button for "affix". After unlock, a fresh launch
        // of the same page shows the list.
        View locked = vocabularyPage(10);
        locked.findViewById(R.id.upgrade).performClick();
        assertEquals("affix", next(main).getStringExtra("kid"));

        unlock("affix");
        RecyclerView list = vocabularyPage(10).findViewById(R.id.list);
        row(list, 0).performClick();
        Intent intent = next(main);
        assertEquals(AffixActivity.class.getName(), intent.getComponent().getClassName());
        AffixActivity affix = launch(AffixActivity.class, intent);
        LinearLayout body = affix.findViewById(R.id.linearLayout);
        // The last child of the affix body is an example whose tag holds the word it opens.
        View example = body.getChildAt(body.getChildCount() - 1);
        example.performClick();
        assertOpensWord(affix, (String) example.getTag());
    }

    @Test
    public void recycledGrammarRowDropsTheStaleSubtitleAndPinyin() { // a row whose word the dictionary lacks
        FragmentsActivity host = launch(FragmentsActivity.class, fromContents("连词 - Conjunction"));
        // The adapter is built straight from two entries, one the dictionary knows and one
        // headword "?" it lacks. Binding one holder to both in turn reproduces a recycled row.
        WordEntry known = new WordEntry();
        known.headword = "虽然";
        WordEntry unknown = new WordEntry();
        unknown.headword = "?";
        ConjunctionFragment.ConjunctionAdapter adapter = new ConjunctionFragment.ConjunctionAdapter(host, Arrays.asList(known, unknown));
        ConjunctionFragment.ConjunctionAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        // The known word fills title2 with its bracketed form. Rebinding the same holder to the
        // unknown word must hide title2 and empty the pinyin instead of keeping the first word's
        // text.
        assertEquals("〔雖然〕", text(holder.itemView, R.id.title2));
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.title2).getVisibility());
        assertEquals("", text(holder.itemView, R.id.pinyin));
    }
}
