/*
 * Tests the core text rules: tone marks on numbered pinyin, the SQL REGEXP built from unspaced
 * pinyin, language detection by script, language display names, and the level steps of the three
 * quizzes. LevelManager, PageFlipper and AltPageFlipper keep their level and answer runs in static
 * state, so each quiz test sets a starting level before answering. PrefsStore's Mlv is the
 * unlocked top level a rise raises.
 */
package app.dictionary.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.DictionaryFacade;
import app.model.LevelThreshold;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the core text classes: pinyin, language detection and names, the quiz levels. */
@RunWith(RobolectricTestRunner.class)
public class CoreTextRulesTest {

    @Test
    public void numberedPinyinGetsToneMarks() {
        // The tone digit goes onto the vowel that carries the mark. In gui4 that is the i, and u:
        // becomes ü before it is marked.
        assertEquals("guì", new PinyinConverter("gui4").toString());
        assertEquals("lǜ", new PinyinConverter("lu:4").toString());
        // the mark follows the m it belongs to
        assertEquals("m\u0300", new PinyinConverter("m4").toString());
        // convertWords converts each space-separated syllable and keeps the spaces.
        assertEquals("nǐ hǎo", PinyinConverter.convertWords("ni3 hao3"));
    }

    @Test
    public void unspacedPinyinBecomesARegexpThatMatchesTheStoredReading() throws Exception {
        HashSet<String> saved = DictionaryFacade.wordSet;
        DictionaryFacade.wordSet = new HashSet<>(Arrays.asList("wo", "ni", "ha"));
        Field table = PinyinConverter.class.getDeclaredField("syllableTable");
        table.setAccessible(true);
        // Nulling the private static table makes buildRegexp fill it again, here from the
        // three-entry word set put in above.
        table.set(null, null);
        String sql;
        try {
            sql = PinyinConverter.buildRegexp("wonihao");
        } finally {
            // later tests load the syllables from the sample data again
            DictionaryFacade.wordSet = saved;
            table.set(null, null);
        }
        assertTrue(sql, sql.startsWith("REGEXP '^") && sql.endsWith("'"));
        // "ha" + tail "o" is tried again as "hao" after the earlier syllables, spaces kept
        boolean matched = false;
        // substring(8) drops the word REGEXP, the space and the quote but keeps the ^ on the first
        // alternative. The trailing quote is cut off, and the rest is split on the bar.
        for (String alternative : sql.substring(8, sql.length() - 1).split("\\|")) {
            // find is used because an alternative only has to match from the start of the stored
            // reading, not the whole of it.
            matched |= Pattern.compile(alternative).matcher("wo3 ni3 hao3").find();
        }
        assertTrue(sql, matched);
        // A single letter yields null, not a clause.
        assertNull(PinyinConverter.buildRegexp("w"));
    }

    @Test
    public void detectGoesByTheScriptOfTheFirstCharacter() {
        assertEquals("zh-cn", Language.detect("好人", null).code);
        // Only the first character decides, so text starting with Latin letters is English though
        // it holds a Chinese character.
        assertEquals("en", Language.detect("hello 好", null).code);
        assertEquals("ja", Language.detect("ひらがな", null).code);
        assertEquals("ko", Language.detect("한국", null).code);
        assertEquals("ru", Language.detect("привет", null).code);
        // Empty text has no first character and gives null.
        assertNull(Language.detect("", null));
    }

    @Test
    public void languageNamesForPlainAndNormalizedCodes() {
        // zh-cn normalises to cn, and both forms name Chinese.
        assertEquals("cn", new Language("zh-cn").getNormalizedCode());
        assertEquals("Chinese", Language.getDisplayName("cn"));
        assertEquals("Chinese", Language.getDisplayName("zh-cn"));
        assertEquals("Chinese (Taiwan)", Language.getDisplayName("tw"));
        assertEquals("Vietnamese", Language.getDisplayName("vi"));
        // tw has its own Taiwan name, and the unknown code xx falls back to English.
        assertEquals("English", Language.getDisplayName("xx"));
    }

    @Test
    public void meaningQuizLevelRisesAfterFiveRightAndFallsAfterThreeWrong() {
        LevelThreshold first = LevelManager.thresholdsFor(0);
        // Level 0 uses the widest settings: minFrequency 500000 and pageDepth 5000000. By level 65
        // pageDepth has fallen to 1.
        assertEquals(500000, first.minFrequency);
        assertEquals(5000000, first.pageDepth);
        assertEquals(1, LevelManager.thresholdsFor(65).pageDepth);
        LevelManager.setLevel(3);
        // From level 3, the first four right answers return false. The fifth returns true as the
        // level moves to 4 and Mlv rises to at least 4.
        for (int i = 0; i < 4; i++) assertFalse(LevelManager.recordAnswer(true));
        assertTrue(LevelManager.recordAnswer(true));
        assertEquals(4, LevelManager.getLevel());
        assertTrue(PrefsStore.getMlv() >= 4);
        assertFalse(LevelManager.recordAnswer(false));
        assertFalse(LevelManager.recordAnswer(false));
        // Three wrong answers in a row bring the level back to 3, and only the third returns true.
        assertTrue(LevelManager.recordAnswer(false));
        assertEquals(3, LevelManager.getLevel());
    }

    @Test
    public void sentenceQuizTiersAndTaps() {
        // The sentence quiz has its own tiers: level 37 has pageDepth 6500, and level 67 has
        // minFrequency 850.
        assertEquals(6500, PageFlipper.tierFor(37).pageDepth);
        assertEquals(850, PageFlipper.tierFor(67).minFrequency);
        PageFlipper.resetPosition(5);
        for (int i = 0; i < 4; i++) assertFalse(PageFlipper.onTap(true));
        // a tap on the other side breaks the run
        assertFalse(PageFlipper.onTap(false));
        for (int i = 0; i < 4; i++) assertFalse(PageFlipper.onTap(true));
        // After the break it takes five right taps again, four false and then one true, to move
        // from 5 to 6.
        assertTrue(PageFlipper.onTap(true));
        assertEquals(6, PageFlipper.currentIndex());
        PageFlipper.resetPosition(1);
        PageFlipper.onTap(false);
        PageFlipper.onTap(false);
        assertTrue(PageFlipper.onTap(false));
        // Three wrong taps at level 1 report a fall, but the index stays at 1, the lowest level.
        assertEquals(1, PageFlipper.currentIndex());
    }

    @Test
    public void wordQuizTiersMatchTheMeaningQuizAndTapsMoveTheLevel() {
        for (int level = 0; level <= 65; level++) {
            // For each level from 0 to 65, the word quiz tier has the same pageDepth and
            // minFrequency as the meaning quiz threshold.
            assertEquals(LevelManager.thresholdsFor(level).pageDepth, AltPageFlipper.tierFor(level).pageDepth);
            assertEquals(LevelManager.thresholdsFor(level).minFrequency, AltPageFlipper.tierFor(level).minFrequency);
        }
        AltPageFlipper.resetPosition(2);
        for (int i = 0; i < 4; i++) AltPageFlipper.onTap(true);
        // From level 2, the fifth right tap moves to 3, and three wrong taps then move back to 2.
        assertTrue(AltPageFlipper.onTap(true));
        assertEquals(3, AltPageFlipper.currentIndex());
        AltPageFlipper.onTap(false);
        AltPageFlipper.onTap(false);
        assertTrue(AltPageFlipper.onTap(false));
        assertEquals(2, AltPageFlipper.currentIndex());
    }
}
