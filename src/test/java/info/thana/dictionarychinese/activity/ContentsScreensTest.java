/*
 * Launches the Contents menu and the screens it leads to, each straight from an Intent built as
 * the app builds it, and checks what they show and what a tap speaks or starts. launch builds and
 * sets up an activity, settles it and dismisses any dialog over it; next and assertOpensWord read
 * the intents the activity recorded as started, and page brings a ViewPager2 page into view and
 * returns its item view. texts and findText walk a view tree to collect or find strings, and
 * loaded reads the last URL a WebView was asked to load.
 */
package info.thana.dictionarychinese.activity;

import static info.thana.dictionarychinese.activity.Waits.assertSpoken;
import static info.thana.dictionarychinese.activity.Waits.row;
import static info.thana.dictionarychinese.activity.Waits.settle;
import static info.thana.dictionarychinese.activity.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.dictionary.text.PinyinConverter;
import app.dictionary.text.TtsSpeaker;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Contents menu and the word-relation and web screens (J22–J28, J45), started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ContentsScreensTest {
    /**
     * The application context, used to build every Intent and to write preferences.
     */
    private Context app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        TtsSpeaker.instance = null; // a fresh engine a test, so the test's TextToSpeech shadow hears it
        assertTrue(App.isNetworkAvailable(app)); // what the launcher screen finds on an online device
    }

    /**
     * Builds the activity through create and resume, calls settle, and dismisses the latest dialog
     * if one exists so taps reach the screen.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    /**
     * Takes the next recorded start and fails the test at once if nothing was started.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * A word screen is recognised by WordActivity as the target and the word under extra w.
     */
    private static void assertOpensWord(Activity from, String word) {
        Intent intent = next(from);
        assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(word, intent.getStringExtra("w"));
    }

    /**
     * Moves without smooth scroll, then the pager's first child, its internal RecyclerView, gives
     * the holder at that position; the holder is null, and this throws, if the page was not laid
     * out.
     */
    private static View page(ViewPager2 pager, int position) {
        pager.setCurrentItem(position, false);
        settle();
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the text of every TextView under view, depth first, whether or not it is shown.
     */
    private static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; null if none
     * matches.
     */
    private static TextView findText(View view, String text) {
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loaded(View web) {
        return shadowOf((WebView) web).getLastLoadedUrl();
    }

    @Test
    public void j22_eachContentsRowOpensItsScreen() {
        ContentsActivity contents = launch(ContentsActivity.class, new Intent(app, ContentsActivity.class));
        assertEquals("📂 Content", text(contents, R.id.textview));
        ListView list = contents.findViewById(R.id.listView);
        // Each row: title as listed, the activity class the row must start, and the tx extra
        // expected on that intent, null when the row sets none.
        String[][] rows = {
                {"同音词 - Homophone", HomophoneActivity.class.getName(), null},
                {" 多音词 - Heteronym", HeteronymActivity.class.getName(), null},
                {"形近字 - Similar & Confusing", SimilarsActivity.class.getName(), null},
                {"Chinese Kinship", WebActivity.class.getName(), "mp"},
                {"Chinese Honorific", WebActivity.class.getName(), "ma"},
                {"Misused English Words", WebActivity.class.getName(), "mu"},
                {"代词 - Pronoun", WebActivity.class.getName(), "mk"},
                {"语法 - Grammar", WebsActivity.class.getName(), "gr"},
                {"同义集 - Synonym Sets", SynsetsActivity.class.getName(), null},
                {"学术词汇表 - Academic", SynsetsActivity.class.getName(), null},
                {"Vocabulary", FragmentsActivity.class.getName(), null}};
        Intent vocabulary = null;
        for (String[] item : rows) {
            int position = 0;
            while (!contents.items.get(position).title.equals(item[0])) position++;
            // A fresh row view from the adapter, with nothing to recycle, is clicked directly
            // rather than through the ListView.
            View view = list.getAdapter().getView(position, null, list);
            assertEquals(item[0], ((TextView) view.findViewById(R.id.title)).getText().toString());
            view.performClick();
            Intent intent = next(contents);
            // The title is the failure message, so a mismatch names the row.
            assertEquals(item[0], item[1], intent.getComponent().getClassName());
            assertEquals(item[2], intent.getStringExtra("tx"));
            // Both list rows start SynsetsActivity; only the m extra, s or absent, tells which
            // list it shows, as j26 confirms by the screen titles.
            if (item[0].startsWith("同义集")) assertEquals("s", intent.getStringExtra("m"));
            if (item[0].startsWith("学术")) assertEquals(null, intent.getStringExtra("m"));
            if (item[0].equals("Vocabulary")) vocabulary = intent;
        }
        // The Vocabulary intent is launched afterwards to check that its screen adds content to
        // its container.
        FragmentsActivity topics = launch(FragmentsActivity.class, vocabulary);
        assertTrue(((ViewGroup) topics.findViewById(R.id.container)).getChildCount() > 0);
    }

    @Test
    public void j23_homophonesByPinyinAndByFrequency() {
        HomophoneActivity homophones = launch(HomophoneActivity.class, new Intent(app, HomophoneActivity.class));
        TabLayout tabs = homophones.findViewById(R.id.tabs);
        assertEquals("BY PINYIN", tabs.getTabAt(0).getText().toString());
        assertEquals("BY FREQUENCY", tabs.getTabAt(1).getText().toString());
        ViewPager2 pager = homophones.findViewById(R.id.view_pager);

        // Page 0 lists homophone groups by pinyin key, ba1 first; its row text is that key
        // converted by PinyinConverter.
        RecyclerView byPinyin = page(pager, 0).findViewById(R.id.recycler_view);
        View first = row(byPinyin, 0);
        assertEquals(PinyinConverter.convertWords(homophones.pinyinHomophones.get(0)),
                ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals("ba1", homophones.pinyinHomophones.get(0));
        findText(first, "巴").performClick();
        assertOpensWord(homophones, "巴");

        // Page 1 orders the groups by frequency, de5 first; its row shows both 的 and 得, and
        // tapping the row text speaks 的.
        RecyclerView byFrequency = page(pager, 1).findViewById(R.id.recycler_view);
        View top = row(byFrequency, 0);
        assertEquals("de5", homophones.frequencyHomophones.get(0));
        ArrayList<String> shown = new ArrayList<>();
        texts(top, shown);
        assertTrue(shown.toString(), shown.contains("的") && shown.contains("得"));
        top.findViewById(R.id.text).performClick();
        assertSpoken("的");
    }

    @Test
    public void j24_heteronymReadingsAndLookup() {
        HeteronymActivity heteronyms = launch(HeteronymActivity.class, new Intent(app, HeteronymActivity.class));
        assertEquals("HETERONYM", text(heteronyms, R.id.textview));
        int position = heteronyms.items.indexOf("行");
        View row = row(heteronyms.recyclerView, position);
        ArrayList<String> shown = new ArrayList<>();
        texts(row, shown);
        assertTrue(shown.toString(), shown.contains("xing2") && shown.contains("hang2"));

        // Tapping the character shows the bottom lookup panel titled 行; the panel content fills in
        // later, hence the wait.
        row.findViewById(R.id.text).performClick();
        settle();
        assertTrue(heteronyms.findViewById(R.id.bottom_frame).isShown());
        assertEquals("行", text(heteronyms, R.id.lookupTextView));
        until(() -> text(heteronyms, R.id.lookupContentTextView).length() > 0);

        findText(row, "hang2").performClick(); // the reading is spoken through a word read only so
        assertSpoken("航");
    }

    @Test
    public void j25_similarCharacters() {
        SimilarsActivity similars = launch(SimilarsActivity.class, new Intent(app, SimilarsActivity.class));
        assertEquals("SIMILARS", text(similars, R.id.textview));
        View row = row(similars.recyclerView, 0);
        ArrayList<String> shown = new ArrayList<>();
        texts(row, shown);
        assertTrue(shown.toString(), shown.contains("己") && shown.contains("已") && shown.contains("巳"));
        findText(row, "已").performClick();
        assertOpensWord(similars, "已");
        // The pinyin text to tap is taken from the dictionary entry for 己 rather than written into
        // the test.
        findText(row, DictionaryFacade.findCharacter("己").pinyin).performClick();
        assertSpoken("己");
    }

    @Test
    public void j26_synonymSetsAndAcademicList() {
        // With m set to s the screen titles itself Synonym Sets; without the extra the same
        // activity shows the Academic Word List.
        Intent sets = new Intent(app, SynsetsActivity.class).putExtra("m", "s").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SynsetsActivity synsets = launch(SynsetsActivity.class, sets);
        assertEquals("Synonym Sets", text(synsets, R.id.textview));
        View first = row(synsets.recyclerView, 0);
        assertNotNull(findText(first, "SYNONYM SET"));
        TextView members = null;
        ArrayList<String> shown = new ArrayList<>();
        texts(first, shown);
        // Keeps the last shown string containing examine and finds its TextView; if none has it,
        // members stays null and the cast below throws.
        for (String s : shown) if (s.contains("examine")) members = findText(first, s);
        Spanned links = (Spanned) members.getText();
        // The first ClickableSpan must cover exactly the word examine; its onClick is then called
        // directly, as a tap on the span would.
        ClickableSpan examine = links.getSpans(0, links.length(), ClickableSpan.class)[0];
        assertEquals("examine", links.subSequence(links.getSpanStart(examine), links.getSpanEnd(examine)).toString());
        examine.onClick(members);
        assertOpensWord(synsets, "examine");

        SynsetsActivity academic = launch(SynsetsActivity.class, new Intent(app, SynsetsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("Academic Word List", text(academic, R.id.textview));
        View word = row(academic.recyclerView, 0);
        // An academic row shows the entry's pinyin, and tapping its word opens that word's screen.
        assertNotNull(findText(word, academic.items.get(0).pinyin));
        findText(word, academic.items.get(0).word).performClick();
        assertOpensWord(academic, academic.items.get(0).word);
    }

    @Test
    public void j27_compoundsDirectAndIndirect() {
        // qx passes the character; the screen shows it as its title and splits compounds into
        // DIRECT and INDIRECT tabs.
        CompoundsActivity compounds = launch(CompoundsActivity.class, new Intent(app, CompoundsActivity.class).putExtra("qx", "口"));
        assertEquals("口", text(compounds, R.id.textview));
        TabLayout tabs = compounds.findViewById(R.id.tabs);
        assertEquals("DIRECT", tabs.getTabAt(0).getText().toString());
        assertEquals("INDIRECT", tabs.getTabAt(1).getText().toString());
        ViewPager2 pager = compounds.findViewById(R.id.view_pager);
        RecyclerView indirect = page(pager, 1).findViewById(R.id.recycler_view);
        // For 口 the indirect list holds one word, 河.
        assertEquals(1, indirect.getAdapter().getItemCount());
        assertEquals("[河]", compounds.indirectList.toString());

        RecyclerView direct = page(pager, 0).findViewById(R.id.recycler_view);
        assertEquals(compounds.directList.size(), direct.getAdapter().getItemCount());
        String word = compounds.directList.get(0);
        // A row click both adds the word to FavoriteStore and opens it, while the row's pinyin
        // text speaks it.
        row(direct, 0).performClick();
        assertTrue(FavoriteStore.getAll().contains(word));
        assertOpensWord(compounds, word);
        row(direct, 0).findViewById(R.id.pinyinTextView).performClick();
        assertSpoken(word);
        // A long click opens TranslatorsActivity with a SuggestionItem whose label is the word and
        // whose text is zh-cn.
        row(direct, 1).performLongClick();
        Intent translators = next(compounds);
        assertEquals(TranslatorsActivity.class.getName(), translators.getComponent().getClassName());
        SuggestionItem item = translators.getParcelableExtra("w");
        assertEquals(compounds.directList.get(1), item.label);
        assertEquals("zh-cn", item.text);
        compounds.findViewById(R.id.speak_button).performClick();
        assertSpoken("口");
    }

    @Test
    public void j28_wikipediaTopicPagesLoadTheirUrls() {
        // Each tx code maps to the page URL the web screen must load; qx is a dash in every
        // launch.
        String[][] topics = {{"mp", "https://en.wikipedia.org/wiki/Chinese_kinship"},
                {"ma", "https://en.wikipedia.org/wiki/Chinese_honorifics"},
                {"mk", "https://en.wikipedia.org/wiki/Chinese_pronouns"},
                {"mu", "https://en.wikipedia.org/wiki/Wikipedia:List_of_commonly_misused_English_words"}};
        for (String[] topic : topics) {
            Intent intent = new Intent(app, WebActivity.class).putExtra("qx", "-").putExtra("tx", topic[0]);
            WebActivity web = launch(WebActivity.class, intent);
            assertEquals(topic[1], loaded(web.findViewById(R.id.webView)));
        }
    }

    @Test
    public void j28_grammarLearnLyricsAndNewsLoadTheChosenTab() {
        // Each row: tx code, the title the screen shows, and the URL its first tab loads.
        String[][] lists = {{"gr", "Grammar", "https://en.wikipedia.org/wiki/Chinese_grammar"},
                {"learn", "LEARN 🇨🇳", "https://m.youtube.com/channel/UCJo9fLlf6isdzUuVvJA52tA"},
                {"lyrics", "LYRICS 🎼", "https://m.youtube.com/channel/UCt6u2Gr6RaQ-Ow3jp7Q6qOw/videos"},
                {"news", "NEWS", "http://language.chinadaily.com.cn/news_bilingual/"}};
        for (String[] list : lists) {
            WebsActivity webs = launch(WebsActivity.class, new Intent(app, WebsActivity.class).putExtra("qx", "-").putExtra("tx", list[0]));
            assertEquals(list[1], text(webs, R.id.textview));
            ViewPager2 pager = webs.findViewById(R.id.view_pager);
            assertEquals(list[2], loaded(page(pager, 0).findViewById(R.id.webview)));
        }
        // For gr a second tab exists, loading a different site on page 1.
        WebsActivity grammar = launch(WebsActivity.class, new Intent(app, WebsActivity.class).putExtra("qx", "-").putExtra("tx", "gr"));
        ViewPager2 pager = grammar.findViewById(R.id.view_pager);
        assertEquals("https://www.chineseboost.com/grammar/", loaded(page(pager, 1).findViewById(R.id.webview)));
    }

    @Test
    public void j28_selectedTextIsLookedUp() {
        WebsActivity webs = launch(WebsActivity.class, new Intent(app, WebsActivity.class).putExtra("qx", "-").putExtra("tx", "news"));
        WebView web = page(webs.findViewById(R.id.view_pager), 0).findViewById(R.id.webview);
        // This callback adds no menu items, so the LOOK UP item checked below comes from the
        // screen itself.
        android.view.ActionMode.Callback selection = new android.view.ActionMode.Callback() {
            public boolean onCreateActionMode(android.view.ActionMode m, android.view.Menu menu) { return true; }
            public boolean onPrepareActionMode(android.view.ActionMode m, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(android.view.ActionMode m, android.view.MenuItem item) { return false; }
            public void onDestroyActionMode(android.view.ActionMode m) { }
        };
        android.view.ActionMode mode = web.startActionMode(selection, android.view.ActionMode.TYPE_FLOATING);
        // invalidate has the callbacks prepare the menu again before it is read.
        mode.invalidate();
        // The item with id 9 is titled LOOK UP; performing it asks the WebView for the selected
        // text through JavaScript.
        assertEquals("LOOK UP", mode.getMenu().findItem(9).getTitle().toString());
        mode.getMenu().performIdentifierAction(9, 0);
        // evaluateJavascript hands back a JSON value, so the string arrives quoted; the lookup
        // title shows 你好 without the quotes.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"你好\"");
        settle();
        assertTrue(webs.findViewById(R.id.bottom_frame).isShown());
        assertEquals("你好", text(webs, R.id.lookupTextView));
        // The lookup content arrives later; the test waits until it holds the English hello.
        until(() -> text(webs, R.id.lookupContentTextView).contains("hello"));
    }

    @Test
    public void j45_wordGamePageSwitchesLanguage() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("qx", "-").putExtra("tx", "dg");
        WebActivity game = launch(WebActivity.class, intent);
        assertEquals("Word Game", text(game, R.id.textview));
        View web = game.findViewById(R.id.webView);
        String first = loaded(web);
        // Either starting locale is accepted; tapping lang must load the other of en_US and zh_CN.
        assertTrue(first, first.startsWith("https://quickdraw.withgoogle.com/?locale="));
        game.findViewById(R.id.lang).performClick();
        String other = first.endsWith("en_US") ? "zh_CN" : "en_US";
        assertEquals("https://quickdraw.withgoogle.com/?locale=" + other, loaded(web));
    }

    @Test
    public void similarsFromACharacterScrollToItsGroup() { // ZiFragment opens the list at the character's group
        // findFirstVisibleItemPosition reads the scroll after layout, so the first row on screen
        // must be the group of 土.
        SimilarsActivity similars = launch(SimilarsActivity.class, new Intent(app, SimilarsActivity.class).putExtra("qx", "土"));
        LinearLayoutManager layout = (LinearLayoutManager) similars.recyclerView.getLayoutManager();
        assertEquals(similars.items.get(layout.findFirstVisibleItemPosition()).word, "土");
    }

    @Test
    public void characterWithoutIndirectCompoundsHasOneTab() {
        CompoundsActivity compounds = launch(CompoundsActivity.class, new Intent(app, CompoundsActivity.class).putExtra("qx", "女"));
        // Only the DIRECT tab is made when the indirect list is empty; 女 has four direct compounds
        // in the sample data.
        assertEquals(1, ((TabLayout) compounds.findViewById(R.id.tabs)).getTabCount());
        assertEquals(4, compounds.directList.size());
        assertTrue(compounds.indirectList.isEmpty());
    }

    @Test
    public void nightModeHomophonesAreDarkAndMoreShowsTheRest() {
        // Stores 1 under backgroundKey in the app's preference file before launch; under it the
        // list background is black and the text white.
        app.getSharedPreferences(DictionaryFacade.prefsFileName, 0).edit().putInt(DictionaryFacade.backgroundKey, 1).commit();
        HomophoneActivity homophones = launch(HomophoneActivity.class, new Intent(app, HomophoneActivity.class));
        RecyclerView list = page(homophones.findViewById(R.id.view_pager), 0).findViewById(R.id.recycler_view);
        assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());
        // The row of shi4 is found by its key's index, so rows are taken to follow
        // pinyinHomophones order.
        View shi = row(list, homophones.pinyinHomophones.indexOf("shi4"));
        assertEquals(Color.WHITE, findText(shi, "是").getCurrentTextColor());
        // 士 sits in a container that stays GONE until the row's [MORE] text is clicked.
        View fifth = (View) findText(shi, "士").getParent();
        assertEquals(View.GONE, fifth.getVisibility());
        findText(shi, "[MORE]").performClick();
        assertEquals(View.VISIBLE, fifth.getVisibility());
    }
}
