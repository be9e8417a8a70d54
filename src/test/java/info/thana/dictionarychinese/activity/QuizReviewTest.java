/*
 * Drives the review screen built from three bookmarks through its card navigation, reveal, lookup,
 * speech, online search, navigation buttons and deletion, asserting the counter text, card
 * visibility and the intents each button starts. Helpers read the counter and the current word
 * from the shared activity field. They also pop started intents from the activity shadow and poll
 * the speech shadow. The activity must be built before any helper is called.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.DictionaryFacade;
import app.dictionary.text.TtsSpeaker;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

/** J42: the bookmarked words reviewed as cards. */
@RunWith(RobolectricTestRunner.class)
public class QuizReviewTest {
    /**
     * Assigned once the activity is built; tap, counter, word and started all read it, so none of
     * them may run before that.
     */
    private ReviewActivity activity;

    /**
     * After the click, the main looper is idled for 600 ms of looper time so that posted UI work,
     * such as the card being refilled, finishes before the caller asserts.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.textview)).getText().toString();
    }

    private String word() {
        return ((TextView) activity.findViewById(R.id.word)).getText().toString();
    }

    /**
     * Returns the next intent the review screen started, or null if none is queued; each call
     * takes that intent off the shadow's queue.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Speech may only happen once the engine reports ready, so this polls up to 300 rounds. Each
     * round idles the looper 50 ms and sleeps 10 ms of real time, and the text is returned as soon
     * as the latest engine's shadow has any. It gives null if nothing was spoken in about 3 s of
     * real time.
     */
    private static String spoken() {
        for (int i = 0; i < 300; i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && shadowOf(tts).getLastSpokenText() != null) return shadowOf(tts).getLastSpokenText();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return null;
    }

    @Test
    public void j42_bookmarksAreCardsToRevealStepSpeakTranslateAndDelete() {
        // Dropping the shared speaker makes the screen create a new TextToSpeech, whose shadow is
        // the latest instance and so the one spoken() reads.
        TtsSpeaker.instance = null;
        DictionaryFacade.addBookmark("好");
        DictionaryFacade.addBookmark("benefit");
        DictionaryFacade.addBookmark("看");
        activity = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Three bookmarks give three cards, and the first is shown with its answer card hidden
        // until Show is tapped.
        assertEquals("1 of 3", counter());
        LinearLayout card = activity.findViewById(R.id.c1Layout);
        assertEquals(View.INVISIBLE, card.getVisibility());
        tap(R.id.show_button);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(card.getChildCount() > 0);

        tap(R.id.next_button);
        assertEquals("2 of 3", counter());
        assertEquals(View.INVISIBLE, card.getVisibility());
        // From card 2, one Prev goes to card 1 and the second wraps to the last card, so the
        // counter reads 3 of 3.
        tap(R.id.prev_button);
        tap(R.id.prev_button);
        assertEquals("3 of 3", counter());
        // A long press on Prev jumps to the first card and a long press on Next to the last.
        activity.findViewById(R.id.prev_button).performLongClick();
        assertEquals("1 of 3", counter());
        activity.findViewById(R.id.next_button).performLongClick();
        assertEquals("3 of 3", counter());

        // the English card; a tap on a word of its translation opens the lookup popup
        for (int i = 0; i < 3 && !word().equals("benefit"); i++) tap(R.id.next_button);
        // The card holding "benefit" has just been reached by stepping Next at most three times,
        // because the order of the cards is not asserted.
        tap(R.id.show_button);
        ClickableSpan link = null;
        TextView line = null;
        // Scans the revealed card's children for the first TextView whose text is Spanned and
        // carries a ClickableSpan. The loop stops once a link is found, leaving line set to that
        // view.
        for (int i = 0; i < card.getChildCount() && link == null; i++) {
            View v = card.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
                line = (TextView) v;
                Spanned text = (Spanned) line.getText();
                ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
                if (spans.length > 0) link = spans[0];
            }
        }
        link.onClick(line);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_frame).getVisibility());
        assertFalse(((TextView) activity.findViewById(R.id.lookupTextView)).getText().toString().isEmpty());

        tap(R.id.speak);
        assertEquals("benefit", spoken());
        tap(R.id.online);
        // The online button passes a SuggestionItem under "w" whose label is the word and whose
        // text is its language code, "en" here.
        SuggestionItem item = started().getParcelableExtra("w");
        assertEquals("benefit", item.label);
        assertEquals("en", item.text);
        tap(R.id.favs_button);
        assertEquals(BookmarksActivity.class.getName(), started().getComponent().getClassName());
        tap(R.id.word);
        Intent page = started();
        assertEquals(WordActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("benefit", page.getStringExtra("w"));

        // Deleting removes the bookmark itself and drops the counter's total from 3 to 2; the
        // screen then shows another card.
        tap(R.id.delete);
        assertFalse(DictionaryFacade.isBookmarked("benefit"));
        assertTrue(counter().endsWith(" of 2"));
        assertFalse(word().equals("benefit"));
    }
}
