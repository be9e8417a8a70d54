/*
 * Exercises MainActivity under Robolectric as a user would. Each test starts it from the package's
 * launch intent and dismisses any instruction dialog. It then types into the search box, taps
 * buttons and rows, and checks visibility, PrefsStore values and the intents the activity starts.
 * Helpers idle the main looper after each action, read the texts of a suggestion list's attached
 * rows and pop the next started intent from the activity's shadow. The tests cover the tabs and
 * drawer, search as you type, the three list layouts, the pinyin toggle, voice input, opening
 * translators and the word page, drawer entries, sharing and the back button.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.data.DictionaryFacade;
import app.dictionary.text.PrefsStore;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The main screen driven as a user does, from the launcher start on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private EditText box;

    @Before
    public void start() {
        // This static flag survives between tests in the same JVM, so it is set to a known value
        // before each launch.
        MainActivity.exitPending = true;
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the launch intent follows the same path as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        Dialog instruction = ShadowDialog.getLatestDialog();
        if (instruction != null) instruction.dismiss();
        box = activity.findViewById(R.id.edittext);
    }

    private void settle() {
        // Runs looper tasks due within the next 200 ms, so posts delayed by up to that long also
        // run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void type(String text) {
        // setText fires the box's text listeners, and settle lets the search they start finish
        // before rows are read.
        box.setText(text);
        settle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Texts of the rows a suggestion list shows. */
    private ArrayList<String> rows(int listId) {
        RecyclerView list = activity.findViewById(listId);
        ArrayList<String> texts = new ArrayList<>();
        // A hidden list gives an empty result, so a search with no match reads as no rows rather
        // than stale ones.
        if (!list.isShown()) return texts;
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        }
        return texts;
    }

    private View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Only works for a position that is already bound; an unbound row has no view holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started() {
        // Each call pops the next intent, so successive calls see the starts in the order they
        // happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean anyContains(ArrayList<String> texts, String part) {
        for (String t : texts) if (t.contains(part)) return true;
        return false;
    }

    @Test
    public void j1_startShowsSearchBoxTabsAndDrawer() {
        assertTrue(box.isShown());
        TabLayout groups = activity.findViewById(R.id.tabs_);
        // There are three group tabs, and the characters group's inner tab bar starts with
        // RADICAL.
        assertEquals(3, groups.getTabCount());
        assertEquals("Characters", groups.getTabAt(0).getText().toString());
        assertEquals("Vocabulary", groups.getTabAt(1).getText().toString());
        assertEquals("Quiz", groups.getTabAt(2).getText().toString());
        TabLayout characters = activity.findViewById(R.id.tabs);
        assertEquals("RADICAL", characters.getTabAt(0).getText().toString());
        // Selecting Vocabulary shows the second pager and hides the first.
        groups.getTabAt(1).select();
        assertTrue(activity.findViewById(R.id.view_pager2).isShown());
        assertFalse(activity.findViewById(R.id.view_pager).isShown());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        tap(R.id.menu_action);
        // The drawer slides through computeScroll, which the test calls itself between looper
        // idles, twenty frames in all, until the drawer is fully open.
        for (int frame = 0; frame < 20; frame++) {
            drawer.computeScroll();
            settle();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer's menu is a RecyclerView with at least one entry.
        assertTrue(((RecyclerView) activity.findViewById(R.id.navigation_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void j2_searchAsYouTypeInEnglishChineseAndPinyinThenClear() {
        // One column means the single combined list, suggestions_list.
        PrefsStore.setViewColumns(1);
        type("龘"); // no match keeps the list hidden; the next text is still searched
        type("good");
        assertTrue(anyContains(rows(R.id.suggestions_list), "好"));
        type("好");
        assertTrue(anyContains(rows(R.id.suggestions_list), "好"));
        // With pinyin mode on, "hao" must also bring up 好.
        PrefsStore.setPinyinMode(true);
        type("hao");
        assertTrue(anyContains(rows(R.id.suggestions_list), "好"));
        tap(R.id.clear_btn);
        assertEquals("", box.getText().toString());
        // Clearing empties the box and hides the whole list container, not just the list.
        assertFalse(activity.findViewById(R.id.list_container).isShown());
    }

    @Test
    public void j2_layoutButtonCyclesOneListEnglishListAndDualList() {
        PrefsStore.setViewColumns(1);
        type("好");
        // Each press of the layout button steps the column setting. Going from 1 to 2 shows
        // English words for the query in the same list, and from 2 to 3 shows two lists side by
        // side.
        tap(R.id.option_btn);
        assertEquals(2, PrefsStore.getViewColumns());
        assertTrue(anyContains(rows(R.id.suggestions_list), "advantage"));
        tap(R.id.option_btn);
        assertEquals(3, PrefsStore.getViewColumns());
        assertTrue(activity.findViewById(R.id.duo_container).isShown());
        // In the dual layout, suggestions_list1 holds the Chinese matches and suggestions_list2
        // the English words.
        assertTrue(anyContains(rows(R.id.suggestions_list1), "好"));
        assertTrue(anyContains(rows(R.id.suggestions_list2), "advantage"));
    }

    @Test
    public void dualListKeepsItsOwnPageOfEnglishWords() {
        PrefsStore.setViewColumns(3);
        box.setText("好"); // the first page, before scrolling pages in more
        // Counts come from the adapters, not attached children, so rows off screen are included.
        int hanzi = ((RecyclerView) activity.findViewById(R.id.suggestions_list1)).getAdapter().getItemCount();
        int english = ((RecyclerView) activity.findViewById(R.id.suggestions_list2)).getAdapter().getItemCount();
        // The English list must hold exactly as many words as the dictionary's English query for 好
        // returns, and more than the Chinese list's count plus one. So its length is not tied to
        // the other list.
        Cursor all = DictionaryFacade.getDictionaryDb(activity).queryEnglishWords("好");
        assertEquals(all.getCount(), english);
        all.close();
        assertTrue(english > hanzi + 1);
    }

    @Test
    public void j2_flagButtonTogglesPinyinMatching() {
        PrefsStore.setViewColumns(1);
        PrefsStore.setPinyinMode(false);
        type("good");
        // The flag button shows once a query is present, and each tap flips PrefsStore's pinyin
        // mode.
        assertTrue(activity.findViewById(R.id.flag_btn).isShown());
        tap(R.id.flag_btn);
        assertTrue(PrefsStore.isPinyinMode());
        tap(R.id.flag_btn);
        assertFalse(PrefsStore.isPinyinMode());
    }

    @Test
    public void j3_voiceResultBecomesTheQuery() {
        // The voice button asks for speech recognition as an activity result, and the test answers
        // RESULT_OK with one heard phrase.
        tap(R.id.voice_btn);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("Good");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
        settle();
        // The heard "Good" lands lower-cased in the box, and the list shows.
        assertEquals("good", box.getText().toString());
        assertTrue(activity.findViewById(R.id.list_container).isShown());
    }

    @Test
    public void j4_tapOrImeSearchOpensTranslators() {
        PrefsStore.setViewColumns(1);
        type("good");
        // Tapping a suggestion opens TranslatorsActivity with a SuggestionItem under the "w"
        // extra.
        row(R.id.suggestions_list, 0).performClick();
        Intent tapped = started();
        assertEquals(TranslatorsActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(((SuggestionItem) tapped.getParcelableExtra("w")).label.length() > 0);
        // The keyboard's search action wraps the box text itself as the label, here "good".
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent searched = started();
        assertEquals(TranslatorsActivity.class.getName(), searched.getComponent().getClassName());
        assertEquals("good", ((SuggestionItem) searched.getParcelableExtra("w")).label);
    }

    @Test
    public void j5_longPressOpensTheWordPage() {
        PrefsStore.setViewColumns(1);
        type("好");
        String shown = rows(R.id.suggestions_list).get(0);
        row(R.id.suggestions_list, 0).performLongClick();
        Intent opened = started();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        // The word page receives the row's leading word, so the shown row text starts with the "w"
        // extra.
        assertTrue(shown.startsWith(opened.getStringExtra("w")));
    }

    /**
     * Opens the drawer and finds the entry by its word in activity.menuItems. It scrolls the menu
     * so that row is bound, checks the row's title matches, then taps it; it fails when no entry
     * has that word.
     */
    private void openDrawerAndTap(String item) {
        tap(R.id.menu_action);
        RecyclerView menu = activity.findViewById(R.id.navigation_view);
        for (int i = 0; i < activity.menuItems.size(); i++) {
            if (activity.menuItems.get(i).word.equals(item)) {
                menu.scrollToPosition(i);
                settle();
                View v = menu.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(item, ((TextView) v.findViewById(R.id.title)).getText().toString());
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + item);
    }

    @Test
    public void j6_drawerItemsOpenTheirScreens() {
        // Pairs each drawer title with the activity class its tap must start; three web entries
        // share WebsActivity.
        String[][] items = {
                {"Settings", SettingActivity.class.getName()}, {"Content", ContentsActivity.class.getName()},
                {"Review", ReviewActivity.class.getName()}, {"Favorites", BookmarksActivity.class.getName()},
                {"History", HistoryActivity.class.getName()}, {"Learn", WebsActivity.class.getName()},
                {"Lyrics", WebsActivity.class.getName()}, {"News", WebsActivity.class.getName()},
                {"Word game", WebActivity.class.getName()}, {"Upgrade", UpgradeActivity.class.getName()},
                {"Info", AboutActivity.class.getName()}};
        for (String[] item : items) {
            openDrawerAndTap(item[0]);
            // The title is passed as the assertion message, so a failure names the entry.
            assertEquals(item[0], item[1], started().getComponent().getClassName());
        }
        openDrawerAndTap("Rate");
        // Rate opens a link whose data ends with the package id; Translate sends an ACTION_SEND
        // intent.
        assertTrue(started().getDataString().endsWith("id=info.thana.dictionarychinese"));
        openDrawerAndTap("Translate");
        assertEquals(Intent.ACTION_SEND, started().getAction());
    }

    @Test
    public void j6_onlineOnlyItemsHideOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the drawer must keep only 6 entries.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(R.id.menu_action);
        RecyclerView menu = activity.findViewById(R.id.navigation_view);
        assertEquals(6, menu.getAdapter().getItemCount());
    }

    @Test
    public void j7_shareSendsTheStoreLink() {
        openDrawerAndTap("Share");
        // Share opens a dialog. Its share button starts a chooser wrapping a send intent whose
        // text holds the package's store link.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share).performClick();
        settle();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=info.thana.dictionarychinese"));
        openDrawerAndTap("Share");
        // The invite button starts an activity for a result whose action contains appinvite.
        ShadowDialog.getLatestDialog().findViewById(R.id.invite).performClick();
        settle();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getAction().contains("appinvite"));
    }

    @Test
    public void j8_doubleBackExits() {
        // The first back press leaves the activity running, and the second finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFirstClosesTheSuggestionList() {
        PrefsStore.setViewColumns(1);
        type("good");
        // While a list shows, back hides the list and keeps both the activity and the query text.
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.list_container).isShown());
        assertFalse(activity.isFinishing());
        assertNotEquals("", box.getText().toString());
    }
}
