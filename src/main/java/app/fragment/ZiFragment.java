/*
 * Shows a Chinese word one character at a time in a tabbed detail screen. onCreateView makes one
 * CharacterInfo per character of the inherited word, using a placeholder when the dictionary has
 * no character data, and adds one tab for each. onStart reads the text-size preference and the
 * theme into sizes and colours, then calls showEntry. showEntry rebuilds the content area from
 * buildEntryView for the selected tab. buildEntryView registers per-character layouts in the
 * wordLayouts and compoundLayouts maps and starts background lookups on the executor. Their
 * results are posted back to the main thread, where showWords and showCompounds find the target
 * layout by character, so a map has to be filled before its lookup finishes.
 */
package app.fragment;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.ClickableRange;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.SelectionActionCallback;
import app.dictionary.text.ThreadPools;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.ads.banner.BannerView;

import app.data.DictionaryFacade;

import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;

import app.model.CharacterInfo;
import app.model.ComponentSearch;
import app.model.LevelThreshold;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.ClassifierActivity;
import info.thana.dictionarychinese.activity.CompoundsActivity;
import info.thana.dictionarychinese.activity.SimilarsActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;
import info.thana.dictionarychinese.activity.WebsActivity;
import info.thana.dictionarychinese.activity.ZiListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Also a View.OnClickListener: the onClick at the end of the class opens a character list for a
 * tapped TextView's text. Many size and colour fields are static, so they are shared by every
 * instance, and the anonymous spans read them when they draw rather than when they are created.
 */
public class ZiFragment extends WordDetailFragment implements View.OnClickListener {
    TabLayout tabs;
    /**
     * Keyed by character: the container that showWords fills when the background word lookup for
     * that character returns. onStart clears it, so results that arrive after a clear are dropped.
     */
    HashMap<String, LinearLayout> wordLayouts;
    /**
     * Keyed by character like wordLayouts, filled by buildEntryView and read by showCompounds on
     * the main thread.
     */
    HashMap<String, LinearLayout> compoundLayouts;
    /**
     * Component containers keyed by character. buildEntryView fills this and reads it back in the
     * same call; onStart does not clear it.
     */
    HashMap<String, LinearLayout> componentLayouts;
    private LinearLayout contentLayout;
    /**
     * Text sizes are in scaled pixels; onStart overwrites these defaults to match the text-size
     * preference before the first showEntry.
     */
    static int mainTextSize = 23;
    static int labelTextSize = 16;
    static int bottomPadding = 3;
    /**
     * Computed again on every buildEntryView call from mainTextSize and density, then used as
     * padding and margins across the built views.
     */
    static int spacing;
    int subTextSize;
    int numberTextSize;
    int imageSize;
    int screenWidth;
    int monoTextSize;
    int valueTextSize;
    int wordTextSize;
    int innerPadding;
    int posColor;
    int classifierColor;
    int wordColor;
    static int textColor;
    int whiteColor;
    static int labelColor;
    int accentColor;
    float fontScale;
    int strokeWidth;
    static int positiveColor;
    /**
     * Index into both entries and the tab strip; the tab listener sets it before it calls
     * showEntry.
     */
    int selectedTab;
    /**
     * One item per character of word, in the same order as the tabs, so a tab position can be used
     * directly as an index.
     */
    List<CharacterInfo> entries;
    /**
     * Created in onCreate and shut down in onDestroy; it runs the dictionary lookups for words and
     * compounds off the main thread.
     */
    ExecutorService executor;
    final String moreUpgradeMessage = "Please purchase at least 1 'Upgrade' to enable [MORE] button.";
    final String upgradeTitle = "Upgrade required!";

    /**
     * These defaults only hold until onStart, which sets most of them again from the size
     * preference.
     */
    public ZiFragment() {
        valueTextSize = 20;
        wordTextSize = 30;
        numberTextSize = 23;
        monoTextSize = 23;
        imageSize = 128;
        strokeWidth = 1;
        fontScale = 1.0f;
        selectedTab = 0;
    }

    /**
     * Runs the compound lookup on the executor. The handler is bound to the main looper here, so
     * the result is applied to views on the UI thread.
     */
    private void loadCompoundsAsync(final String str) {
        final Handler handler = new Handler(Looper.getMainLooper());
        this.executor.execute(() -> fetchCompounds(str, handler));
    }

