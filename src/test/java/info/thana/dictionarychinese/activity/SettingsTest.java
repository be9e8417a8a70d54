/*
 * Covers the settings screen's UI and VOICE pages and speaking with the stored voice. It clicks
 * through the pager's fragments and asserts the stored preferences and the effects a relaunched
 * MainActivity or WordActivity shows. A fake Google speech engine is set up by registering a TTS
 * service, making it the default synthesizer, adding shadow voices and firing onInit on the latest
 * TextToSpeech. Speech runs on new threads, so speaking steps go through andWait, which waits for
 * threads started by the step. Static speaker state is reset before and after each test so engines
 * and voices do not leak between tests.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;
import app.dictionary.text.WordPair;
import app.dialog.ConfirmDialog;
import app.fragment.UiSettingsFragment;
import app.fragment.VoiceSettingFragment;
import app.model.CharacterInfo;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The settings screen (UI and VOICE pages, J46–J47) and speaking a word with the chosen voice (J48). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, set before each test and used for the launch intent and package
     * manager lookups.
     */
    private Context app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.exitPending = true;
        TtsSpeaker.instance = null; // a fresh engine a test, so this test's TextToSpeech shadow hears it
    }

    /**
     * The engine name and both voice lists are static on TtsSpeaker, so they are emptied after
     * each test so the next one starts without the previous fake engine's voices.
     */
    @After
    public void forgetTheEngine() {
        TtsSpeaker.engineName = "";
        TtsSpeaker.googleVoices.clear();
        TtsSpeaker.chineseVoices.clear();
    }

    /**
     * One short idle of the main looper (100 ms of looper time) lets posted UI work such as
     * fragment creation or dialog showing run.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Does the step, then waits for the threads it started (speech runs on new threads); waiting ones (loopers, pools) are idle. */
    private static void andWait(Runnable step) throws InterruptedException {
        // Snapshot of the threads alive before the step; only threads that appear afterwards are
        // waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        // Each pass first idles the looper, since posted work can start more threads. Any new
        // thread that is RUNNABLE or BLOCKED is joined for 10 ms and marks the pass busy. The loop
        // ends on the first pass where every new thread is waiting or finished, so idle pool
        // threads do not keep it spinning.
        for (boolean busy = true; busy; ) {
            settle(); // the main thread's queued work may start more threads
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                    t.join(10);
                    busy = true;
                }
            }
        }
    }

    /** The app started from the launcher; it readies the speaker on a background thread. */
    private void launchApp() throws InterruptedException {
        // The same intent the launcher would send, so MainActivity starts as on a real launch and
        // creates the speaker.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        andWait(() -> Robolectric.buildActivity(MainActivity.class, launch).setup());
        // Closes the instruction dialog if the launch showed one, so later getLatestDialog calls
        // find the dialogs under test.
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
    }

    /** The device's speech engine is Google's with these voices (name, locale pairs); it reports ready. */
    private static void googleEngineReady(Object... voices) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is registered with an intent filter for the TTS service action in the
        // default category. Its package is written as the default synthesizer setting, so the
        // engine is found and reported as Google's.
        ComponentName google = new ComponentName("com.google.android.tts", "com.google.android.tts.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(google);
        IntentFilter service = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        service.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(google, service);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, google.getPackageName());
        // The varargs alternate name and Locale; four pairs add four high-quality local voices. An
        // odd count would throw ArrayIndexOutOfBoundsException on the missing Locale.
        for (int i = 0; i < voices.length; i += 2) {
            ShadowTextToSpeech.addVoice(new Voice((String) voices[i], (Locale) voices[i + 1], Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        }
        // Reports success on the most recently created TextToSpeech, so an engine must already
        // exist, which launchApp ensures.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static TextToSpeech tts() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /**
     * Builds and resumes the settings screen, then settles so its pager's first fragment is
     * attached before page() looks it up.
     */
    private static SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        return settings;
    }

    /** The view of the settings page (0 UI, 1 VOICE) shown after selecting its tab. */
    private static View page(SettingActivity settings, int position) {
        ((ViewPager2) settings.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        settle();
        // Any position other than 0 is looked up as the VOICE fragment.
        Class<?> type = position == 0 ? UiSettingsFragment.class : VoiceSettingFragment.class;
        // Searches the attached fragments for one of that class and returns its view. It throws
        // AssertionError when the pager has not attached it.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + position);
    }

    private static void tap(View page, int id) {
        page.findViewById(id).performClick();
        settle();
    }

    @Test
    public void j46_uiChoicesAreStoredAndTheRestartedAppShowsThem() throws Exception {
        View ui = page(openSettings(), 0);
        tap(ui, R.id.radioButton1); // black
        tap(ui, R.id.radioTextSize3); // large
        tap(ui, R.id.checkBox1); // no "press Back again"
        tap(ui, R.id.checkBox5); // hide the search options
        ((SeekBar) ui.findViewById(R.id.seekbar)).setProgress(80); // scale 0.5: the strokes' pace
        // A one-segment character with its strokes and medians set to the same path is enough for
        // buildSvgHtml to emit the animation delay, which shows the seekbar's stored pace.
        CharacterInfo stroke = new CharacterInfo();
        stroke.strokes = stroke.medians = "M 0 0 L 9 9";
        assertTrue(App.buildSvgHtml(stroke).contains("animation-delay: 0.5s"));
        tap(ui, R.id.radioButtonC2); // blue: the screen is rebuilt and a restart is due
        assertTrue(PrefsStore.isRestartRequired());
        assertTrue(((RadioButton) page(openSettings(), 0).findViewById(R.id.radioButtonC2)).isChecked());

        // A new MainActivity from the launch intent reads the stored choices. The asserts check
        // the blue accent 0xFF1565C0, a black root background 0xFF000000, textSizeMode 2 for the
        // third size button and the search options gone.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        assertEquals(0xFF1565C0, App.getAccentColor(main));
        assertEquals(0xFF000000, ((ColorDrawable) main.rootLayout.getBackground()).getColor());
        assertEquals(2, main.textSizeMode);
        assertEquals(View.GONE, main.optionContainer.getVisibility());
        // With the "press Back again" box cleared, a single Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockedAccentAsksForAnUpgradeAndKeepsTheColour() {
        // Stored accent 2 is shown by radioButtonC3. Tapping the C7 colour raises a ConfirmDialog,
        // and dismissing it leaves the accent at 2 with no restart due.
        PrefsStore.setAccentColor(2);
        View ui = page(openSettings(), 0);
        tap(ui, R.id.radioButtonC7);
        ConfirmDialog upgrade = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.dismiss();
        settle();
        assertEquals(2, PrefsStore.getAccentColor());
        assertFalse(PrefsStore.isRestartRequired());
        assertTrue(((RadioButton) ui.findViewById(R.id.radioButtonC3)).isChecked());
    }

    @Test
    public void j47_voicePageListsTheEngineVoicesAndSpeaksTheChosenOne() throws Exception {
        // The launch creates the TextToSpeech that googleEngineReady then reports ready.
        launchApp();
        googleEngineReady("cmn-cn-x-ccc-local", Locale.CHINA, "cmn-tw-x-ctc-local", Locale.TAIWAN,
                "en-us-x-sfg-local", Locale.US, "en-gb-x-gba-local", Locale.UK);
        View voice = page(openSettings(), 1);
        assertEquals("Current Engine : GOOGLE TTS", ((TextView) voice.findViewById(R.id.engine)).getText().toString());
        Spinner english = voice.findViewById(R.id.en_spinner);
        Spinner chinese = voice.findViewById(R.id.cn_spinner);
        // The four added voices split into two English and two Chinese entries, one spinner each.
        assertEquals(2, english.getCount());
        assertEquals(2, chinese.getCount());
        assertEquals("🇹🇼 yingwen 👩", ((WordPair) chinese.getItemAtPosition(1)).word); // mainland voices first
        // Selecting the second Chinese voice speaks the sample sentence on a new thread, so the
        // selection is wrapped in andWait before the spoken text, stored name and engine voice are
        // read.
        andWait(() -> chinese.setSelection(1));
        assertEquals("你好，這是我的聲音", shadowOf(tts()).getLastSpokenText());
        assertEquals("cmn-tw-x-ctc-local", PrefsStore.getCnvLanguage());
        assertEquals("cmn-tw-x-ctc-local", shadowOf(tts()).getCurrentVoice().getName());
        CheckBox auto = voice.findViewById(R.id.auto);
        assertTrue(auto.isChecked()); // words are spoken on opening unless turned off
        // Clearing the auto box stores ats as false.
        tap(voice, R.id.auto);
        assertFalse(PrefsStore.isAts());
    }

    @Test
    public void j48_speakButtonSpeaksTheWordWithTheChosenVoice() throws Exception {
        launchApp();
        googleEngineReady("cmn-cn-x-ccc-local", Locale.CHINA, "cmn-tw-x-ctc-local", Locale.TAIWAN);
        // Voice and auto-speak are stored before the word screen opens, so it reads them during
        // creation.
        PrefsStore.setCnvLanguage("cmn-tw-x-ctc-local");
        PrefsStore.setAts(false); // nothing is spoken on opening, only by the button
        WordActivity word = Robolectric.buildActivity(WordActivity.class, new Intent(app, WordActivity.class).putExtra("w", "好")).setup().get();
        settle();
        // The button's speech runs on a new thread, so the click goes through andWait before the
        // shadow is read.
        andWait(() -> word.findViewById(R.id.speak_button).performClick());
        assertEquals("好", shadowOf(tts()).getLastSpokenText());
        assertEquals("cmn-tw-x-ctc-local", shadowOf(tts()).getCurrentVoice().getName());
        TtsSpeaker.recreate(); // a new engine, once ready, does not say the last word again
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(tts()).getLastSpokenText());
    }
}
