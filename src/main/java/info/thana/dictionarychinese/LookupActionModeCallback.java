/*
 * Replaces a web view's text-selection menu with two actions, look up and copy, and forwards
 * creation, teardown and content-rect queries to the callback it wraps. Either action asks the
 * page for its current selection through JavaScript, decodes the JSON-encoded result and trims it.
 * It then passes the text to the activity's lookup or to the clipboard and finishes the mode.
 * Teardown also clears the web view's activeActionMode field.
 */
package info.thana.dictionarychinese;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import info.thana.dictionarychinese.activity.BaseActivity;

public class LookupActionModeCallback extends ActionMode.Callback2 {
  private final ActionMode.Callback callback;
  private final BaseActivity activity;
  private final LookupWebView webView;
  public LookupActionModeCallback(ActionMode.Callback callback, BaseActivity activity,LookupWebView webView) {
    this.callback = callback;
    this.activity = activity;
    this.webView = webView;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // The wrapped callback's return value is ignored, so the mode always starts.
    this.callback.onCreateActionMode(mode, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Whatever the wrapped callback added is cleared on every prepare; ids 9 and 1 are the ones
    // onActionItemClicked matches.
    menu.clear();
    menu.add(0, 9, 0, "LOOK UP");
    menu.add(0, 1, 0, "COPY");
    return true;
  }
  private static String decodeJsResult(String v){
    // evaluateJavascript delivers the value as JSON, so a string arrives quoted; wrapping it in
    // brackets lets JSONArray unquote it, e.g. the quoted text "ab " becomes ab followed by a
    // space, which callers trim. A JS null arrives as the text null and, like unparsable input,
    // maps to an empty string.
    if (v == null || "null".equals(v)) return "";
    try {
      return new JSONArray("[" + v + "]").getString(0);
    } catch (JSONException e) {
      return "";
    }
  }
  private void lookUpSelection(ActionMode mode,String v){
    v = decodeJsResult(v);
    v = v.trim();
    activity.lookUpWord(v);
    mode.finish();
  }
  private void copySelection(ActionMode mode, String v){
    v = decodeJsResult(v);
    v = v.trim();
    ClipboardManager clipboard = (ClipboardManager) webView.callbackHost.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("",v);
    clipboard.setPrimaryClip(clip);
    mode.finish();
  }
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch(item.getItemId()){
      case 9:
        // The selection is read asynchronously; mode.finish runs inside the callback, after the
        // text arrives.
        webView.evaluateJavascript("(function(){return window.getSelection().toString()})()",v -> this.lookUpSelection(mode,v));
        return true;
      case 1:
        webView.evaluateJavascript("(function(){return window.getSelection().toString()})()",v -> this.copySelection(mode,v));
        return true;
      default:
        return false;
    }
  }
  @Override
  public void onDestroyActionMode(ActionMode mode) {
    this.callback.onDestroyActionMode(mode);
    this.webView.activeActionMode = null;
  }
  @Override
  public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
    // When the wrapped callback is not a Callback2, outRect is left as passed in.
    if (this.callback instanceof ActionMode.Callback2) {
      ((ActionMode.Callback2) this.callback).onGetContentRect(mode, view, outRect);
    }
  }

}
