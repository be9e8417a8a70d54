package app.dictionary.text;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import java.util.List;

import model.LevelThreshold;
import model.Question;
import model.WordEntry;

public class LevelManager {
	/**
	 * Static, so one pair of streaks is shared by every caller.
	 */
	public static int correctStreak;
	public static int wrongStreak;

	/**
	 * Bounds fall and narrow as pass rises. Any pass outside 0 to 64, negatives included, gets
	 * lower 0 and upper 1.
	 */
	public static LevelThreshold thresholdsFor(final int pass) {
		final LevelThreshold bag2 = new LevelThreshold();
		switch (pass) {
		case 0:
			bag2.lower = 500000;
			bag2.upper = 5000000;
			break;
		case 1:
			bag2.lower = 300000;
			bag2.upper = 1500000;
			break;
		case 2:
			bag2.lower = 200000;
			bag2.upper = 800000;
			break;
		case 3:
			bag2.lower = 100000;
			bag2.upper = 400000;
			break;
		case 4:
			bag2.lower = 80000;
			bag2.upper = 300000;
			break;
		case 5:
			bag2.lower = 70000;
			bag2.upper = 200000;
			break;
		case 6:
			bag2.lower = 60000;
			bag2.upper = 150000;
			break;
		case 7:
			bag2.lower = 50000;
			bag2.upper = 120000;
			break;
		case 8:
			bag2.lower = 40000;
			bag2.upper = 80000;
			break;
		case 9:
			bag2.lower = 30000;
			bag2.upper = 60000;
			break;
		case 10:
			bag2.lower = 25000;
			bag2.upper = 50000;
			break;
		case 11:
			bag2.lower = 20000;
			bag2.upper = 40000;
			break;
		case 12:
			bag2.lower = 18000;
			bag2.upper = 36000;
			break;
		case 13:
			bag2.lower = 15000;
			bag2.upper = 30000;
			break;
		case 14:
			bag2.lower = 12000;
			bag2.upper = 25000;
			break;
		case 15:
			bag2.lower = 10000;
			bag2.upper = 20000;
			break;
		case 16:
			bag2.lower = 8000;
			bag2.upper = 16000;
			break;
		case 17:
			bag2.lower = 7000;
			bag2.upper = 14000;
			break;
		case 18:
			bag2.lower = 6000;
			bag2.upper = 12000;
			break;
		case 19:
			bag2.lower = 5000;
			bag2.upper = 10000;
			break;
		case 20:
			bag2.lower = 4000;
			bag2.upper = 8000;
			break;
		case 21:
			bag2.lower = 3500;
			bag2.upper = 7000;
			break;
		case 22:
			bag2.lower = 3000;
			bag2.upper = 6000;
			break;
		case 23:
			bag2.lower = 2500;
			bag2.upper = 5000;
			break;
		case 24:
			bag2.lower = 2000;
			bag2.upper = 4500;
			break;
		case 25:
			bag2.lower = 1800;
			bag2.upper = 3500;
			break;
		case 26:
			bag2.lower = 1500;
			bag2.upper = 3000;
			break;
		case 27:
			bag2.lower = 1300;
			bag2.upper = 2500;
			break;
		case 28:
			bag2.lower = 1200;
			bag2.upper = 2200;
			break;
		case 29:
			bag2.lower = 1100;
			bag2.upper = 2000;
			break;
		case 30:
			bag2.lower = 1000;
			bag2.upper = 1500;
			break;
		case 31:
			bag2.lower = 1000;
			bag2.upper = 1250;
			break;
		case 32:
			bag2.lower = 800;
			bag2.upper = 1200;
			break;
		case 33:
			bag2.lower = 700;
			bag2.upper = 1100;
			break;
		case 34:
			bag2.lower = 500;
			bag2.upper = 1000;
			break;
		case 35:
			bag2.lower = 500;
			bag2.upper = 900;
			break;
		case 36:
			bag2.lower = 400;
			bag2.upper = 800;
			break;
		case 37:
			bag2.lower = 350;
			bag2.upper = 750;
			break;
		case 38:
			bag2.lower = 300;
			bag2.upper = 700;
			break;
		case 39:
			bag2.lower = 300;
			bag2.upper = 600;
			break;
		case 40:
			bag2.lower = 250;
			bag2.upper = 500;
			break;
		case 41:
			bag2.lower = 200;
			bag2.upper = 500;
			break;
		case 42:
			bag2.lower = 200;
			bag2.upper = 450;
			break;
		case 43:
			bag2.lower = 200;
			bag2.upper = 400;
			break;
		case 44:
			bag2.lower = 175;
			bag2.upper = 350;
			break;
		case 45:
			bag2.lower = 150;
			bag2.upper = 300;
			break;
		case 46:
			bag2.lower = 125;
			bag2.upper = 250;
			break;
		case 47:
			bag2.lower = 100;
			bag2.upper = 200;
			break;
		case 48:
			bag2.lower = 75;
			bag2.upper = 150;
			break;
		case 49:
			bag2.lower = 50;
			bag2.upper = 125;
			break;
		case 50:
			bag2.lower = 50;
			bag2.upper = 120;
			break;
		case 51:
			bag2.lower = 45;
			bag2.upper = 100;
			break;
		case 52:
			bag2.lower = 40;
			bag2.upper = 100;
			break;
		case 53:
			bag2.lower = 35;
			bag2.upper = 100;
			break;
		case 54:
			bag2.lower = 25;
			bag2.upper = 90;
			break;
		case 55:
			bag2.lower = 20;
			bag2.upper = 85;
			break;
		case 56:
			bag2.lower = 10;
			bag2.upper = 80;
			break;
		case 57:
			bag2.lower = 10;
			bag2.upper = 75;
			break;
		case 58:
			bag2.lower = 5;
			bag2.upper = 70;
			break;
		case 59:
			bag2.lower = 4;
			bag2.upper = 65;
			break;
		case 60:
			bag2.lower = 3;
			bag2.upper = 64;
			break;
		case 61:
			bag2.lower = 2;
			bag2.upper = 48;
			break;
		case 62:
			bag2.lower = 1;
			bag2.upper = 32;
			break;
		case 63:
			bag2.lower = 0;
			bag2.upper = 24;
			break;
		case 64:
			bag2.lower = 0;
			bag2.upper = 16;
			break;
		default:
			bag2.upper = 1;
			bag2.lower = 0;
			break;
		}
		return bag2;
	}

