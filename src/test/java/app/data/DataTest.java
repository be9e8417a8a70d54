/*
 * Exercises the static DictionaryFacade data layer against the sample databases bundled with the
 * app. It covers entry and search formatting, search keys, part-of-speech names, heteronym speech,
 * bookmarks, history, favourites, the lookup cursors, quiz word selection and radical groups. Each
 * test starts by nulling the static database handles and setting up preferences and the database
 * path again, since the facade keeps them across tests while Robolectric gives each test a new
 * app. Cursors handed out by the database are closed by the test once read.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.dictionary.text.PinyinConverter;
import app.dictionary.text.PrefsStore;
import app.model.Bookmark;
import app.model.Language;
import app.model.LevelThreshold;
import app.model.SearchKey;

import info.thana.dictionarychinese.App;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer on the bundled sample databases. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void freshDatabases() {
        // The facade keeps its databases in statics; each test has a new app and files directory.
        DictionaryFacade.dictionaryDb = null;
        DictionaryFacade.historyDb = null;
        DictionaryFacade.bookmarkDb = null;
        DictionaryFacade.vocabDb = null;
        PrefsStore.initPrefs();
        // The path is worked out again here because the app and its files directory are new for
        // this test.
        DictionaryFacade.initDatabasePath();
    }

    /**
     * Reads column 0 of the first row and closes the cursor. The test fails if the cursor has no
     * rows.
     */
    private static String firstString(Cursor cursor) {
        assertTrue(cursor.moveToFirst());
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void formatEntryGivesOneLinePerCharacterUpToSixCharacters() {
        // Two characters give one block per character, each with its marked readings and a
        // trailing blank line. Empty text gives a single dash.
        assertEquals("你 [nǐ]  : you\n\n好 [hǎo, hào]  : good\n\n", DictionaryFacade.formatEntry("你好", true));
        assertEquals("-", DictionaryFacade.formatEntry("", true));
    }

    @Test
    public void formatEntryScansLongTextForTheLongestWords() {
        // 7 characters and more: 中国 is matched as one word, the full stop as nothing.
        assertEquals("我 [wǒ]  : I; me; my\n中国 [zhōng guó]  : China\n很 [hěn]  : very; quite\n大 [dà]  : big; large; great\n"
                + "我 [wǒ]  : I; me; my\n爱 [ài]  : to love\n\n", DictionaryFacade.formatEntry("我中国很大我爱。", true));
    }

    @Test
    public void formatSearchResultPutsExactMatchesFirst() {
        // In the sample data, the query 中 lists both readings of 中 before the longer word 中国 and
        // ends with a dashed line. The English query gives the Chinese word with numbered pinyin.
        // Null gives a dash.
        assertEquals("中 [zhong1]  : middle; center; China\n中 [zhong4]  : to hit the mark\n中国 [zhong1 guo2]  : China\n----\n",
                DictionaryFacade.formatSearchResult("中", true));
        assertEquals("你好 [ni3 hao3]  : hello; hi\n\n", DictionaryFacade.formatSearchResult("hello", false));
        assertEquals("-", DictionaryFacade.formatSearchResult(null, true));
    }

    @Test
    public void buildSearchKeySplitsNegationLetterAndBucket() {
        // A leading minus sets negated and is stripped from the term. The letter is the first
        // letter in upper case, and Latin text counts as English.
        SearchKey key = DictionaryFacade.buildSearchKey("-ab");
        assertTrue(key.negated);
        assertEquals("ab", key.term);
        assertEquals("A", key.letter);
        assertTrue(key.isEnglish);
        // For แก the bucket is ก, so the leading vowel sign is passed over.
        assertEquals("ก", DictionaryFacade.buildSearchKey("แก").bucket);
    }

    @Test
    public void expandPartOfSpeechIgnoresCaseAndMarksUnknownCodes() {
        // AV expands to ADVERB, while the unknown code zz gives a dash.
        assertEquals("ADVERB", DictionaryFacade.expandPartOfSpeech("AV"));
        assertEquals("-", DictionaryFacade.expandPartOfSpeech("zz"));
    }

    @Test
    public void heteronymIsSpokenThroughAWordWithOnlyThatReading() {
        // 好 read as hào is spoken through 号. 我 has only one reading, so it is spoken as itself,
        // and numbered pinyin is accepted as well as marked pinyin.
        assertEquals("号", DictionaryFacade.getCombinedText("hào", "好"));
        assertEquals("我", DictionaryFacade.getCombinedText("wo3", "我"));
    }

    @Test
    public void lookupCleanedKeepsChineseLetters() {
        // The full stop and the digit are removed before the lookup, so 中国 still finds its meaning
        // China.
        assertEquals("China", DictionaryFacade.lookupCleaned("中国。2"));
    }

    @Test
    public void bookmarkRoundTrip() {
        assertFalse(DictionaryFacade.isBookmarked("好"));
        DictionaryFacade.addBookmark("好");
        DictionaryFacade.addBookmark("hello");
        assertTrue(DictionaryFacade.isBookmarked("好"));
        // Bookmarks are split by language. 好 is Chinese, with its English meaning as translation,
        // and hello is English, with its Chinese word. Bookmark translations use commas where the
        // history row below keeps semicolons.
        List<Bookmark> chinese = DictionaryFacade.getBookmarks(Language.kChinese);
        assertEquals(1, chinese.size());
        assertEquals("good, well, fine, to be fond of, to like", chinese.get(0).translation);
        assertEquals("你好", DictionaryFacade.getBookmarks(Language.kEnglish).get(0).translation);
        DictionaryFacade.removeBookmark("好");
        assertFalse(DictionaryFacade.isBookmarked("好"));
        // kAll counts both languages, so one bookmark is left after 好 is removed.
        assertEquals(1, DictionaryFacade.getBookmarks(Language.kAll).size());
    }

    @Test
    public void historyRoundTrip() {
        assertEquals(0, DictionaryFacade.getHistoryCount());
        // run is called directly on the test thread, so each lookup is written to history before
        // the count is read.
        DictionaryFacade.WordTypeThread lookup = new DictionaryFacade.WordTypeThread();
        lookup.context = App.getAppContext();
        lookup.word = "好";
        lookup.run();
        lookup.word = "中国";
        lookup.run();
        assertEquals(2, DictionaryFacade.getHistoryCount());
        // The range 0 to 0 returns both new entries. 好 was looked up first and comes last, so rows
        // are ordered newest first.
        Cursor recent = DictionaryFacade.getHistoryRange(0, 0);
        assertEquals(2, recent.getCount());
        recent.moveToLast();
        assertEquals("好", recent.getString(0));
        assertEquals("good; well; fine, to be fond of; to like", recent.getString(1));
        recent.close();
        long now = System.currentTimeMillis();
        // The window runs from two years ago to one year ago, at 365 * 86400000 ms a year. The
        // long literal keeps 2 * 365 * 86400000 (63072000000) from overflowing int. Both entries
        // were just made, so the window is empty.
        Cursor lastYear = DictionaryFacade.getHistoryRange(now - 2 * 365 * 86400000L, now - 365 * 86400000L);
        assertEquals(0, lastYear.getCount());
        lastYear.close();
        DictionaryFacade.deleteHistoryEntry("好");
        assertEquals(1, DictionaryFacade.getHistoryCount());
        DictionaryFacade.clearHistory();
        assertEquals(0, DictionaryFacade.getHistoryCount());
    }

    @Test
    public void favouritesRoundTripAndCopies() {
        // freshDatabases does not reset FavoriteStore, so the test clears it first.
        FavoriteStore.clearAll();
        FavoriteStore.add("好");
        FavoriteStore.add("中");
        Set<String> all = FavoriteStore.getAll();
        // Clearing the set returned by getAll leaves the store's two favourites, so getAll hands
        // out a separate set.
        all.clear();
        assertEquals(2, FavoriteStore.getFavorites().size());
        FavoriteStore.remove("中");
        assertTrue(FavoriteStore.getAll().contains("好"));
        assertFalse(FavoriteStore.getAll().contains("中"));
    }

    @Test
    public void suggestionCursorsFindEnglishChineseAndPinyin() {
        DictionaryDatabase db = DictionaryFacade.getDictionaryDb(App.getAppContext());
        // A prefix of the word suggests the full English word, and its definition is its Chinese
        // translation.
        assertEquals("hello", firstString(db.queryWordSuggestions("hel")));
        assertEquals("你好", DictionaryFacade.getDefinition("hello"));
        // This cursor finds entry ids by English meaning: help leads to 帮助.
        Cursor byMeaning = db.queryEntryIdsByKey("help");
        assertTrue(byMeaning.moveToFirst());
        assertEquals("帮助", DictionaryFacade.getEntryAt(byMeaning.getInt(0)).headword);
        byMeaning.close();
        Cursor byPrefix = db.queryIdsByPrefix("中");
        // The three entries starting with 中 are the two readings of 中 and 中国, the same rows
        // formatSearchResult listed above.
        assertEquals(3, byPrefix.getCount());
        byPrefix.close();
        // The characters are given in reverse order and still find 中国.
        Cursor byChars = db.queryIdsByChars("国中");
        assertTrue(byChars.moveToFirst());
        assertEquals("中国", DictionaryFacade.getEntryAt(byChars.getInt(0)).headword);
        byChars.close();
        // The clause is REGEXP '^ni[1-5] hao': SQLite's REGEXP has to accept a prefix pattern.
        Cursor byPinyin = db.queryEntryIdsByPinyin(PinyinConverter.buildRegexp("nihao"), "nihao");
        assertEquals(1, byPinyin.getCount());
        byPinyin.moveToFirst();
        assertEquals("ni3 hao3", DictionaryFacade.getEntryAt(byPinyin.getInt(0)).pinyin);
        byPinyin.close();
    }

    @Test
    public void quizWidensAThinFrequencyWindowToFourWords() {
        LevelThreshold window = new LevelThreshold();
        window.minFrequency = 0;
        window.pageDepth = 1;
        // With minFrequency 0 and pageDepth 1 the window is thin, yet four words come back.
        assertEquals(4, DictionaryFacade.searchEntries(window).size());
        LevelThreshold sentences = new LevelThreshold();
        sentences.minFrequency = 0;
        sentences.pageDepth = 1;
        List<app.model.WordEntry> rows = DictionaryFacade.searchWithGrowingLimit(sentences);
        assertEquals(4, rows.size());
        // The first row's translation contains its own headword, as a sentence built around the
        // word would.
        assertTrue(rows.get(0).translation.contains(rows.get(0).headword));
    }

    @Test
    public void radicalsCoverEveryStrokeCount() {
        android.util.SparseArray<List<app.model.Radical>> groups = DictionaryFacade.getStrokeGroups();
        // Groups are keyed by stroke count, and each count from 1 to 17 must have a list.
        for (int strokes = 1; strokes <= 17; strokes++) {
            assertNotNull("strokes " + strokes, groups.get(strokes));
        }
    }
}
