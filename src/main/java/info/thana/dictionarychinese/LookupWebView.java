/*
 * WebView with JavaScript enabled that wraps the callback of each action mode it starts in a
 * LookupActionModeCallback, passing the host activity and this view.
 */
package info.thana.dictionarychinese;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebSettings;
import android.webkit.WebView;

import info.thana.dictionarychinese.activity.BaseActivity;

public class LookupWebView extends WebView {
    public ActionMode activeActionMode;
    @SuppressLint("SetJavaScriptEnabled")
    public LookupWebView(Context c, AttributeSet as) {
        super(c, as);
        // The hosting context must be a BaseActivity, or construction throws
        // ClassCastException.
        callbackHost = (BaseActivity) c;
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
    }
    BaseActivity callbackHost;
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Any earlier action mode is finished first, so activeActionMode holds only the newest
        // one.
        if (activeActionMode != null) {
            activeActionMode.finish();
        }
        return
                activeActionMode = super.startActionMode(
                        new LookupActionModeCallback(callback, callbackHost, this),
                        type);
    }
}
