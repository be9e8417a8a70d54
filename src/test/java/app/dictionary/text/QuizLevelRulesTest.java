package app.dictionary.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unlocked top level (Mlv) the three quizzes share: what unlocks and what locks a level. */
@RunWith(RobolectricTestRunner.class)
public class QuizLevelRulesTest {

    @Test
    public void aRiseInOneQuizUnlocksForAllAndAFallLocksTheTopLevelAgain() {
        PrefsStore.setMlv(4);
        AltPageFlipper.resetPosition(4);
        AltPageFlipper.goNext();
        assertEquals(5, PrefsStore.getMlv());
        // a rise below the top level unlocks nothing more
        LevelManager.setLevel(2);
        LevelManager.levelUp();
        assertEquals(5, PrefsStore.getMlv());
        // a fall locks the top level, as long as the new level stays unlocked
        PageFlipper.resetPosition(5);
        PageFlipper.goPrevious();
        assertEquals(4, PageFlipper.currentIndex());
        assertEquals(4, PrefsStore.getMlv());
        AltPageFlipper.resetPosition(5);
        AltPageFlipper.goPrevious();
        assertEquals(4, AltPageFlipper.currentIndex());
        assertEquals(4, PrefsStore.getMlv());
        // level 1 and its lock stay
        PrefsStore.setMlv(1);
        LevelManager.setLevel(1);
        LevelManager.levelDown();
        assertEquals(1, LevelManager.getLevel());
        assertEquals(1, PrefsStore.getMlv());
    }
}
