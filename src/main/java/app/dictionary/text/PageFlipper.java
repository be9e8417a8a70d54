/*
 * Builds a fill-in-the-blank quiz question from the dictionary and moves the question level with
 * tap gestures. currentIndex reads the level through PrefsStore.getLv3, and tierFor turns it into
 * a LevelThreshold. pickRandomEntry hands that threshold to
 * DictionaryFacade.searchWithGrowingLimit, then shows the answer's translation with the answer
 * word blanked and offers four headwords with their pinyin. onTap counts consecutive taps on each
 * side and calls goNext or goPrevious, which change the level and adjust the value behind
 * PrefsStore.getMlv/setMlv. That getMlv value is the same one AltPageFlipper writes, while this
 * class keeps its own level and its own public static tap counters.
 */
package app.dictionary.text;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import app.model.LevelThreshold;
import app.model.Question;
import app.model.WordEntry;

import java.util.List;

public class PageFlipper {

    // Tap counts that trigger level navigation
    private static final int TAPS_TO_ADVANCE = 5;
    /**
     * onTap tests each count for equality right after incrementing it, so these values must be at
     * least 1 for a move ever to happen.
     */
    private static final int TAPS_TO_RETREAT = 3;

    /**
     * Left-side taps in a row since the last right tap or level change; public and static, so all
     * callers share one count, kept apart from AltPageFlipper's.
     */
    public static int advanceTaps = 0;
    /**
     * Right-side taps in a row, zeroed by any left tap.
     */
    public static int retreatTaps = 0;

