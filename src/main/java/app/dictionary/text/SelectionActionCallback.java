/*
 * Replaces a TextView's text-selection action menu with two items, look up and copy, and acts on
 * the selected text. The menu is rebuilt in onPrepareActionMode. onActionItemClicked reads the
 * selection, then either passes it to the activity's lookUpWord or puts it on the clipboard, and
 * finishes the action mode.
 */
package app.dictionary.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import info.thana.dictionarychinese.activity.BaseActivity;

public class SelectionActionCallback implements ActionMode.Callback {

    BaseActivity activity;
    TextView textView;

    public SelectionActionCallback(BaseActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Clearing removes the default selection items so only these two show; ids 9 and 1 are
        // matched in onActionItemClicked.
        menu.clear();
        menu.add(0, 9, 0, "LOOK UP");
        menu.add(0, 1, 0, "COPY");

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        // The whole text is used unless the view is focused. The bounds are ordered because a
        // backward selection has start > end, for example start 8 and end 3 becomes subSequence(3,
        // 8). They are clamped at 0 because a missing selection reports -1.
        int min = 0;
        int max = textView.getText().length();
        if (textView.isFocused()) {
            final int selStart = textView.getSelectionStart();
            final int selEnd = textView.getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        // Perform your definition lookup with the selected text
        final CharSequence selectedText = textView.getText().subSequence(min, max);

        switch (menuItem.getItemId()) {
            case 9:
                activity.lookUpWord(selectedText.toString());
                // Finish and close the ActionMode
                actionMode.finish();
                return true;
            case 1:
                final ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has an empty label and holds only the plain selected text.
                final ClipData clipData = ClipData.newPlainText("", selectedText.toString());
                clipboardManager.setPrimaryClip(clipData);
                // Finish and close the ActionMode
                actionMode.finish();
                return true;
            default:
                break;
        }
        // Items other than 9 and 1 are left unhandled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
    }
}
