/*
 * Picks four-choice quiz questions at a difficulty level that rises and falls with the learner's
 * answers. The level is read from PrefsStore.getLv2, turned into bounds by thresholdsFor and
 * passed to DictionaryFacade.searchEntries, whose first four results become the choices.
 * recordAnswer counts runs of right and wrong answers and calls levelUp or levelDown when a run
 * completes; both write Lv2 and keep Mlv in step. Everything is static, so all callers share one
 * level and one pair of streaks.
 */
package app.dictionary.text;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import java.util.List;

import app.model.LevelThreshold;
import app.model.Question;
import app.model.WordEntry;

public class LevelManager {
	/**
	 * Runs of consecutive right and wrong answers, shared by every caller; recordAnswer zeroes one
	 * whenever the other grows, and setLevel zeroes both.
	 */
	public static int correctStreak;
	public static int wrongStreak;

	/**
	 * Bounds fall and narrow as pass rises. Any pass outside 0 to 64, negatives included, gets
	 * minFrequency 0 and pageDepth 1.
	 */
	public static LevelThreshold thresholdsFor(final int pass) {
		// Example: pass 3 gives minFrequency 100000 and pageDepth 400000. Neither value rises from
		// one pass to the next, though each sometimes holds (minFrequency 1000 at passes 30 and
		// 31, pageDepth 500 at 40 and 41).
		final LevelThreshold bag2 = new LevelThreshold();
		switch (pass) {
		// levelDown never stores a level below 1, so pass 0 is reached only when 0 is stored some
		// other way, such as setLevel(0).
		case 0:
			bag2.minFrequency = 500000;
			bag2.pageDepth = 5000000;
			break;
		case 1:
			bag2.minFrequency = 300000;
			bag2.pageDepth = 1500000;
			break;
		case 2:
			bag2.minFrequency = 200000;
			bag2.pageDepth = 800000;
			break;
		case 3:
			bag2.minFrequency = 100000;
			bag2.pageDepth = 400000;
			break;
		case 4:
			bag2.minFrequency = 80000;
			bag2.pageDepth = 300000;
			break;
		case 5:
			bag2.minFrequency = 70000;
			bag2.pageDepth = 200000;
			break;
		case 6:
			bag2.minFrequency = 60000;
			bag2.pageDepth = 150000;
			break;
		case 7:
			bag2.minFrequency = 50000;
			bag2.pageDepth = 120000;
			break;
		case 8:
			bag2.minFrequency = 40000;
			bag2.pageDepth = 80000;
			break;
		case 9:
			bag2.minFrequency = 30000;
			bag2.pageDepth = 60000;
			break;
		case 10:
			bag2.minFrequency = 25000;
			bag2.pageDepth = 50000;
			break;
		case 11:
			bag2.minFrequency = 20000;
			bag2.pageDepth = 40000;
			break;
		case 12:
			bag2.minFrequency = 18000;
			bag2.pageDepth = 36000;
			break;
		case 13:
			bag2.minFrequency = 15000;
			bag2.pageDepth = 30000;
			break;
		case 14:
			bag2.minFrequency = 12000;
			bag2.pageDepth = 25000;
			break;
		case 15:
			bag2.minFrequency = 10000;
			bag2.pageDepth = 20000;
			break;
		case 16:
			bag2.minFrequency = 8000;
			bag2.pageDepth = 16000;
			break;
		case 17:
			bag2.minFrequency = 7000;
			bag2.pageDepth = 14000;
			break;
		case 18:
			bag2.minFrequency = 6000;
			bag2.pageDepth = 12000;
			break;
		case 19:
			bag2.minFrequency = 5000;
			bag2.pageDepth = 10000;
			break;
		case 20:
			bag2.minFrequency = 4000;
			bag2.pageDepth = 8000;
			break;
		case 21:
			bag2.minFrequency = 3500;
			bag2.pageDepth = 7000;
			break;
		case 22:
			bag2.minFrequency = 3000;
			bag2.pageDepth = 6000;
			break;
		case 23:
			bag2.minFrequency = 2500;
			bag2.pageDepth = 5000;
			break;
		case 24:
			bag2.minFrequency = 2000;
			bag2.pageDepth = 4500;
			break;
		case 25:
			bag2.minFrequency = 1800;
			bag2.pageDepth = 3500;
			break;
		case 26:
			bag2.minFrequency = 1500;
			bag2.pageDepth = 3000;
			break;
		case 27:
			bag2.minFrequency = 1300;
			bag2.pageDepth = 2500;
			break;
		case 28:
			bag2.minFrequency = 1200;
			bag2.pageDepth = 2200;
			break;
		case 29:
			bag2.minFrequency = 1100;
			bag2.pageDepth = 2000;
			break;
		case 30:
			bag2.minFrequency = 1000;
			bag2.pageDepth = 1500;
			break;
		case 31:
			bag2.minFrequency = 1000;
			bag2.pageDepth = 1250;
			break;
		case 32:
			bag2.minFrequency = 800;
			bag2.pageDepth = 1200;
			break;
		case 33:
			bag2.minFrequency = 700;
			bag2.pageDepth = 1100;
			break;
		case 34:
			bag2.minFrequency = 500;
			bag2.pageDepth = 1000;
			break;
		case 35:
			bag2.minFrequency = 500;
			bag2.pageDepth = 900;
			break;
		case 36:
			bag2.minFrequency = 400;
			bag2.pageDepth = 800;
			break;
		case 37:
			bag2.minFrequency = 350;
			bag2.pageDepth = 750;
			break;
		case 38:
			bag2.minFrequency = 300;
			bag2.pageDepth = 700;
			break;
		case 39:
			bag2.minFrequency = 300;
			bag2.pageDepth = 600;
			break;
		case 40:
			bag2.minFrequency = 250;
			bag2.pageDepth = 500;
			break;
		case 41:
			bag2.minFrequency = 200;
			bag2.pageDepth = 500;
			break;
		case 42:
			bag2.minFrequency = 200;
			bag2.pageDepth = 450;
			break;
		case 43:
			bag2.minFrequency = 200;
			bag2.pageDepth = 400;
			break;
		case 44:
			bag2.minFrequency = 175;
			bag2.pageDepth = 350;
			break;
		case 45:
			bag2.minFrequency = 150;
			bag2.pageDepth = 300;
			break;
		case 46:
			bag2.minFrequency = 125;
			bag2.pageDepth = 250;
			break;
		case 47:
			bag2.minFrequency = 100;
			bag2.pageDepth = 200;
			break;
		case 48:
			bag2.minFrequency = 75;
			bag2.pageDepth = 150;
			break;
		case 49:
			bag2.minFrequency = 50;
			bag2.pageDepth = 125;
			break;
		case 50:
			bag2.minFrequency = 50;
			bag2.pageDepth = 120;
			break;
		case 51:
			bag2.minFrequency = 45;
			bag2.pageDepth = 100;
			break;
		case 52:
			bag2.minFrequency = 40;
			bag2.pageDepth = 100;
			break;
		case 53:
			bag2.minFrequency = 35;
			bag2.pageDepth = 100;
			break;
		case 54:
			bag2.minFrequency = 25;
			bag2.pageDepth = 90;
			break;
		case 55:
			bag2.minFrequency = 20;
			bag2.pageDepth = 85;
			break;
		case 56:
			bag2.minFrequency = 10;
			bag2.pageDepth = 80;
			break;
		case 57:
			bag2.minFrequency = 10;
			bag2.pageDepth = 75;
			break;
		case 58:
			bag2.minFrequency = 5;
			bag2.pageDepth = 70;
			break;
		case 59:
			bag2.minFrequency = 4;
			bag2.pageDepth = 65;
			break;
		case 60:
			bag2.minFrequency = 3;
			bag2.pageDepth = 64;
			break;
		case 61:
			bag2.minFrequency = 2;
			bag2.pageDepth = 48;
			break;
		case 62:
			bag2.minFrequency = 1;
			bag2.pageDepth = 32;
			break;
		case 63:
			bag2.minFrequency = 0;
			bag2.pageDepth = 24;
			break;
		case 64:
			bag2.minFrequency = 0;
			bag2.pageDepth = 16;
			break;
		default:
			bag2.pageDepth = 1;
			bag2.minFrequency = 0;
			break;
		}
		return bag2;
	}