    /**
     * Fills a fresh LevelThreshold from a fixed table for levels 0 to 99. Going up a level never
     * raises either field: pageDepth runs from 2500000 at level 0 to 48 at level 99, and
     * minFrequency runs from 200000 to 0. There are plateaus, such as minFrequency 3000 across
     * levels 33 to 39. Levels 68 to 79 use the same pairs as AltPageFlipper's levels 32 to 43, but
     * the two tables are separate, and editing one leaves the other as it is.
     */
    public static LevelThreshold tierFor(int level) {
        LevelThreshold threshold = new LevelThreshold();
        switch (level) {
            case 0:
                threshold.pageDepth = 2500000;
                threshold.minFrequency = 200000;
                break;
            case 1:
                threshold.pageDepth = 2000000;
                threshold.minFrequency = 150000;
                break;
            case 2:
                threshold.pageDepth = 1000000;
                threshold.minFrequency = 100000;
                break;
            case 3:
                threshold.pageDepth = 500000;
                threshold.minFrequency = 100000;
                break;
            case 4:
                threshold.pageDepth = 400000;
                threshold.minFrequency = 100000;
                break;
            case 5:
                threshold.pageDepth = 300000;
                threshold.minFrequency = 100000;
                break;
            case 6:
                threshold.pageDepth = 200000;
                threshold.minFrequency = 75000;
                break;
            case 7:
                threshold.pageDepth = 150000;
                threshold.minFrequency = 50000;
                break;
            case 8:
                threshold.pageDepth = 100000;
                threshold.minFrequency = 50000;
                break;
            case 9:
                threshold.pageDepth = 80000;
                threshold.minFrequency = 40000;
                break;
            case 10:
                threshold.pageDepth = 70000;
                threshold.minFrequency = 35000;
                break;
            case 11:
                threshold.pageDepth = 50000;
                threshold.minFrequency = 30000;
                break;
            case 12:
                threshold.pageDepth = 40000;
                threshold.minFrequency = 20000;
                break;
            case 13:
                threshold.pageDepth = 35000;
                threshold.minFrequency = 15000;
                break;
            case 14:
                threshold.pageDepth = 32000;
                threshold.minFrequency = 12000;
                break;
            case 15:
                threshold.pageDepth = 30000;
                threshold.minFrequency = 11000;
                break;
            case 16:
                threshold.pageDepth = 28000;
                threshold.minFrequency = 10000;
                break;
            case 17:
                threshold.pageDepth = 27000;
                threshold.minFrequency = 9000;
                break;
            case 18:
                threshold.pageDepth = 25000;
                threshold.minFrequency = 8500;
                break;
            case 19:
                threshold.pageDepth = 24000;
                threshold.minFrequency = 8000;
                break;
            case 20:
                threshold.pageDepth = 23000;
                threshold.minFrequency = 7500;
                break;
            case 21:
                threshold.pageDepth = 22000;
                threshold.minFrequency = 7250;
                break;
            case 22:
                threshold.pageDepth = 21000;
                threshold.minFrequency = 7000;
                break;
            case 23:
                threshold.pageDepth = 20000;
                threshold.minFrequency = 6500;
                break;
            case 24:
                threshold.pageDepth = 19000;
                threshold.minFrequency = 6250;
                break;
            case 25:
                threshold.pageDepth = 18000;
                threshold.minFrequency = 6000;
                break;
            case 26:
                threshold.pageDepth = 17000;
                threshold.minFrequency = 5500;
                break;
            case 27:
                threshold.pageDepth = 16000;
                threshold.minFrequency = 5250;
                break;
            case 28:
                threshold.pageDepth = 15000;
                threshold.minFrequency = 5000;
                break;
            case 29:
                threshold.pageDepth = 14000;
                threshold.minFrequency = 4500;
                break;
            case 30:
                threshold.pageDepth = 13000;
                threshold.minFrequency = 4000;
                break;
            case 31:
                threshold.pageDepth = 12000;
                threshold.minFrequency = 3500;
                break;
            case 32:
                threshold.pageDepth = 11000;
                threshold.minFrequency = 3250;
                break;
            case 33:
                threshold.pageDepth = 10000;
                threshold.minFrequency = 3000;
                break;
            case 34:
                threshold.pageDepth = 9000;
                threshold.minFrequency = 3000;
                break;
            case 35:
                threshold.pageDepth = 8000;
                threshold.minFrequency = 3000;
                break;
            case 36:
                threshold.pageDepth = 7000;
                threshold.minFrequency = 3000;
                break;
            case 37:
                threshold.pageDepth = 6500;
                threshold.minFrequency = 3000;
                break;
            case 38:
                threshold.pageDepth = 6000;
                threshold.minFrequency = 3000;
                break;
            case 39:
                threshold.pageDepth = 5000;
                threshold.minFrequency = 3000;
                break;
            case 40:
                threshold.pageDepth = 5000;
                threshold.minFrequency = 2500;
                break;
            case 41:
                threshold.pageDepth = 4800;
                threshold.minFrequency = 2400;
                break;
            case 42:
                threshold.pageDepth = 4700;
                threshold.minFrequency = 2300;
                break;
            case 43:
                threshold.pageDepth = 4600;
                threshold.minFrequency = 2200;
                break;
            case 44:
                threshold.pageDepth = 4500;
                threshold.minFrequency = 2000;
                break;
            case 45:
                threshold.pageDepth = 4400;
                threshold.minFrequency = 2000;
                break;
            case 46:
                threshold.pageDepth = 4300;
                threshold.minFrequency = 2000;
                break;
            case 47:
                threshold.pageDepth = 4200;
                threshold.minFrequency = 1900;
                break;
            case 48:
                threshold.pageDepth = 4000;
                threshold.minFrequency = 1800;
                break;
            case 49:
                threshold.pageDepth = 4000;
                threshold.minFrequency = 1700;
                break;
            case 50:
                threshold.pageDepth = 4000;
                threshold.minFrequency = 1600;
                break;
            case 51:
                threshold.pageDepth = 3900;
                threshold.minFrequency = 1600;
                break;
            case 52:
                threshold.pageDepth = 3800;
                threshold.minFrequency = 1600;
                break;
            case 53:
                threshold.pageDepth = 3700;
                threshold.minFrequency = 1500;
                break;
            case 54:
                threshold.pageDepth = 3600;
                threshold.minFrequency = 1500;
                break;
            case 55:
                threshold.pageDepth = 3500;
                threshold.minFrequency = 1500;
                break;
            case 56:
                threshold.pageDepth = 3400;
                threshold.minFrequency = 1400;
                break;
            case 57:
                threshold.pageDepth = 3300;
                threshold.minFrequency = 1300;
                break;
            case 58:
                threshold.pageDepth = 3000;
                threshold.minFrequency = 1300;
                break;
            case 59:
                threshold.pageDepth = 2400;
                threshold.minFrequency = 1200;
                break;
            case 60:
                threshold.pageDepth = 2200;
                threshold.minFrequency = 1100;
                break;
            case 61:
                threshold.pageDepth = 2000;
                threshold.minFrequency = 1000;
                break;
            case 62:
                threshold.pageDepth = 1800;
                threshold.minFrequency = 1000;
                break;
            case 63:
                threshold.pageDepth = 1700;
                threshold.minFrequency = 1000;
                break;
            case 64:
                threshold.pageDepth = 1600;
                threshold.minFrequency = 1000;
                break;
            case 65:
                threshold.pageDepth = 1500;
                threshold.minFrequency = 1000;
                break;
            case 66:
                threshold.pageDepth = 1500;
                threshold.minFrequency = 900;
                break;
            case 67:
                threshold.pageDepth = 1250;
                threshold.minFrequency = 850;
                break;
            case 68:
                threshold.pageDepth = 1200;
                threshold.minFrequency = 800;
                break;
            case 69:
                threshold.pageDepth = 1100;
                threshold.minFrequency = 700;
                break;
            case 70:
                threshold.pageDepth = 1000;
                threshold.minFrequency = 500;
                break;
            case 71:
                threshold.pageDepth = 900;
                threshold.minFrequency = 500;
                break;
            case 72:
                threshold.pageDepth = 800;
                threshold.minFrequency = 400;
                break;
            case 73:
                threshold.pageDepth = 750;
                threshold.minFrequency = 350;
                break;
            case 74:
                threshold.pageDepth = 700;
                threshold.minFrequency = 300;
                break;
            case 75:
                threshold.pageDepth = 600;
                threshold.minFrequency = 300;
                break;
            case 76:
                threshold.pageDepth = 500;
                threshold.minFrequency = 250;
                break;
            case 77:
                threshold.pageDepth = 500;
                threshold.minFrequency = 200;
                break;
            case 78:
                threshold.pageDepth = 450;
                threshold.minFrequency = 200;
                break;
            case 79:
                threshold.pageDepth = 400;
                threshold.minFrequency = 200;
                break;
            case 80:
                threshold.pageDepth = 380;
                threshold.minFrequency = 175;
                break;
            case 81:
                threshold.pageDepth = 360;
                threshold.minFrequency = 150;
                break;
            case 82:
                threshold.pageDepth = 350;
                threshold.minFrequency = 125;
                break;
            case 83:
                threshold.pageDepth = 350;
                threshold.minFrequency = 100;
                break;
            case 84:
                threshold.pageDepth = 350;
                threshold.minFrequency = 75;
                break;
            case 85:
                threshold.pageDepth = 320;
                threshold.minFrequency = 50;
                break;
            case 86:
                threshold.pageDepth = 300;
                threshold.minFrequency = 50;
                break;
            case 87:
                threshold.pageDepth = 290;
                threshold.minFrequency = 45;
                break;
            case 88:
                threshold.pageDepth = 280;
                threshold.minFrequency = 40;
                break;
            case 89:
                threshold.pageDepth = 270;
                threshold.minFrequency = 35;
                break;
            case 90:
                threshold.pageDepth = 260;
                threshold.minFrequency = 25;
                break;
            case 91:
                threshold.pageDepth = 250;
                threshold.minFrequency = 20;
                break;
            case 92:
                threshold.pageDepth = 200;
                threshold.minFrequency = 10;
                break;
            case 93:
                threshold.pageDepth = 160;
                threshold.minFrequency = 10;
                break;
            case 94:
                threshold.pageDepth = 150;
                threshold.minFrequency = 5;
                break;
            case 95:
                threshold.pageDepth = 128;
                threshold.minFrequency = 4;
                break;
            case 96:
                threshold.pageDepth = 100;
                threshold.minFrequency = 3;
                break;
            case 97:
                threshold.pageDepth = 80;
                threshold.minFrequency = 2;
                break;
            case 98:
                threshold.pageDepth = 64;
                threshold.minFrequency = 1;
                break;
            case 99:
                threshold.pageDepth = 48;
                threshold.minFrequency = 0;
                break;
            // Every level outside 0..99, including negatives and anything goNext reaches past 99,
            // gets pageDepth 32 and minFrequency 0. That 32 is below the 48 of level 99, and
            // AltPageFlipper's default is 1 instead.
            default:
                threshold.pageDepth = 32;
                threshold.minFrequency = 0;
                break;
        }
        return threshold;
    }

