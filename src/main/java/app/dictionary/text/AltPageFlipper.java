/*
 * Builds a quiz question that shows a headword with its pinyin and offers four meanings, and moves
 * the question level with tap gestures. currentIndex reads the level through PrefsStore.getLv,
 * tierFor turns it into a LevelThreshold, and pickRandomEntry passes that to
 * DictionaryFacade.searchEntries and builds the question from the first four results. onTap counts
 * consecutive taps on each side and calls goNext or goPrevious, which rewrite the level and keep
 * the value behind PrefsStore.getMlv in step. The tap counters are public statics shared by every
 * caller, and the getMlv value is the same one PageFlipper writes, while PageFlipper keeps its own
 * level through getLv3.
 */
package app.dictionary.text;

import android.content.Context;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import app.model.LevelThreshold;
import app.model.Question;
import app.model.WordEntry;

import java.util.List;

public class AltPageFlipper {
    /**
     * Left-side taps in a row since the last right tap or level change; onTap moves forward when
     * this reaches 5, and every caller of this class shares the one count.
     */
    public static int advanceTaps = 0;

    /**
     * Right-side taps in a row, zeroed by any left tap; three in a row call goPrevious.
     */
    public static int retreatTaps = 0;

    /**
     * Returns a fresh LevelThreshold from a fixed table. Going up a level never raises either
     * field: pageDepth runs from 5000000 at level 0 down to 16 at level 64, and minFrequency runs
     * from 500000 down to 0. Some neighbouring levels share a value; for example, levels 30 and 31
     * both use minFrequency 1000.
     */
    public static LevelThreshold tierFor(int level) {
        LevelThreshold threshold = new LevelThreshold();
        switch (level) {
            case 0:
                threshold.pageDepth = 5000000;
                threshold.minFrequency = 500000;
                break;
            case 1:
                threshold.pageDepth = 1500000;
                threshold.minFrequency = 300000;
                break;
            case 2:
                threshold.pageDepth = 800000;
                threshold.minFrequency = 200000;
                break;
            case 3:
                threshold.pageDepth = 400000;
                threshold.minFrequency = 100000;
                break;
            case 4:
                threshold.pageDepth = 300000;
                threshold.minFrequency = 80000;
                break;
            case 5:
                threshold.pageDepth = 200000;
                threshold.minFrequency = 70000;
                break;
            case 6:
                threshold.pageDepth = 150000;
                threshold.minFrequency = 60000;
                break;
            case 7:
                threshold.pageDepth = 120000;
                threshold.minFrequency = 50000;
                break;
            case 8:
                threshold.pageDepth = 80000;
                threshold.minFrequency = 40000;
                break;
            case 9:
                threshold.pageDepth = 60000;
                threshold.minFrequency = 30000;
                break;
            case 10:
                threshold.pageDepth = 50000;
                threshold.minFrequency = 25000;
                break;
            case 11:
                threshold.pageDepth = 40000;
                threshold.minFrequency = 20000;
                break;
            case 12:
                threshold.pageDepth = 36000;
                threshold.minFrequency = 18000;
                break;
            case 13:
                threshold.pageDepth = 30000;
                threshold.minFrequency = 15000;
                break;
            case 14:
                threshold.pageDepth = 25000;
                threshold.minFrequency = 12000;
                break;
            case 15:
                threshold.pageDepth = 20000;
                threshold.minFrequency = 10000;
                break;
            case 16:
                threshold.pageDepth = 16000;
                threshold.minFrequency = 8000;
                break;
            case 17:
                threshold.pageDepth = 14000;
                threshold.minFrequency = 7000;
                break;
            case 18:
                threshold.pageDepth = 12000;
                threshold.minFrequency = 6000;
                break;
            case 19:
                threshold.pageDepth = 10000;
                threshold.minFrequency = 5000;
                break;
            case 20:
                threshold.pageDepth = 8000;
                threshold.minFrequency = 4000;
                break;
            case 21:
                threshold.pageDepth = 7000;
                threshold.minFrequency = 3500;
                break;
            case 22:
                threshold.pageDepth = 6000;
                threshold.minFrequency = 3000;
                break;
            case 23:
                threshold.pageDepth = 5000;
                threshold.minFrequency = 2500;
                break;
            case 24:
                threshold.pageDepth = 4500;
                threshold.minFrequency = 2000;
                break;
            case 25:
                threshold.pageDepth = 3500;
                threshold.minFrequency = 1800;
                break;
            case 26:
                threshold.pageDepth = 3000;
                threshold.minFrequency = 1500;
                break;
            case 27:
                threshold.pageDepth = 2500;
                threshold.minFrequency = 1300;
                break;
            case 28:
                threshold.pageDepth = 2200;
                threshold.minFrequency = 1200;
                break;
            case 29:
                threshold.pageDepth = 2000;
                threshold.minFrequency = 1100;
                break;
            case 30:
                threshold.pageDepth = 1500;
                threshold.minFrequency = 1000;
                break;
            case 31:
                threshold.pageDepth = 1250;
                threshold.minFrequency = 1000;
                break;
            case 32:
                threshold.pageDepth = 1200;
                threshold.minFrequency = 800;
                break;
            case 33:
                threshold.pageDepth = 1100;
                threshold.minFrequency = 700;
                break;
            case 34:
                threshold.pageDepth = 1000;
                threshold.minFrequency = 500;
                break;
            case 35:
                threshold.pageDepth = 900;
                threshold.minFrequency = 500;
                break;
            case 36:
                threshold.pageDepth = 800;
                threshold.minFrequency = 400;
                break;
            case 37:
                threshold.pageDepth = 750;
                threshold.minFrequency = 350;
                break;
            case 38:
                threshold.pageDepth = 700;
                threshold.minFrequency = 300;
                break;
            case 39:
                threshold.pageDepth = 600;
                threshold.minFrequency = 300;
                break;
            case 40:
                threshold.pageDepth = 500;
                threshold.minFrequency = 250;
                break;
            case 41:
                threshold.pageDepth = 500;
                threshold.minFrequency = 200;
                break;
            case 42:
                threshold.pageDepth = 450;
                threshold.minFrequency = 200;
                break;
            case 43:
                threshold.pageDepth = 400;
                threshold.minFrequency = 200;
                break;
            case 44:
                threshold.pageDepth = 350;
                threshold.minFrequency = 175;
                break;
            case 45:
                threshold.pageDepth = 300;
                threshold.minFrequency = 150;
                break;
            case 46:
                threshold.pageDepth = 250;
                threshold.minFrequency = 125;
                break;
            case 47:
                threshold.pageDepth = 200;
                threshold.minFrequency = 100;
                break;
            case 48:
                threshold.pageDepth = 150;
                threshold.minFrequency = 75;
                break;
            case 49:
                threshold.pageDepth = 125;
                threshold.minFrequency = 50;
                break;
            case 50:
                threshold.pageDepth = 120;
                threshold.minFrequency = 50;
                break;
            case 51:
                threshold.pageDepth = 100;
                threshold.minFrequency = 45;
                break;
            case 52:
                threshold.pageDepth = 100;
                threshold.minFrequency = 40;
                break;
            case 53:
                threshold.pageDepth = 100;
                threshold.minFrequency = 35;
                break;
            case 54:
                threshold.pageDepth = 90;
                threshold.minFrequency = 25;
                break;
            case 55:
                threshold.pageDepth = 85;
                threshold.minFrequency = 20;
                break;
            case 56:
                threshold.pageDepth = 80;
                threshold.minFrequency = 10;
                break;
            case 57:
                threshold.pageDepth = 75;
                threshold.minFrequency = 10;
                break;
            case 58:
                threshold.pageDepth = 70;
                threshold.minFrequency = 5;
                break;
            case 59:
                threshold.pageDepth = 65;
                threshold.minFrequency = 4;
                break;
            case 60:
                threshold.pageDepth = 64;
                threshold.minFrequency = 3;
                break;
            case 61:
                threshold.pageDepth = 48;
                threshold.minFrequency = 2;
                break;
            case 62:
                threshold.pageDepth = 32;
                threshold.minFrequency = 1;
                break;
            case 63:
                threshold.pageDepth = 24;
                threshold.minFrequency = 0;
                break;
            case 64:
                threshold.pageDepth = 16;
                threshold.minFrequency = 0;
                break;
            // Any level outside 0..64, whether negative or past 64, gets pageDepth 1 and
            // minFrequency 0. goNext has no upper limit, so one goNext from level 64 gives level
            // 65, which lands here.
            default:
                threshold.pageDepth = 1;
                threshold.minFrequency = 0;
                break;
        }
        return threshold;
    }