	public static Question pickQuestion() {
		// searchEntries must return at least four entries, since positions 0 to 3 are all read
		// below; with fewer, List.get throws IndexOutOfBoundsException.
		final List<WordEntry> entries = DictionaryFacade.searchEntries(thresholdsFor(getLevel()));
		final Question question = new Question();
		// Moves on to the next entry if the picked one contains a bracket.
		int index = App.randomInt(0, 4);
		WordEntry entry = entries.get(index);
		if (entry.meaning.contains("[")) {
			// Example: a bracketed meaning at index 3 wraps to 0, at index 1 moves to 2. The check
			// runs once, so the replacement is used even if its meaning also has a bracket.
			index = index + 1 > 3 ? 0 : index + 1;
			entry = entries.get(index);
		}
		// The question is the English meaning; each choice is a word with its reading below it
		// (QuizFragment2 speaks getCombinedText(choiceDetailN, choiceN), i.e. (pinyin, word)).
		question.text = entry.meaning;
		question.hint = entry.pinyin;
		// Records the chosen position so it lines up with choice1 to choice4.
		question.answerIndex = index;

		// Choices keep the search order, so the zero-based answerIndex of 0 points at choice1 and
		// 3 at choice4.
		question.choice1 = entries.get(0).headword;
		question.choice2 = entries.get(1).headword;
		question.choice3 = entries.get(2).headword;
		question.choice4 = entries.get(3).headword;
		question.choiceDetail1 = entries.get(0).pinyin;
		question.choiceDetail2 = entries.get(1).pinyin;
		question.choiceDetail3 = entries.get(2).pinyin;
		question.choiceDetail4 = entries.get(3).pinyin;
		return question;
	}