    /**
     * Builds one question per call from the tier of the current level. A searchWithGrowingLimit
     * result with fewer than four entries makes get(3) throw IndexOutOfBoundsException. The three
     * entries that are not the answer become the wrong choices, in list order.
     */
    public static Question pickRandomEntry() {
        List<WordEntry> entries = DictionaryFacade.searchWithGrowingLimit(tierFor(currentIndex()));

        Question entry = new Question();
        // The same index chooses the answer and names its slot among choice1Text to choice4Text, so
        // it has to fall in 0..3.
        int correctPosition = App.randomInt(0, 4);
        // Example: a correctPosition of 1 gives answerIndex 1 and takes the prompt and hint from
        // entries.get(1); that same entry's headword and pinyin land in choice2Text and note2.
        WordEntry correct = entries.get(correctPosition);

        // This first value is the raw translation; it is replaced below by a copy with the answer
        // word blanked, and hint is copied unchanged.
        entry.prompt = correct.translation;
        entry.hint = correct.hint;
        entry.answerIndex = correctPosition;

        // Slot n holds entries.get(n - 1), so choiceNText and noteN always describe the same
        // entry, and the slot at answerIndex holds the answer.
        entry.choice1Text = entries.get(0).headword;
        entry.choice2Text = entries.get(1).headword;
        entry.choice3Text = entries.get(2).headword;
        entry.choice4Text = entries.get(3).headword;

        // The pinyin notes line up with the choices by index, one per candidate, not only for the
        // answer.
        entry.note1 = entries.get(0).pinyin;
        entry.note2 = entries.get(1).pinyin;
        entry.note3 = entries.get(2).pinyin;
        entry.note4 = entries.get(3).pinyin;

        // Blank out the answer word in the prompt
        String word = entries.get(correctPosition).headword;
        // String.replace swaps every literal occurrence of the headword for a single full-width
        // low line, whatever the headword's length, and leaves the prompt unchanged when there is
        // no match. A null translation or headword makes this call throw NullPointerException.
        // Example: prompt "ab cd ab" with headword "ab" becomes "＿ cd ＿".
        entry.prompt = entry.prompt.replace(word, "＿");

        return entry;
    }