    /**
     * Uses searchEntries rather than PageFlipper's searchWithGrowingLimit. The result needs at
     * least four entries. answerIndex picks the answer and is also its slot among the four
     * choices, so it must fall in 0..3. No text is blanked, because the prompt is the word itself
     * rather than a translation containing it.
     */
    public static Question pickRandomEntry(Context context) {
        // The level is read at call time, so a goNext or goPrevious just before changes the tier
        // that is searched. On a list shorter than four, the get(3) below throws
        // IndexOutOfBoundsException.
        List<WordEntry> entries = DictionaryFacade.searchEntries(tierFor(currentIndex()));

        WordEntry correct;
        Question entry = new Question();
        // Example: with correctPosition 2, word and pinyin come from entries.get(2), answerIndex
        // is 2, and optionC holds that same entry's meaning.
        int correctPosition = App.randomInt(0, 4);
        correct = entries.get(correctPosition);
        entry.word = correct.headword;
        entry.pinyin = correct.pinyin;
        entry.answerIndex = correctPosition;
        // Options follow list order, and the three other entries serve as the wrong choices; if
        // two entries share a meaning, two options show the same text.
        entry.optionA = entries.get(0).meaning;
        entry.optionB = entries.get(1).meaning;
        entry.optionC = entries.get(2).meaning;
        entry.optionD = entries.get(3).meaning;
        return entry;
    }