	/* Resets both streaks and stores the given level.
	 */
	public static void setLevel(final int level) {
		LevelManager.correctStreak = 0;
		LevelManager.wrongStreak = 0;
		// Unlike levelDown, no lower bound is applied, so 0 or a negative is stored as given and
		// thresholdsFor maps it by its own cases.
		PrefsStore.setLv2(level);
	}

	/* Records an answer. Five right answers in a row raise the level, three
	 * wrong ones lower it; returns true if the level changed.
	 */
	public static boolean recordAnswer(final boolean wasRight) {
		boolean didChange = false;
		if (wasRight) {
			correctStreak++;
			wrongStreak = 0;
			// Each run restarts from zero after it triggers, so ten right answers in a row raise
			// the level twice; one wrong answer in between makes the five start again.
			if (correctStreak == 5) {
				correctStreak = 0;
				levelUp();
				didChange = true;
			}
		} else {
			correctStreak = 0;
			wrongStreak++;
			// Example: right, wrong, wrong, wrong lowers the level once, and only the fourth call
			// returns true.
			if (wrongStreak == 3) {
				wrongStreak = 0;
				levelDown();
				didChange = true;
			}
		}
		return didChange;
	}

	public static void levelDown() {
		// The new level is floored at 1. Example: Lv2 5 and Mlv 8 become Lv2 4 and Mlv 7; Lv2 1
		// and Mlv 1 stay at 1, since 0 is floored and the lowered Mlv of 0 fails the check below.
		int newlv = PrefsStore.getLv2() - 1;
		newlv = newlv < 1 ? 1 : newlv;
		final int prevs = PrefsStore.getMlv() - 1;
		// This step never lowers Mlv below 1 or below the new level.
		if (prevs >= 1 && prevs >= newlv) {
			PrefsStore.setMlv(prevs);
		}
		PrefsStore.setLv2(newlv);
	}

	public static void levelUp() {
		final int newlv = PrefsStore.getLv2() + 1;
		PrefsStore.setLv2(newlv);

		// No upper bound applies, so the level can pass 64, where thresholdsFor falls to its
		// default. Mlv is raised whenever the new level passes it, so after this call Mlv is at
		// least Lv2.
		if (newlv > PrefsStore.getMlv()) {
			PrefsStore.setMlv(newlv);
		}
	}

	public static int getLevel() {
		return PrefsStore.getLv2();
	}
}