    /**
     * Adds a bold label and one line of tappable compounds to the layout registered for str. A
     * null str or an empty list adds nothing. All compounds are listed, and a [MORE] link is added
     * after them when there are more than three.
     */
    private void showCompounds(List list, final String str) {
        int size = list.size();
        if (str != null && size > 0) {
            // The layout is looked up by character when the result arrives, so it lands in
            // whichever layout buildEntryView last registered for str. When the map entry is gone,
            // nothing is added.
            LinearLayout linearLayout = this.compoundLayouts.get(str);
            if (linearLayout == null) {
                return;
            }
            TextView textView = new TextView(this.activity);
            TextView textView2 = new TextView(this.activity);
            textView2.setPadding(0, 0, spacing, 0);
            textView2.setTextColor(labelColor);
            textView2.setTextSize((float) labelTextSize);
            textView2.setTypeface(Typeface.DEFAULT_BOLD);
            // One compound gives the singular label, two or more the plural.
            if (size > 1) {
                textView2.setText("Compounds");
            } else {
                textView2.setText("Compound");
            }
            linearLayout.addView(textView2);
            List arrayList = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            int count = 0;
            int position = 0;
            // Each compound takes its own length plus one ideographic space, so the next span
            // starts at end + 1. For example, two-character compounds A and B give spans 0–2 and
            // 3–5, and position ends at 6.
            for (final String str2 : (List<String>) list) {
                stringBuilder.append(str2);
                int end = str2.length() + position;
                ClickableSpan compoundSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        activity.onTimeSpent(80);
                        searchText(str2);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        // Uses the static textColor at draw time, so a theme change made in
                        // onStart also reaches spans created earlier.
                        textPaint.setColor(textColor);
                        textPaint.setUnderlineText(false);
                    }
                };
                arrayList.add(new ClickableRange(compoundSpan, position, end));
                stringBuilder.append("\u3000");
                position = end + 1;
                count++;
            }
            // Only a list of four or more compounds gets the [MORE] link, and it goes after every
            // compound already written.
            if (count > 3) {
                stringBuilder.append("[MORE]");
                ClickableSpan moreSpan = new ClickableSpan() {
                    private void onDismissed(DialogInterface dialogInterface) {
                        // Opens the upgrade screen only when the dialog closed with its confirmed
                        // flag set; any other dismissal does nothing.
                        if (((ConfirmDialog) dialogInterface).confirmed) {
                            Intent intent = new Intent(activity, UpgradeActivity.class);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        activity.onTimeSpent(150);
                        // With unlocked features, opens the full compound screen for the
                        // character; without them, shows an upgrade prompt.
                        if (activity.hasUnlockedFeatures()) {
                            Intent intent = new Intent(activity, CompoundsActivity.class);
                            intent.putExtra("qx", str);
                            activity.startActivity(intent);
                        } else {
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "Upgrade required!",
                                    "Please purchase at least 1 'Upgrade' to enable [MORE] button.", "Upgrade");
                            confirmDialog.setOnDismissListener(dialog -> onDismissed(dialog));
                            confirmDialog.show();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(positiveColor);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        textPaint.setUnderlineText(false);
                        // TextPaint sizes are in pixels, so the scaled-pixel value is multiplied
                        // by density. With mainTextSize 21 and density 2.0 the link is drawn at 32
                        // px.
                        textPaint.setTextSize(((float) (mainTextSize - 5)) * density);
                    }
                };
                // "[MORE]" is six characters long, so its span covers position to position + 6,
                // right after the last compound's separator.
                arrayList.add(new ClickableRange(moreSpan, position, position + 6));
                stringBuilder.append("\u3000");
            }
            String text;
            // The appended space is removed again by the substring, so the text equals the builder
            // as it stood before, trailing ideographic space included.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
                text = stringBuilder.substring(0, stringBuilder.length() - 1);
            } else {
                text = "";
            }
            SpannableString spannableString = new SpannableString(text);
            for (ClickableRange next : (List<ClickableRange>) arrayList) {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges is
                // not absorbed into the link.
                spannableString.setSpan(next.span, next.start, next.end, 33);
            }
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            textView.setTextSize((float) (mainTextSize - 2));
            textView.setTextColor(textColor);
            textView.setPadding(0, 0, 0, bottomPadding);
            linearLayout.addView(textView);
        }
    }

    /**
     * Runs on an executor thread: the dictionary query happens here, and only the finished list is
     * handed to the main thread through the handler.
     */
    private void fetchCompounds(final String str, Handler handler) {
        final List relatedEntries = DictionaryFacade.getRelatedEntries(str, 1);
        handler.post(() -> showCompounds(relatedEntries, str));
    }

    /**
     * Builds the Words line for character str from the list that
     * DictionaryFacade.getExampleSentences returns. A null str, or a null or empty list, adds
     * nothing. The line is built the same way as the compounds line, but it is cut short with
     * [MORE].
     */
    private void showWords(final String str, List list) {
        if (str != null && list != null && list.size() > 0) {
            LinearLayout linearLayout = this.wordLayouts.get(str);
            // The entry view may have been rebuilt, or the map cleared by onStart, while the
            // lookup ran; in that case the result is dropped.
            if (linearLayout == null) {
                return;
            }
            final TextView textView = new TextView(this.activity);
            TextView textView2 = new TextView(this.activity);
            textView2.setPadding(0, 0, spacing, 0);
            textView2.setTextColor(labelColor);
            textView2.setTextSize((float) labelTextSize);
            textView2.setTypeface(Typeface.DEFAULT_BOLD);
            if (list.size() > 1) {
                textView2.setText("Word".concat("s"));
            } else {
                textView2.setText("Word");
            }
            linearLayout.addView(textView2);
            List arrayList = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            int count = 0;
            int position = 0;
            for (final String str2 : (List<String>) list) {
                // Only the first seven words are shown before the [MORE] link
                if (count < 7) {
                    stringBuilder.append(str2);
                    int end = str2.length() + position;
                    ClickableSpan wordSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            activity.onTimeSpent(80);
                            searchText(str2);
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(textColor);
                            textPaint.setUnderlineText(false);
                        }
                    };
                    arrayList.add(new ClickableRange(wordSpan, position, end));
                    stringBuilder.append("\u3000");
                    position = end + 1;
                    count++;
                } else {
                    stringBuilder.append("[MORE]");
                    ClickableSpan moreSpan = new ClickableSpan() {
                        private void onDismissed(DialogInterface dialogInterface) {
                            if (((ConfirmDialog) dialogInterface).confirmed) {
                                Intent intent = new Intent(activity, UpgradeActivity.class);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onClick(View view) {
                            activity.onTimeSpent(150);
                            if (activity.hasUnlockedFeatures()) {
                                // Unlocked users get the list from DictionaryFacade.getTags, which
                                // is fetched again on the main thread when the link is tapped. A
                                // null or empty result leaves the line as it was.
                                List<String> allWords = DictionaryFacade.getTags(str);
                                if (allWords != null && allWords.size() > 0) {
                                    List moreRanges = new ArrayList();
                                    StringBuilder moreBuilder = new StringBuilder();
                                    int start = 0;
                                    for (final String str3 : allWords) {
                                        moreBuilder.append(str3);
                                        int length = str3.length() + start;
                                        ClickableSpan allWordSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint textPaint) {
                                                textPaint.setColor(textColor);
                                                textPaint.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View view) {
                                                searchText(str3);
                                            }
                                        };
                                        moreRanges.add(new ClickableRange(allWordSpan, start, length));
                                        moreBuilder.append("\u3000");
                                        start = length + 1;
                                    }
                                    // Unlike the first rendering, this drops the final ideographic
                                    // space, because the last character written is always a
                                    // separator.
                                    String moreText = moreBuilder.length() > 0 ? moreBuilder.substring(0, moreBuilder.length() - 1) : "";
                                    SpannableString spannableString = new SpannableString(moreText);
                                    for (ClickableRange clickableRange : (List<ClickableRange>) moreRanges) {
                                        spannableString.setSpan(clickableRange.span, clickableRange.start, clickableRange.end, 33);
                                    }
                                    // Replaces the text of the same TextView in place, so the
                                    // expanded list has no [MORE] link, and its spans do not call
                                    // onTimeSpent.
                                    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                                }
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(activity, "Upgrade required!",
                                        "Please purchase at least 1 'Upgrade' to enable [MORE] button.", "Upgrade");
                                confirmDialog.setOnDismissListener(dialog -> onDismissed(dialog));
                                confirmDialog.show();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(positiveColor);
                            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                            textPaint.setUnderlineText(false);
                            textPaint.setTextSize(((float) (mainTextSize - 5)) * density);
                        }
                    };
                    arrayList.add(new ClickableRange(moreSpan, position, position + 6));
                    stringBuilder.append("\u3000");
                    // Stops after the link, so at most seven words and one [MORE] are written no
                    // matter how long the list is.
                    break;
                }
            }
            String text;
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
                text = stringBuilder.substring(0, stringBuilder.length() - 1);
            } else {
                text = "";
            }
            SpannableString spannableString = new SpannableString(text);
            for (ClickableRange next : (List<ClickableRange>) arrayList) {
                spannableString.setSpan(next.span, next.start, next.end, 33);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            textView.setTextSize((float) (mainTextSize - 2));
            textView.setTextColor(textColor);
            textView.setPadding(0, 0, 0, bottomPadding);
            linearLayout.addView(textView);
        }
    }

    /**
     * Executor-side half of loadWordsAsync: it queries the dictionary, then posts showWords with
     * the same character to the main thread.
     */
    private void fetchWords(final String str, Handler handler) {
        final List exampleSentences = DictionaryFacade.getExampleSentences(str);
        handler.post(() -> showWords(str, exampleSentences));
    }

    /**
     * Opens the tapped form as a new word screen in a new task and finishes the current activity.
     * The view argument is not read. The five other open-and-finish handlers below work the same
     * way.
     */
    private void openPinyinCharacter(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    private void openSecondPinyin(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    private void openHeadword(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    /**
     * Upgrade-prompt dismissal for openWebs: it starts the upgrade screen only when the user
     * confirmed.
     */
    private void onHanziUpgradeDismissed(final DialogInterface dialogInterface) {
        if (((ConfirmDialog) dialogInterface).confirmed) {
            Intent intent = new Intent(this.activity, UpgradeActivity.class);
            this.activity.startActivity(intent);
        }
    }

    /**
     * Needs unlocked features and, when checked at tap time, a network connection. It opens the
     * web view screen with the character as "qx" and the type "hanzi", or shows a no-internet
     * popup.
     */
    private void openWebs(final String str, View view) {
        if (this.activity.hasUnlockedFeatures()) {
            if (App.isNetworkAvailable(this.activity)) {
                Intent intent = new Intent(this.activity, WebsActivity.class);
                intent.putExtra("qx", str);
                intent.putExtra("tx", "hanzi");
                startActivity(intent);
            } else {
                new PopupDialog(this.activity, "NO INTERNET", "Internet connection is required.", "OK").show();
            }
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, "Upgrade required!",
                    "Please purchase at least 1 'Upgrade' to enable this button.", "Upgrade");
            confirmDialog.setOnDismissListener(dialog -> onHanziUpgradeDismissed(dialog));
            confirmDialog.show();
        }
    }

    /**
     * Opens the classifier screen for the character passed as "cl".
     */
    private void openClassifier(final String str, View view) {
        Intent intent = new Intent(this.activity, ClassifierActivity.class);
        intent.putExtra("cl", str);
        // The shared App.pendingWords list is emptied, when present, before the classifier screen
        // starts.
        ArrayList<String> pendingWords = App.pendingWords;
        if (pendingWords != null) {
            pendingWords.clear();
        }
        startActivity(intent);
    }

    private void openCharacterFirst(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    private void openCharacterSecond(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    private void openCharacterOnly(final String str, View view) {
        App.openWordNewTask(this.activity, str);
        this.activity.finish();
    }

    private void onHanziDialogDismissed(final DialogInterface dialogInterface) {
        if (((ConfirmDialog) dialogInterface).confirmed) {
            Intent intent = new Intent(this.activity, UpgradeActivity.class);
            this.activity.startActivity(intent);
        }
    }

    /**
     * Same intent as openWebs, but without the network check at tap time; it is used by the
     * placeholder row, which shows its icon only when App.isNetworkConnected was true at build
     * time.
     */
    private void openHanziWebs(final String str, View view) {
        this.activity.onTimeSpent(320);
        if (this.activity.hasUnlockedFeatures()) {
            Intent intent = new Intent(this.activity, WebsActivity.class);
            intent.putExtra("qx", str);
            intent.putExtra("tx", "hanzi");
            startActivity(intent);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, "Upgrade required!",
                    "Please purchase at least 1 'Upgrade' to enable this button.", "Upgrade");
            confirmDialog.setOnDismissListener(dialog -> onHanziDialogDismissed(dialog));
            confirmDialog.show();
        }
    }

    // Reloads the stroke view when the touch is released
    private static boolean onWebViewTouch(final WebView webView, View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP. Returning false leaves the event unconsumed, so the
        // WebView still gets its normal touch handling.
        if (motionEvent.getAction() == 1) {
            webView.clearFormData();
            webView.clearCache(true);
            webView.clearAnimation();
            webView.reload();
        }
        return false;
    }

    /**
     * Same pattern as loadCompoundsAsync: the lookup runs on the executor and the result is posted
     * to the main looper.
     */
    private void loadWordsAsync(final String str) {
        final Handler handler = new Handler(Looper.getMainLooper());
        this.executor.execute(() -> fetchWords(str, handler));
    }

    /**
     * Builds the bold, label-coloured caption that sits before each section (Semantic, Definition,
     * Hint and so on), with spacing as its end padding.
     */
    private TextView createLabel(String label) {
        TextView textView = new TextView(this.activity);
        textView.setPadding(0, 0, spacing, 0);
        textView.setTextColor(labelColor);
        textView.setTextSize((float) labelTextSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(label);
        return textView;
    }

    /**
     * Builds the whole detail view for one character. Placeholder entries get only a title row.
     * Full entries get a stroke WebView beside a column with the title, pinyin, rank, formation,
     * parts and radical. Below that come a classifier badge, the definition and hint, async Words
     * and Compounds sections, components with a [VIEW] tree, and a Similars line for the whole
     * word.
     */
    @SuppressLint("ClickableViewAccessibility")
    private ViewGroup buildEntryView(final CharacterInfo characterInfo) {
        int textSize = mainTextSize;
        // textSize / 2 is integer division before the float conversion. With mainTextSize 21 and
        // density 2.0, halfSize is 10.0 and spacing is 20 px.
        float halfSize = textSize / 2;
        float scale = density;
        spacing = (int) (halfSize * scale);
        final String hanzi = characterInfo.hanzi;
        // A placeholder means findCharacter returned nothing in onCreateView, so there is no
        // stroke data. The row is returned early, without the WebView or any async lookup.
        if (characterInfo.placeholder == 1) {
            LinearLayout linearLayout = new LinearLayout(this.activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 16 is Gravity.CENTER_VERTICAL.
            linearLayout.setGravity(16);
            linearLayout.setPadding(16, 16, 16, 16);
            WordEntry findEntryById = DictionaryFacade.findEntry(hanzi);
            // When the dictionary entry's headword and traditional form differ, both are shown
            // side by side and each opens its own word. Otherwise only the character itself is
            // shown.
            if (findEntryById != null && !findEntryById.headword.equals(findEntryById.traditional)) {
                TextView textView = new TextView(this.activity);
                textView.setTextColor(textColor);
                textView.setText(findEntryById.headword);
                textView.setTextSize((float) this.wordTextSize);
                final String first = findEntryById.headword;
                textView.setOnClickListener(v -> openCharacterFirst(first, v));
                linearLayout.addView(textView);
                TextView textView2 = new TextView(this.activity);
                textView2.setTextColor(textColor);
                textView2.setText(findEntryById.traditional);
                textView2.setTextSize((float) this.wordTextSize);
                textView2.setPadding(spacing, 0, 0, 0);
                final String second = findEntryById.traditional;
                textView2.setOnClickListener(v -> openCharacterSecond(second, v));
                linearLayout.addView(textView2);
            } else {
                TextView textView = new TextView(this.activity);
                textView.setTextColor(textColor);
                textView.setText(hanzi);
                textView.setTextSize((float) this.wordTextSize);
                textView.setOnClickListener(v -> openCharacterOnly(hanzi, v));
                linearLayout.addView(textView);
            }
            // The open icon is added only when App.isNetworkConnected is true at build time; it is
            // not refreshed until the view is rebuilt.
            if (App.isNetworkConnected) {
                ImageView imageView = new ImageView(this.activity);
                imageView.setClickable(true);
                imageView.setOnClickListener(v -> openHanziWebs(hanzi, v));
                imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_open));
                if (themeMode == 1) {
                    imageView.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(36, 0, 4, 0);
                imageView.setLayoutParams(layoutParams);
                linearLayout.addView(imageView);
            }
            return linearLayout;
        }
        // The division is done on integers before scaling: with textSize 21 and density 2.0, 21 /
        // 3 = 7, then 7 * 2.0 = 14, minus 2 gives a padding of 12 px.
        int numberPadding = (int) (textSize / 3 * scale) - 2;
        String html = App.buildSvgHtml(characterInfo);
        final WebView webView = new WebView(this.activity);
        webView.setId(View.generateViewId());
        // The WebView gets a generated id before the listener is set. The lambda captures the
        // final webView so it can reload that exact view on release.
        webView.setOnTouchListener((v, motionEvent) -> onWebViewTouch(webView, v, motionEvent));
        LinearLayout linearLayout2 = new LinearLayout(this.activity);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In themeMode 1 the block has a top margin of spacing; otherwise the top margin is 1 px.
        // Both use twice spacing at the bottom.
        if (themeMode == 1) {
            int margin = spacing;
            layoutParams2.setMargins(0, margin, 0, margin * 2);
        } else {
            layoutParams2.setMargins(0, 1, 0, spacing * 2);
        }
        linearLayout2.setLayoutParams(layoutParams2);
        LinearLayout headerLayout = new LinearLayout(this.activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout2.addView(headerLayout);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (this.imageSize * density),
                (int) (this.imageSize * density));
        if (themeMode == 1) {
            imageParams.setMargins(spacing, 0, 0, 0);
        }
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(spacing, 0, spacing, 0);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rule 3 is RelativeLayout.BELOW. detailLayout is added to a LinearLayout, not a
        // RelativeLayout, and these params are applied again before it is attached.
        detailParams.addRule(3, headerLayout.getId());
        detailParams.setMargins(spacing, spacing, spacing, spacing);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout infoLayout = new LinearLayout(this.activity);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setLayoutParams(infoParams);
        LinearLayout detailLayout = new LinearLayout(this.activity);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setLayoutParams(detailParams);
        LinearLayout titleLayout = new LinearLayout(this.activity);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(16);
        titleLayout.setLayoutParams(titleParams);
        // A negative top padding pulls the large title text up toward the top of the header.
        titleLayout.setPadding(0, -8, 0, 0);
        WordEntry findEntryById2 = DictionaryFacade.findEntry(hanzi);
        if (findEntryById2 != null && !findEntryById2.headword.equals(findEntryById2.traditional)) {
            TextView textView = new TextView(this.activity);
            textView.setTextColor(textColor);
            textView.setText(findEntryById2.headword);
            textView.setTextSize((float) this.wordTextSize);
            final String first = findEntryById2.headword;
            textView.setOnClickListener(v -> openPinyinCharacter(first, v));
            titleLayout.addView(textView);
            TextView textView2 = new TextView(this.activity);
            textView2.setTextColor(textColor);
            textView2.setText(findEntryById2.traditional);
            textView2.setTextSize((float) this.wordTextSize);
            textView2.setPadding(spacing, 0, 0, 0);
            final String second = findEntryById2.traditional;
            textView2.setOnClickListener(v -> openSecondPinyin(second, v));
            titleLayout.addView(textView2);
        } else {
            TextView textView = new TextView(this.activity);
            textView.setTextColor(textColor);
            textView.setText(hanzi);
            textView.setTextSize((float) this.wordTextSize);
            textView.setOnClickListener(v -> openHeadword(hanzi, v));
            titleLayout.addView(textView);
        }
        // When the character has pinyin, it is shown at 1.25 times mainTextSize in the accent
        // colour, and a tap translates the character itself rather than the pinyin.
        String pronunciation = characterInfo.pinyin;
        if (pronunciation != null) {
            TextView textView = new TextView(this.activity);
            int padding = spacing;
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(mainTextSize * 1.25f);
            textView.setTextColor(accentColor);
            textView.setOnClickListener(v -> openTranslation(hanzi, v));
            textView.setText(pronunciation);
            titleLayout.addView(textView);
        }
        if (App.isNetworkConnected) {
            ImageView imageView = new ImageView(this.activity);
            imageView.setClickable(true);
            imageView.setOnClickListener(v -> openWebs(hanzi, v));
            imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_open));
            if (themeMode == 1) {
                imageView.setColorFilter(Color.argb(255, 255, 255, 255));
            }
            LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            openParams.setMargins(36, 0, 4, 0);
            imageView.setLayoutParams(openParams);
            titleLayout.addView(imageView);
        }
        // The rank goes through App.ordinalSuffix for display, but the tap listener passes the raw
        // number to openNumber.
        final int rank = characterInfo.rank;
        String rankText = App.ordinalSuffix(rank);
        LinearLayout rankLayout = new LinearLayout(this.activity);
        rankLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.addView(titleLayout);
        infoLayout.addView(rankLayout);
        // The rank button is shown only for ranks below 9999; the row is still added, so the
        // formation label can sit in it alone.
        if (rank < 9999) {
            View.OnClickListener listener = v -> openNumber(rank, v);
            LinearLayout.LayoutParams rankParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float rankScale = density;
            // The cast binds to rankScale before the doubling, so density 2.75 gives (int) 2.75 *
            // 2 = 4 px, not 5.
            rankParams.setMargins(0, (int) rankScale * 2, 0, (int) rankScale * 2);
            TextView textView3 = new TextView(this.activity);
            textView3.setLayoutParams(rankParams);
            textView3.setTypeface(Typeface.DEFAULT_BOLD);
            textView3.setTextColor(textColor);
            textView3.setText(rankText);
            textView3.setTextSize((float) this.numberTextSize);
            textView3.setPadding(numberPadding, 0, numberPadding, 0);
            textView3.setOnClickListener(listener);
            if (themeMode == 1) {
                textView3.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.button_np2));
            } else {
                textView3.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.button_np));
            }
            rankLayout.addView(textView3);
        }
        // getFormationType would throw on null in its String switch, so it is only called when a
        // formation code is present. Unknown codes show an empty label.
        if (characterInfo.formation != null) {
            TextView textView = new TextView(this.activity);
            textView.setTextColor(textColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText(getFormationType(characterInfo.formation));
            textView.setTextSize((float) (labelTextSize - 2));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams formationParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            formationParams.setMarginStart(spacing * 2);
            textView.setLayoutParams(formationParams);
            rankLayout.addView(textView);
        }
        String phonetic = characterInfo.phonetic;
        // An empty string counts as absent. The Semantic and Phonetic pairs share one row, and the
        // Semantic value gets extra end padding to keep them apart.
        boolean hasPhonetic = phonetic != null && phonetic.length() != 0;
        String semantic = characterInfo.semantic;
        boolean hasSemantic = semantic != null && semantic.length() != 0;
        if (hasPhonetic || hasSemantic) {
            LinearLayout partsLayout = new LinearLayout(this.activity);
            partsLayout.setOrientation(LinearLayout.HORIZONTAL);
            infoLayout.addView(partsLayout);
            if (hasSemantic) {
                partsLayout.addView(createLabel("Semantic"));
                final String semanticPart = characterInfo.semantic;
                TextView textView = new TextView(this.activity);
                textView.setTextColor(textColor);
                textView.setText(semanticPart);
                textView.setTextSize((float) this.valueTextSize);
                textView.setOnClickListener(v -> openSemanticSearch(semanticPart, v));
                textView.setPadding(0, 0, spacing * 2, 0);
                partsLayout.addView(textView);
            }
            if (hasPhonetic) {
                partsLayout.addView(createLabel("Phonetic"));
                final String phoneticPart = characterInfo.phonetic;
                TextView textView = new TextView(this.activity);
                textView.setTextColor(textColor);
                textView.setText(phoneticPart);
                textView.setTextSize((float) this.valueTextSize);
                textView.setOnClickListener(v -> openPhoneticSearch(phoneticPart, v));
                partsLayout.addView(textView);
            }
        }
        if (characterInfo.radical != null) {
            LinearLayout radicalLayout = new LinearLayout(this.activity);
            radicalLayout.setOrientation(LinearLayout.HORIZONTAL);
            infoLayout.addView(radicalLayout);
            radicalLayout.addView(createLabel("Radical"));
            final String radical = characterInfo.radical;
            TextView textView = new TextView(this.activity);
            textView.setTextColor(textColor);
            textView.setText(radical);
            textView.setTextSize((float) this.valueTextSize);
            textView.setOnClickListener(v -> openRadical(radical, v));
            radicalLayout.addView(textView);
        }
        // The CLASSIFIER badge is shown only when DictionaryFacade.hasEntry reports the character;
        // tapping it opens the classifier screen.
        if (DictionaryFacade.hasEntry(hanzi)) {
            int padding = (int) (density * 4.0f);
            LinearLayout.LayoutParams classifierParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            classifierParams.setMargins(0, 0, 0, padding + 1);
            TextView textView = new TextView(this.activity);
            textView.setLayoutParams(classifierParams);
            textView.setPadding(padding, 2, padding, 2);
            textView.setTextColor(classifierColor);
            // 4 is View.TEXT_ALIGNMENT_CENTER.
            textView.setTextAlignment(4);
            textView.setTextSize((float) labelTextSize);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.button_np3));
            textView.setOnClickListener(v -> openClassifier(hanzi, v));
            textView.setText("CLASSIFIER");
            detailLayout.addView(textView);
        }
        // A null definition leaves out both the label and the text.
        String definition = characterInfo.getDefinition();
        if (definition != null) {
            detailLayout.addView(createLabel("Definition"));
            TextView textView2 = new TextView(this.activity);
            textView2.setTextColor(textColor);
            textView2.setText(definition);
            textView2.setPadding(0, 0, 0, bottomPadding);
            textView2.setPadding(0, 0, 0, bottomPadding);
            textView2.setTextIsSelectable(true);
            // The definition text is selectable, and a SelectionActionCallback supplies the action
            // mode shown for a selection in this TextView.
            textView2.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, textView2));
            detailLayout.addView(textView2);
        }
        String hint = characterInfo.hint;
        if (hint != null && hint.length() != 0) {
            detailLayout.addView(createLabel("Hint"));
            TextView textView2 = new TextView(this.activity);
            textView2.setTextColor(textColor);
            textView2.setText(characterInfo.hint);
            textView2.setPadding(0, 0, 0, bottomPadding);
            textView2.setTextIsSelectable(true);
            textView2.setCustomSelectionActionModeCallback(new SelectionActionCallback(this.activity, textView2));
            detailLayout.addView(textView2);
        }
        // Only now are the WebView and the info column put into the header, and the details block
        // under it, so they appear in the order image, info, details.
        webView.setLayoutParams(imageParams);
        infoLayout.setLayoutParams(infoParams);
        detailLayout.setLayoutParams(detailParams);
        headerLayout.addView(webView);
        headerLayout.addView(infoLayout);
        linearLayout2.addView(detailLayout);
        LinearLayout.LayoutParams wordsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout wordsLayout = new LinearLayout(this.activity);
        wordsLayout.setLayoutParams(wordsParams);
        wordsLayout.setOrientation(LinearLayout.VERTICAL);
        // Registered before loadWordsAsync starts, so the posted result can always find this
        // layout unless the map is cleared first.
        this.wordLayouts.put(hanzi, wordsLayout);
        detailLayout.addView(wordsLayout);
        // Both lookups start while the view is still being built; their sections stay empty until
        // the results are posted back.
        loadWordsAsync(hanzi);
        LinearLayout.LayoutParams compoundsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout compoundsLayout = new LinearLayout(this.activity);
        compoundsLayout.setLayoutParams(compoundsParams);
        compoundsLayout.setOrientation(LinearLayout.VERTICAL);
        this.compoundLayouts.put(hanzi, compoundsLayout);
        detailLayout.addView(compoundsLayout);
        loadCompoundsAsync(hanzi);
        // Components come from the character's decomposition string; with an empty list, the
        // section and its [VIEW] link are left out.
        List<String> list = ComponentSearch.listComponents(characterInfo.decomposition);
        if (list.size() > 0) {
            LinearLayout.LayoutParams componentsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout componentsLayout = new LinearLayout(this.activity);
            componentsLayout.setLayoutParams(componentsParams);
            componentsLayout.setOrientation(LinearLayout.VERTICAL);
            this.componentLayouts.put(hanzi, componentsLayout);
            detailLayout.addView(componentsLayout);
            int size = list.size();
            if (hanzi != null && size > 0) {
                // This is the componentsLayout just registered, fetched back from the map so the
                // [VIEW] span can capture it and add the tree to it later.
                final LinearLayout linearLayout7 = this.componentLayouts.get(hanzi);
                final TextView textView4 = new TextView(this.activity);
                TextView textView5 = new TextView(this.activity);
                textView5.setPadding(0, 0, spacing, 0);
                textView5.setTextColor(labelColor);
                textView5.setTextSize((float) labelTextSize);
                textView5.setTypeface(Typeface.DEFAULT_BOLD);
                if (size > 1) {
                    textView5.setText("Component".concat("s"));
                } else {
                    textView5.setText("Component");
                }
                linearLayout7.addView(textView5);
                List arrayList = new ArrayList();
                StringBuilder stringBuilder2 = new StringBuilder();
                int position = 0;
                for (final String str5 : list) {
                    stringBuilder2.append(str5);
                    int end = position + str5.length();
                    ClickableSpan componentSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            activity.onTimeSpent(60);
                            searchText(str5);
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(textColor);
                            textPaint.setUnderlineText(false);
                        }
                    };
                    arrayList.add(new ClickableRange(componentSpan, position, end));
                    stringBuilder2.append("\u3000");
                    position = end + 1;
                }
                // [VIEW] always follows the components, at the current position, and its span
                // covers its six characters.
                stringBuilder2.append("[VIEW]");
                ClickableSpan viewSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        activity.onTimeSpent(175);
                        // The decomposition is parsed again on each tap. format fills levels with
                        // one LevelThreshold per linked glyph and returns the monospaced tree
                        // text.
                        ComponentSearch componentSearch = ComponentSearch.load(characterInfo.decomposition, true, 0);
                        List<LevelThreshold> levels = new ArrayList<>();
                        String tree = componentSearch.format(hanzi, levels);
                        // The components line is hidden, and with it this [VIEW] link, so the tree
                        // is added only once for each built entry view.
                        textView4.setVisibility(View.GONE);
                        HorizontalScrollView treeScroll = new HorizontalScrollView(activity);
                        treeScroll.setScrollbarFadingEnabled(false);
                        treeScroll.setHorizontalFadingEdgeEnabled(false);
                        treeScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(activity);
                        textView.setTypeface(Typeface.MONOSPACE);
                        textView.setLayoutParams(layoutParams);
                        textView.setTextColor(textColor);
                        // From API 28, setLineHeight sets an exact 10 px line height; older
                        // versions squeeze lines with a spacing multiplier of 0.84 instead.
                        if (Build.VERSION.SDK_INT >= 28) {
                            textView.setLineHeight(10);
                        } else {
                            textView.setLineSpacing(0.0f, 0.84f);
                        }
                        textView.setTextSize((float) monoTextSize);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        treeScroll.addView(textView);
                        SpannableString spannableString = new SpannableString(tree);
                        // For each level, the glyph opens a lookup, its reading opens a
                        // translation, and a longer word after it opens a lookup of that word.
                        for (final LevelThreshold levelThreshold : levels) {
                            final String glyph = String.valueOf(levelThreshold.glyph);
                            ClickableSpan glyphSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint textPaint) {
                                    super.updateDrawState(textPaint);
                                    textPaint.setColor(textColor);
                                    textPaint.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    activity.showLookup(glyph);
                                }
                            };
                            ClickableSpan readingSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint textPaint) {
                                    super.updateDrawState(textPaint);
                                    textPaint.setColor(accentColor);
                                    textPaint.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    activity.translateTo(glyph, "zh-cn");
                                }
                            };
                            ClickableSpan wordSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint textPaint) {
                                    super.updateDrawState(textPaint);
                                    textPaint.setColor(textColor);
                                    textPaint.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View view) {
                                    activity.showLookup(levelThreshold.word);
                                }
                            };
                            // Offsets follow the layout produced by format. With offset 10 and
                            // readingLength 3, the glyph span covers 10–12 and the reading covers
                            // 12–15.
                            int readingStart = levelThreshold.offset + 2;
                            int readingEnd = levelThreshold.readingLength + readingStart;
                            spannableString.setSpan(readingSpan, readingStart, readingEnd, 33);
                            int offset = levelThreshold.offset;
                            spannableString.setSpan(glyphSpan, offset, offset + 2, 33);
                            int wordLength = levelThreshold.wordLength;
                            // The word span starts one character past the reading. Continuing the
                            // example, wordLength 4 gives 16–19; a word length of 1 or less gets
                            // no span.
                            if (wordLength > 1) {
                                spannableString.setSpan(wordSpan, readingEnd + 1, readingEnd + wordLength, 33);
                            }
                        }
                        textView.setText(spannableString);
                        // The tree is added to the component container below the hidden line; the
                        // HorizontalScrollView lets wide trees scroll sideways.
                        linearLayout7.addView(treeScroll);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(positiveColor);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        textPaint.setUnderlineText(false);
                        textPaint.setTextSize(((float) (mainTextSize - 5)) * density);
                    }
                };
                // The [VIEW] range comes after the last component's separator. For example,
                // components of length 1 and 1 give spans 0–1 and 2–3, and [VIEW] gets 4–10.
                arrayList.add(new ClickableRange(viewSpan, position, position + 6));
                stringBuilder2.append("\u3000");
                String componentText;
                if (stringBuilder2.length() > 0) {
                    stringBuilder2.append(" ");
                    componentText = stringBuilder2.substring(0, stringBuilder2.length() - 1);
                } else {
                    componentText = "";
                }
                SpannableString spannableString2 = new SpannableString(componentText);
                for (ClickableRange next : (List<ClickableRange>) arrayList) {
                    spannableString2.setSpan(next.span, next.start, next.end, 33);
                }
                textView4.setMovementMethod(LinkMovementMethod.getInstance());
                textView4.setText(spannableString2, TextView.BufferType.SPANNABLE);
                textView4.setTextSize((float) (mainTextSize - 2));
                textView4.setTextColor(textColor);
                textView4.setPadding(0, 0, 0, bottomPadding);
                linearLayout7.addView(textView4);
            }
        }
        // Loaded last, once the view tree is complete; with a null base URL, the HTML from
        // App.buildSvgHtml is rendered as static content.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The similars are looked up for the whole word in this.word, not the current character,
        // so every tab shows the same list; it is shown only with two or more entries.
        List<String> similarWords = DictionaryFacade.getSimilarWords(this.word);
        if (similarWords.size() > 1) {
            LinearLayout.LayoutParams similarsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout similarsLayout = new LinearLayout(this.activity);
            similarsLayout.setLayoutParams(similarsParams);
            similarsLayout.setOrientation(LinearLayout.VERTICAL);
            detailLayout.addView(similarsLayout);
            TextView textView = new TextView(this.activity);
            similarsLayout.addView(createLabel("Similars"));
            List similarRanges = new ArrayList();
            StringBuilder stringBuilder3 = new StringBuilder();
            int position = 0;
            for (final String str6 : similarWords) {
                stringBuilder3.append(str6);
                int end = str6.length() + position;
                ClickableSpan similarSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        activity.onTimeSpent(60);
                        searchText(str6);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setColor(textColor);
                        textPaint.setUnderlineText(false);
                    }
                };
                similarRanges.add(new ClickableRange(similarSpan, position, end));
                stringBuilder3.append("\u3000");
                position = end + 1;
            }
            // "[COMPARE]" is nine characters, which is why its span ends at position + 9.
            stringBuilder3.append("[COMPARE]");
            ClickableSpan compareSpan = new ClickableSpan() {
                private void onDismissed(DialogInterface dialogInterface) {
                    if (((ConfirmDialog) dialogInterface).confirmed) {
                        Intent intent = new Intent(activity, UpgradeActivity.class);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onClick(View view) {
                    activity.onTimeSpent(150);
                    if (activity.hasUnlockedFeatures()) {
                        Intent intent = new Intent(activity, SimilarsActivity.class);
                        // The compare screen gets the whole word as "qx", matching how the list
                        // was looked up.
                        intent.putExtra("qx", ZiFragment.this.word);
                        activity.startActivity(intent);
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "Upgrade required!",
                                "Please purchase at least 1 'Upgrade' to enable [Compare] button.", "Upgrade");
                        confirmDialog.setOnDismissListener(dialog -> onDismissed(dialog));
                        confirmDialog.show();
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(positiveColor);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setUnderlineText(false);
                    textPaint.setTextSize(((float) (mainTextSize - 5)) * density);
                }
            };
            similarRanges.add(new ClickableRange(compareSpan, position, position + 9));
            stringBuilder3.append("\u3000");
            String similarText;
            if (stringBuilder3.length() > 0) {
                stringBuilder3.append(" ");
                similarText = stringBuilder3.substring(0, stringBuilder3.length() - 1);
            } else {
                similarText = "";
            }
            SpannableString spannableString3 = new SpannableString(similarText);
            for (ClickableRange clickableRange : (List<ClickableRange>) similarRanges) {
                spannableString3.setSpan(clickableRange.span, clickableRange.start, clickableRange.end, 33);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString3, TextView.BufferType.SPANNABLE);
            textView.setTextSize((float) (mainTextSize - 2));
            textView.setTextColor(textColor);
            textView.setPadding(0, 0, 0, bottomPadding);
            similarsLayout.addView(textView);
        }
        return linearLayout2;
    }

    /**
     * Sets up the two layout maps, the component map and the thread pool before any view is built;
     * buildEntryView and the async callbacks rely on them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.wordLayouts = new HashMap<>();
        this.compoundLayouts = new HashMap<>();
        this.componentLayouts = new HashMap<>();
        this.executor = ThreadPools.createPool();
    }

    /**
     * Inflates the layout and builds entries and tabs for each character of word, then loads ads.
     * Sizes, colours and the first entry are left to onStart.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        int i = 0;
        this.view = layoutInflater.inflate(R.layout.fragment_zi, viewGroup, false);
        this.container = this.view.findViewById(R.id.layout);
        this.tabs = this.view.findViewById(R.id.tabs_);
        View findViewById = this.view.findViewById(R.id.divider);
        this.contentLayout = this.view.findViewById(R.id.cLayout);
        this.scrollView = this.view.findViewById(R.id.scrollView);
        // The loop walks UTF-16 chars, so each char becomes one entry and one tab; a character
        // outside the Basic Multilingual Plane would give two.
        int length = this.word.length();
        this.entries = new ArrayList<>(length);
        for (; i < length; i++) {
            String valueOf = String.valueOf(this.word.charAt(i));
            CharacterInfo findCharacter = DictionaryFacade.findCharacter(valueOf);
            if (findCharacter != null) {
                this.entries.add(findCharacter);
            } else {
                // Characters unknown to findCharacter still get an entry so that tab positions
                // stay in step with the entries list.
                CharacterInfo placeholderInfo = new CharacterInfo();
                placeholderInfo.hanzi = valueOf;
                placeholderInfo.placeholder = 1;
                this.entries.add(placeholderInfo);
            }
            this.tabs.addTab(this.tabs.newTab().setText(valueOf));
        }
        // After the loop, i equals the word's length, so a one-character or empty word hides the
        // tab strip and its divider.
        if (i < 2) {
            this.tabs.setVisibility(View.GONE);
            findViewById.setVisibility(View.GONE);
        }
        // Only a change of selection rebuilds the view; reselecting the current tab does nothing.
        this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                showEntry();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadAds();
        return this.view;
    }

    /**
     * The executor is shut down through ThreadPools after the fragment's own teardown; results
     * posted after this may still run on the main looper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadPools.shutdownService(this.executor);
    }

    /**
     * Banners load only when the activity has ads enabled; both ad views in the layout are passed
     * to AdsHelper, with null as the first argument.
     */
    public void loadAds() {
        if (this.activity.adsEnabled) {
            AdsHelper.loadAdBanner(null, (AdView) this.view.findViewById(R.id.mrect1Primary), (BannerView) this.view.findViewById(R.id.mrect1Secondary));
        }
    }

    /**
     * Removes the previous entry's views before adding the new one, so only one character is shown
     * at a time; selectedTab must be a valid index into entries.
     */
    public void showEntry() {
        this.contentLayout.removeAllViews();
        CharacterInfo characterInfo = this.entries.get(this.selectedTab);
        this.contentLayout.addView(buildEntryView(characterInfo));
    }

    /**
     * Resets the async target maps, works out every size and colour from the preferences and the
     * theme, and then builds the selected entry. It does this only once the view and container
     * exist, so the first showEntry happens here and not in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Clearing the maps drops any layouts from a previous build, so lookups still in flight
        // from before find nothing and add nothing.
        HashMap<String, LinearLayout> hashMap = this.wordLayouts;
        if (hashMap != null) {
            hashMap.clear();
        } else {
            this.wordLayouts = new HashMap<>();
        }
        HashMap<String, LinearLayout> hashMap2 = this.compoundLayouts;
        if (hashMap2 != null) {
            hashMap2.clear();
        } else {
            this.compoundLayouts = new HashMap<>();
        }
        if (this.view != null && this.container != null) {
            // The text-size preference defaults to 1. A value outside 0–2 matches no branch, so
            // the sizes from the constructor or the last run remain.
            int sizeMode = this.prefs.getInt(DictionaryFacade.textSizeKey, 1);
            // The large setting falls back to medium unless PrefsStore.isWideScreen reports true
            // for the window with 420.
            if (sizeMode == 2 && !PrefsStore.isWideScreen(this.activity.getWindowManager(), 420)) {
                sizeMode = 1;
            }
            int baseImageSize = getResources().getInteger(R.integer.zi);
            this.imageSize = baseImageSize;
            if (sizeMode == 0) {
                mainTextSize = 18;
                this.numberTextSize = 16;
                this.monoTextSize = 18;
                labelTextSize = 13;
                this.fontScale = 0.9f;
                this.subTextSize = 11;
                bottomPadding = 3;
                this.strokeWidth = 1;
                this.imageSize = baseImageSize;
            } else if (sizeMode == 1) {
                mainTextSize = 21;
                this.numberTextSize = 18;
                this.monoTextSize = 20;
                labelTextSize = 14;
                bottomPadding = 4;
                this.strokeWidth = 2;
                this.fontScale = 1.0f;
                this.subTextSize = 16;
                // The double product is truncated; if the resource value were 100, medium would
                // give 110 and large 120.
                this.imageSize = (int) ((double) baseImageSize * 1.1d);
            } else if (sizeMode == 2) {
                mainTextSize = 26;
                this.numberTextSize = 22;
                this.monoTextSize = 24;
                labelTextSize = 15;
                bottomPadding = 5;
                this.strokeWidth = 3;
                this.fontScale = 1.1f;
                this.subTextSize = 21;
                this.imageSize = (int) ((double) baseImageSize * 1.2d);
            }
            // The derived sizes follow mainTextSize: with 21, the word text is (int) 25.2 = 25 and
            // the value text is 21.
            this.wordTextSize = (int) (((double) mainTextSize) * 1.2d);
            this.valueTextSize = mainTextSize;
            // numberTextSize / 2 is integer division, so medium's 18 gives (9 − 2) × density,
            // which is 14 px at density 2.0.
            this.innerPadding = (int) ((this.numberTextSize / 2 - 2.0f) * density);
            this.subTextSize = (int) (this.subTextSize * density);
            // These lines convert the chosen values to pixels. Each branch above sets
            // bottomPadding again first, so it is not scaled twice.
            bottomPadding = (int) (density * bottomPadding);
            this.strokeWidth = (int) (this.strokeWidth * density);
            int textColorId;
            int accentColorId;
            int labelColorId;
            int wordColorId;
            int posColorId;
            int whiteColorId;
            // themeMode 1 picks the second colour set and a black background for the container;
            // any other value gives the first set on white.
            if (themeMode == 1) {
                textColorId = R.color.text2;
                accentColorId = R.color.sound2;
                labelColorId = R.color.header2;
                wordColorId = R.color.word_c2;
                posColorId = R.color.pos2;
                whiteColorId = R.color.white;
                this.container.setBackgroundColor(Color.BLACK);
            } else {
                textColorId = R.color.text;
                accentColorId = R.color.sound;
                labelColorId = R.color.header;
                wordColorId = R.color.word_c;
                posColorId = R.color.pos1;
                whiteColorId = R.color.black;
                this.container.setBackgroundColor(Color.WHITE);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // A zero density falls back to a width of 360; otherwise the real pixel width is used.
            if (displayMetrics.density != 0.0f) {
                this.screenWidth = displayMetrics.widthPixels;
            } else {
                this.screenWidth = 360;
            }
            // The static colours are shared with every span. Both positiveColor and
            // classifierColor come from R.color.positive.
            positiveColor = ContextCompat.getColor(this.activity, R.color.positive);
            this.wordColor = ContextCompat.getColor(this.activity, wordColorId);
            textColor = ContextCompat.getColor(this.activity, textColorId);
            labelColor = ContextCompat.getColor(this.activity, labelColorId);
            this.accentColor = ContextCompat.getColor(this.activity, accentColorId);
            this.posColor = ContextCompat.getColor(this.activity, posColorId);
            this.whiteColor = ContextCompat.getColor(this.activity, whiteColorId);
            this.classifierColor = ContextCompat.getColor(this.activity, R.color.positive);
            // Entry views are built only after every size and colour above has been set, since
            // buildEntryView reads them directly.
            showEntry();
        }
    }

    /**
     * Only TextViews with non-null text open the character list, with mode "-" and the trimmed
     * text as "w"; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null) {
                String trimmed = text.toString().trim();
                Intent intent = new Intent(this.activity, ZiListActivity.class);
                intent.putExtra("m", "-");
                intent.putExtra("w", trimmed);
                startActivity(intent);
            }
        }
    }

    /**
     * Passes the character to activity.translateTo with the "zh-cn" language code, the same code
     * used by the reading spans in the component tree.
     */
    private void openTranslation(final String str, View view) {
        this.activity.translateTo(str, "zh-cn");
    }

    /**
     * Opens the character list for the raw rank number, not the ordinal text shown on the button.
     */
    private void openNumber(final int i, View view) {
        App.openZiListById(this.activity, i);
    }

    /**
     * Semantic and phonetic taps both go through App.openWordAndRecord and differ only in which
     * part they pass.
     */
    private void openSemanticSearch(final String str, View view) {
        App.openWordAndRecord(this.activity, str);
    }

    private void openPhoneticSearch(final String str, View view) {
        App.openWordAndRecord(this.activity, str);
    }

    /**
     * A radical tap opens the character list for that radical through App.openZiList.
     */
    private void openRadical(final String str, View view) {
        App.openZiList(this.activity, str);
    }

    /**
     * All in-text links for words, compounds, components and similars end here, which opens a
     * lookup in the hosting activity.
     */
    private void searchText(final String str) {
        this.activity.showLookup(str);
    }

    /**
     * Turns the one-letter formation code into the upper-case label shown beside the rank.
     */
    public String getFormationType(String str) {
        String type;
        switch (str) {
            case "g":
                type = "PICTOGRAPHIC";
                break;
            case "i":
                type = "IDEOGRAPHIC";
                break;
            case "p":
                type = "PICTOPHONETIC";
                break;
            // Any other code gives an empty string, which still adds an empty label view in
            // buildEntryView.
            default:
                type = "";
                break;
        }
        return type;
    }
}