    /**
     * Zeroes both counters so a half-finished gesture does not carry over. startLevel is stored as
     * given, without the floor of 1 that goPrevious applies, and the getMlv value is left
     * unchanged.
     */
    public static void resetPosition(int startLevel) {
        advanceTaps = 0;
        retreatTaps = 0;
        PrefsStore.setLv(startLevel);
    }

    /**
     * Example: left, left, right, right, right first gives advanceTaps 2; the first right tap sets
     * it back to 0 with retreatTaps 1. On the third right tap goPrevious runs, retreatTaps returns
     * to 0 and the call returns true.
     */
    public static boolean onTap(boolean isLeftSide) {
        if (isLeftSide) {
            retreatTaps = 0;
            advanceTaps++;
            if (advanceTaps == 5) {
                // Without this reset the count would pass 5 and the == test would never fire
                // again.
                advanceTaps = 0;
                goNext();
                return true;
            }
        } else {
            advanceTaps = 0;
            retreatTaps++;
            if (retreatTaps == 3) {
                retreatTaps = 0;
                goPrevious();
                return true;
            }
        }
        return false;
    }

    /**
     * Example: level 5 with getMlv 8 gives level 4 and getMlv 7. Level 1 with getMlv 1 keeps level
     * 1, because 0 is raised to 1, and leaves getMlv at 1, because 0 fails the >= 1 test.
     */
    public static void goPrevious() {
        int target = PrefsStore.getLv() - 1;
        if (target < 1) target = 1;
        int historical = PrefsStore.getMlv() - 1;
        // The >= target test keeps the getMlv value from dropping below the level being set, and
        // the >= 1 test keeps it positive.
        if (historical >= 1 && historical >= target) {
            PrefsStore.setMlv(historical);
        }
        PrefsStore.setLv(target);
    }

    /**
     * Raises the level by one and lifts the getMlv value when the new level passes it. Example:
     * level 7 with getMlv 7 gives 8 and 8; level 3 with getMlv 10 gives level 4 and keeps 10.
     */
    public static void goNext() {
        int target = PrefsStore.getLv() + 1;
        PrefsStore.setLv(target);
        if (target > PrefsStore.getMlv()) {
            PrefsStore.setMlv(target);
        }
    }

    /**
     * Read fresh on each call, so pickRandomEntry sees a level change on its next question.
     */
    public static int currentIndex() {
        return PrefsStore.getLv();
    }
}