	public static Question pickQuestion() {
		// entries must hold at least four items, because indexes 0 to 3 are read unconditionally
		// below.
		final List<WordEntry> entries = DictionaryFacade.searchEntries(thresholdsFor(getLevel()));
		final Question question = new Question();
		// Moves on to the next entry if the picked one contains a bracket.
		int index = App.randomInt(0, 4);
		WordEntry entry = entries.get(index);
		// Only one step is taken. Index 3 wraps to 0, and the next entry is used even if it also
		// contains a bracket.
		if (entry.text.contains("[")) {
			index = index + 1 > 3 ? 0 : index + 1;
			entry = entries.get(index);
		}
		question.word = entry.text;
		question.meaning = entry.meaning;
		// Records the chosen position so it lines up with frequency0 to frequency3 and meaning0 to
		// meaning3.
		question.index = index;

		question.frequency0 = entries.get(0).frequency;
		question.frequency1 = entries.get(1).frequency;
		question.frequency2 = entries.get(2).frequency;
		question.frequency3 = entries.get(3).frequency;
		question.meaning0 = entries.get(0).meaning;
		question.meaning1 = entries.get(1).meaning;
		question.meaning2 = entries.get(2).meaning;
		question.meaning3 = entries.get(3).meaning;
		return question;
	}

	/* Resets both streaks and stores the given level.
	 */
	public static void setLevel(final int level) {
		LevelManager.correctStreak = 0;
		LevelManager.wrongStreak = 0;
		PrefsStore.setLv2(level);
	}

	/* Records an answer. Five right answers in a row raise the level, three
	 * wrong ones lower it; returns true if the level changed.
	 */
	public static boolean recordAnswer(final boolean wasRight) {
		boolean didChange = false;
		if (wasRight) {
			// A right answer clears the wrong streak and vice versa. Reaching a threshold resets
			// that counter, so the next change needs a fresh run.
			correctStreak++;
			wrongStreak = 0;
			if (correctStreak == 5) {
				correctStreak = 0;
				levelUp();
				didChange = true;
			}
		} else {
			correctStreak = 0;
			wrongStreak++;
			if (wrongStreak == 3) {
				wrongStreak = 0;
				levelDown();
				didChange = true;
			}
		}
		return didChange;
	}

	public static void levelDown() {
		int newlv = PrefsStore.getLv2() - 1;
		// Lv2 never drops below 1.
		newlv = newlv < 1 ? 1 : newlv;
		final int prevs = PrefsStore.getMlv() - 1;
		// Mlv steps down only if it stays at least 1 and not below the new level. For example, Lv2
		// 5 with Mlv 7 becomes Lv2 4 with Mlv 6, while Lv2 1 with Mlv 1 leaves both at 1.
		if (prevs >= 1 && prevs >= newlv) {
			PrefsStore.setMlv(prevs);
		}
		PrefsStore.setLv2(newlv);
	}

	public static void levelUp() {
		// There is no upper cap. Levels past 64 all get the default band from thresholdsFor.
		final int newlv = PrefsStore.getLv2() + 1;
		PrefsStore.setLv2(newlv);

		// Afterwards Mlv is at least the new Lv2.
		if (newlv > PrefsStore.getMlv()) {
			PrefsStore.setMlv(newlv);
		}
	}

	public static int getLevel() {
		// This value is the pass given to thresholdsFor when picking questions.
		return PrefsStore.getLv2();
	}
}
