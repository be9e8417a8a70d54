/*
 * Drives the Quiz tab of MainActivity on the sample data. open starts the app on a remembered quiz
 * page, dismisses any instruction dialog, selects the third tab and returns that page's fragment.
 * answer taps choice views, and settle runs the main looper a second ahead so the delayed next
 * question and icon changes take place. Levels live in static state shared with PrefsStore, so
 * each test sets the level and Mlv before open. The tests cover choice colours, result icons,
 * level changes and their snackbars, the ad request rule and the level grid's locks and jumps.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import app.adapter.LevelAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;
import app.dictionary.text.AltPageFlipper;
import app.dictionary.text.LevelManager;
import app.dictionary.text.PageFlipper;
import app.dictionary.text.PrefsStore;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Quiz tab of the main screen on the sample data: the three quizzes and their level grid. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Choice views in screen order, so CHOICES[answerIndex] is the right choice.
     */
    private static final int[] CHOICES = {R.id.c1, R.id.c2, R.id.c3, R.id.c4};
    private MainActivity activity;

    /** Starts the app on the given (last used) quiz page, opens the Quiz tab; returns that page's fragment. */
    @SuppressWarnings("unchecked")
    private <T extends BaseQuizFragment> T open(int page) {
        MainActivity.exitPending = true;
        // The stored quiz page decides which page the tab opens on, and open then looks up that
        // page's fragment.
        PrefsStore.setQuizPage(page);
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts MainActivity the way the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        Dialog instruction = ShadowDialog.getLatestDialog();
        // A dialog may be shown on start. It is dismissed, if present, so it does not cover the
        // quiz.
        if (instruction != null) instruction.dismiss();
        ((TabLayout) activity.findViewById(R.id.tabs_)).getTabAt(2).select();
        settle();
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which here is
        // the page.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + page);
    }

    /** Lets the delayed next question and the hidden icons come. */
    private static void settle() {
        // Runs every task due within the next second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static TextView view(BaseQuizFragment f, int id) {
        return f.rootView.findViewById(id);
    }

    /** Taps the right choice of the current question, or the one after it. */
    private static TextView answer(BaseQuizFragment f, boolean right) {
        // A wrong answer is the choice after the right one, wrapping with % 4. For answerIndex 3
        // it taps c1.
        TextView choice = view(f, CHOICES[(f.question.answerIndex + (right ? 0 : 1)) % 4]);
        choice.performClick();
        return choice;
    }

    private static String level(BaseQuizFragment f) {
        return view(f, R.id.level).getText().toString();
    }

    /** True when a shown view of the screen (a snackbar too) has this text. */
    private boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // contentEquals compares against the CharSequence, so styled text matches as plain text
        // does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        // The search walks every child depth first and stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static LevelAdapter.LevelViewHolder cell(BaseQuizFragment f, int position) {
        // The holder is null for a position the grid has not laid out.
        return (LevelAdapter.LevelViewHolder) f.levelGrid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void j29_wordQuizMarksAnswersAndFiveRightGoUpThreeWrongGoDown() {
        AltPageFlipper.resetPosition(2);
        // Both the level and the top unlocked level start at 2, so a rise must raise Mlv.
        PrefsStore.setMlv(2);
        QuizFragment f = open(0);
        assertEquals("LEVEL 2", level(f));
        assertEquals(f.question.word, view(f, R.id.question).getText().toString());
        assertEquals(f.question.pinyin, view(f, R.id.hint).getText().toString());
        assertEquals(f.question.optionD, view(f, R.id.c4).getText().toString());
        assertTrue(f.question.word.length() > 0 && f.question.optionA.length() > 0);

        TextView picked = answer(f, false);
        // The tapped wrong choice turns wrongColor, and the right one is shown in correctColor at
        // the same time.
        assertEquals(f.wrongColor, picked.getCurrentTextColor());
        assertSame(f.wrongIcon, f.resultIcon.getDrawable());
        assertEquals(f.correctColor, view(f, CHOICES[f.question.answerIndex]).getCurrentTextColor());
        answer(f, true); // a second tap before the next question counts for nothing
        assertSame(f.wrongIcon, f.resultIcon.getDrawable());
        // Lets the next question come, which also accepts taps again.
        settle();

        picked = answer(f, true);
        assertEquals(f.correctColor, picked.getCurrentTextColor());
        assertSame(f.correctIcon, f.resultIcon.getDrawable());
        assertSame(f.upIcon1, f.feedbackImage.getDrawable());
        settle();
        // With the right answer above, these make four in a row, and the level has not moved yet.
        for (int i = 0; i < 3; i++) {
            answer(f, true);
            settle();
        }
        assertEquals("LEVEL 2", level(f));
        answer(f, true);
        // The fifth right answer raises the level and Mlv at once, before settle.
        assertEquals("LEVEL 3", level(f));
        assertEquals(3, PrefsStore.getMlv());
        settle();
        // The level-up snackbar appears only after the looper runs.
        assertTrue(shows("LEVEL UP 😎"));

        for (int i = 0; i < 3; i++) {
            answer(f, false);
            settle();
        }
        assertEquals("LEVEL 2", level(f));
        // Lv stores the quiz's current level, which has fallen back to 2.
        assertEquals(2, PrefsStore.getLv());
        assertTrue(shows("LEVEL DOWN 💢"));
    }

    @Test
    public void anInterstitialIsAskedForOnlyWhileAdsAreEnabled() {
        // Interstitial loads are made to succeed in the test. The finally block turns this off so
        // later tests get no fills.
        InterstitialAd.fillLoadsForTest(true);
        try {
            QuizFragment f = open(0);
            // adChance is set to 100 so that adsEnabled is the only thing the two answers differ
            // in.
            f.adChance = 100;
            f.activity.adsEnabled = false;
            answer(f, true);
            settle();
            // With ads off no interstitial was asked for; with ads on, one was loaded.
            assertNull(f.interstitialAd);
            f.activity.adsEnabled = true;
            answer(f, true);
            settle();
            assertNotNull(f.interstitialAd);
        } finally {
            InterstitialAd.fillLoadsForTest(false);
        }
    }

    @Test
    public void j30_meaningQuizAsksTheMeaningAndOffersWordsWithTheirPinyin() {
        LevelManager.setLevel(1);
        QuizFragment2 f = open(1);
        assertEquals("LEVEL 1", level(f));
        assertEquals(f.question.text, view(f, R.id.question).getText().toString());
        // The meaning quiz hides the pinyin hint and the heart.
        assertEquals(View.GONE, view(f, R.id.hint).getVisibility());
        assertEquals(View.GONE, f.rootView.findViewById(R.id.heart).getVisibility());
        // Each choice shows the word and its detail on two lines.
        assertEquals(f.question.choice2 + "\n" + f.question.choiceDetail2, view(f, R.id.c2).getText().toString());

        answer(f, false);
        assertSame(f.wrongIcon, f.feedbackIcon2.getDrawable());
        assertEquals(f.correctColor, view(f, CHOICES[f.question.answerIndex]).getCurrentTextColor());
        // One wrong answer starts a wrong run of 1.
        assertEquals(1, LevelManager.wrongStreak);
        settle();
        answer(f, true);
        assertSame(f.correctIcon, f.feedbackIcon2.getDrawable());
        assertEquals(1, LevelManager.correctStreak);
        answer(f, true);
        // A second tap before the next question leaves correctStreak at 1.
        assertEquals(1, LevelManager.correctStreak);
    }

    @Test
    public void j31_sentenceQuizBlanksTheWordAndHidesTheHintAboveLevel80() {
        // Mlv and position 81 both put the sentence quiz above level 80, where the hint is hidden.
        PrefsStore.setMlv(81);
        PageFlipper.resetPosition(81);
        QuizFragment3 f = open(2);
        String prompt = view(f, R.id.question).getText().toString();
        // The asked word is replaced by a blank in the sentence.
        assertTrue(prompt, prompt.contains("＿"));
        assertEquals(View.GONE, view(f, R.id.hint).getVisibility());
        assertEquals(f.question.choice1Text + "\n" + f.question.note1, view(f, R.id.c1).getText().toString());

        // Grid positions start at level 1, so position 79 is level 80. OK confirms the jump.
        cell(f, 79).title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertEquals("LEVEL 80", level(f));
        // At level 80 the hint is shown and has text.
        assertEquals(View.VISIBLE, view(f, R.id.hint).getVisibility());
        assertTrue(view(f, R.id.hint).getText().length() > 0);

        answer(f, true);
        assertSame(f.correctIcon, f.resultIcon.getDrawable());
        assertEquals(1, PageFlipper.advanceTaps);
        answer(f, true);
        // The second tap before the next question does not add to advanceTaps.
        assertEquals(1, PageFlipper.advanceTaps);
    }

    @Test
    public void j32_levelGridJumpsToAnUnlockedLevelAfterConfirmingAndSaysALockedOneIsLocked() {
        AltPageFlipper.resetPosition(1);
        PrefsStore.setMlv(3);
        QuizFragment f = open(0);
        // With level 1 and Mlv 3, position 0 shows the correct icon, position 2 (level 3, the top
        // unlocked) has none, and position 3 shows the lock.
        assertEquals(R.drawable.correct, shadowOf(cell(f, 0).icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cell(f, 2).icon.getVisibility());
        assertEquals(R.drawable.lock, shadowOf(cell(f, 3).icon.getDrawable()).getCreatedFromResId());

        cell(f, 1).title.performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to go Level 2?", ((TextView) confirm.findViewById(R.id.textview)).getText().toString());
        // Cancel leaves the level at 1; the same click followed by OK moves to level 2 and saves
        // it as Lv.
        confirm.findViewById(R.id.cancel).performClick();
        settle();
        assertEquals("LEVEL 1", level(f));
        cell(f, 1).title.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertEquals("LEVEL 2", level(f));
        assertEquals(2, PrefsStore.getLv());

        // Level 5 lies above Mlv 3, so a popup shows instead of a confirm dialog, and it names
        // level 4, the level just below.
        cell(f, 4).icon.performClick();
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked instanceof PopupDialog);
        assertEquals("LEVEL IS LOCKED", ((TextView) locked.findViewById(R.id.title)).getText().toString());
        assertEquals("You need to complete Level 4 for unlocking this Level",
                ((TextView) locked.findViewById(R.id.textview)).getText().toString());
        locked.dismiss();
        // Closing the popup leaves level 2 and its current question as they were.
        assertEquals("LEVEL 2", level(f));
        assertNotNull(f.question);
        assertFalse(f.question.word.isEmpty());
    }
}