    /**
     * Clears both tap counters so a partial gesture does not count toward the new position, then
     * stores startLevel through setLv3 without clamping. The getMlv value is not touched, so it
     * may sit above or below the new level.
     */
    public static void resetPosition(int startLevel) {
        advanceTaps = 0;
        retreatTaps = 0;
        PrefsStore.setLv3(startLevel);
    }

    /**
     * Returns true if an advance or retreat was triggered by this tap.
     */
    public static boolean onTap(boolean isLeftSide) {
        // Only unbroken runs on one side trigger a move, because each tap zeroes the other side's
        // count. Example: four left taps then one right tap leave advanceTaps 0 and retreatTaps 1,
        // so five more left taps are needed to advance.
        if (isLeftSide) {
            retreatTaps = 0;
            advanceTaps++;
            if (advanceTaps == TAPS_TO_ADVANCE) {
                // The counter is zeroed before goNext; left at 5, the next tap would make it 6,
                // and the == test would not fire again.
                advanceTaps = 0;
                goNext();
                return true;
            }
        } else {
            advanceTaps = 0;
            retreatTaps++;
            if (retreatTaps == TAPS_TO_RETREAT) {
                retreatTaps = 0;
                goPrevious();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves down one level, floored at 1, and lowers the getMlv value by one while that stays at
     * least 1 and at least the new level. Example: getLv3 3 and getMlv 3 give level 2 and getMlv
     * 2. getLv3 6 and getMlv 4 give level 5, while getMlv stays 4 because 3 is below 5.
     */
    public static void goPrevious() {
        int target = PrefsStore.getLv3() - 1;
        if (target < 1) target = 1;
        int historical = PrefsStore.getMlv() - 1;
        if (historical >= 1 && historical >= target) {
            PrefsStore.setMlv(historical);
        }
        PrefsStore.setLv3(target);
    }

    /**
     * Moves up one level with no ceiling; past 99, tierFor falls back to its default row. The
     * getMlv value is raised when the new level exceeds it, so after this call it is at least the
     * level. Example: getLv3 99 with getMlv 99 gives 100 for both.
     */
    public static void goNext() {
        int target = PrefsStore.getLv3() + 1;
        PrefsStore.setLv3(target);
        if (target > PrefsStore.getMlv()) {
            PrefsStore.setMlv(target);
        }
    }

    /**
     * Read fresh on each call, so a level change takes effect on the next pickRandomEntry.
     */
    public static int currentIndex() {
        return PrefsStore.getLv3();
    }
}
