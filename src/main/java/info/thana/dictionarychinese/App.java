/*
 * Application subclass that also serves as a static toolbox for the dictionary app. onCreate
 * stores the instance that getAppContext, the icon loaders, the preference helpers and
 * getScreenLayoutSize read, so those must not run before it. The open* helpers build intents for
 * the word, list, translator and upgrade screens, first asking a calling BaseActivity to refresh
 * later and clearing pendingWords whenever a word is opened. buildSvgHtml turns a character's
 * comma-separated stroke and median paths into an animated SVG page, and renderCharacterViews
 * loads that page into one WebView per character. Shared mutable state lives in public static
 * fields: the word back stack, the current word and the page reload flags.
 */
package info.thana.dictionarychinese;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.model.CharacterInfo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.MainActivity;
import info.thana.dictionarychinese.activity.TranslatorsActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;
import info.thana.dictionarychinese.activity.WordActivity;
import info.thana.dictionarychinese.activity.ZiListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class App extends Application {
    private static Application application;
    public static boolean isNetworkConnected;
    /**
     * Earlier words, appended by setCurrentWord whenever the current word is replaced by a
     * different one.
     */
    public static ArrayList<String> backStack = new ArrayList<>();
    /**
     * Emptied by each openWord variant before it starts the word screen.
     */
    public static ArrayList<String> pendingWords = new ArrayList<>();
    public static String currentWord = null;
    /**
     * Reload flags; updateTextSize sets all four to true.
     */
    public static boolean reloadVocabularyPage = false;
    public static boolean reloadPinyinPage = false;
    public static boolean reloadComposePage = false;
    public static boolean reloadRadicalPage = false;
    public static int launchCount = 0;
    /**
     * -1 means the screen size class has not been read yet; getScreenLayoutSize caches it here.
     */
    static int screenLayoutSize = -1;
    public static void openTranslators(BaseActivity a, String q) {
        // A null or empty query does nothing. A query whose language can't be detected also starts
        // nothing, although the refresh mark has already been set.
        if (q != null && q.length() > 0) {
            a.markPendingRefresh();
            Language cld = Language.detect(q, "en");
            if (cld != null) {
                SuggestionItem suggestionItem = new SuggestionItem(q, cld.code);
                Intent intent = new Intent(a, TranslatorsActivity.class);
                intent.putExtra("w", suggestionItem);
                a.startActivity(intent);
            }
        }
    }
    public static void openUpgrade(Context c, String u) {
        Intent intent = new Intent(c, UpgradeActivity.class);
        // The extra is added only for a non-null argument, so the upgrade screen can tell whether
        // one was given.
        if (u != null) {
            intent.putExtra("kid", u);
        }
        c.startActivity(intent);
    }
    public static void openWordNewTask(Context c, String w) {
        if (c instanceof BaseActivity) {
            ((BaseActivity) c).markPendingRefresh();
            if (c instanceof MainActivity) {
                ((MainActivity) c).hideKeyboardAndClearFocus();
            }
        }
        Intent intent = new Intent(c, WordActivity.class);
        intent.putExtra("w", w);
        // Only CLEAR_TOP is added, so if a WordActivity is already in the task, the activities
        // above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (pendingWords != null) pendingWords.clear();
        c.startActivity(intent);
    }
    /**
     * A plain launch with no flags and no refresh mark, so a new WordActivity is stacked on the
     * current screen.
     */
    public static void openWord(Context c, String w) {
        Intent intent = new Intent(c, WordActivity.class);
        intent.putExtra("w", w);
        if (pendingWords != null) pendingWords.clear();
        c.startActivity(intent);
    }
    public static void openWordSingleTop(Context c, String w) {
        if (c instanceof BaseActivity) {
            ((BaseActivity) c).markPendingRefresh();
        }
        Intent intent = new Intent(c, WordActivity.class);
        intent.putExtra("w", w);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (pendingWords != null) pendingWords.clear();
        c.startActivity(intent);
    }
    public static void openWordAndRecord(Context c, String w) {
        if (c instanceof BaseActivity) {
            ((BaseActivity) c).markPendingRefresh();
            if (c instanceof MainActivity) {
                ((MainActivity) c).hideKeyboardAndClearFocus();
            }
        }
        // The word is added to FavoriteStore before the screen opens. The word screen receives it
        // under "w" like the other variants, plus "z" set to 1.
        FavoriteStore.add(w);
        Intent intent = new Intent(c, WordActivity.class);
        intent.putExtra("w", w);
        intent.putExtra("z", 1);
        if (pendingWords != null) pendingWords.clear();
        c.startActivity(intent);
    }
    @SuppressLint("ClickableViewAccessibility")
    public static void renderCharacterViews(Context c, LinearLayout l, String q) {
        // Each UTF-16 unit of q is looked up on its own. Characters with no dictionary entry are
        // dropped, so there can be fewer views than q has characters.
        int len = q.length();
        List<CharacterInfo> data = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            CharacterInfo ci = DictionaryFacade.findCharacter(String.valueOf(q.charAt(i)));
            if (ci != null)
                data.add(ci);
        }
        float density = c.getResources().getDisplayMetrics().density;
        // Old views are removed only after the lookups, so an empty or unmatched query leaves the
        // layout empty.
        l.removeAllViews();
        int i = 0;
        for (CharacterInfo d : data) {
            String html = buildSvgHtml(d);
            int size;
            // Views are 64dp squares. At density 2 that is 128px, and every view after the first
            // gets a -8dp (-16px) left margin so that neighbours overlap slightly.
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(size = (int) (64.0f * density), size);
            WebView htmlView = new WebView(c);
            if (i == 0) {
                cp.setMargins(0, 0, 0, 0);
            } else {
                cp.setMargins((int) (-8.0f * density), 0, 0, 0);
            }
            htmlView.setLayoutParams(cp);
            htmlView.setId(View.generateViewId());
            htmlView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // Replays the stroke animation when the view is tapped
            htmlView.setOnTouchListener((v, e) -> {
                // Reloading when the finger lifts reruns the CSS animations from the start.
                // Returning false leaves the touch to the WebView's own handling.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    htmlView.clearFormData();
                    htmlView.clearCache(true);
                    htmlView.clearAnimation();
                    htmlView.reload();
                }
                return false;
            });
            l.addView(htmlView);
            i++;
        }
    }
    public static int randomInt(int l, int h) {
        // Returns a value from l inclusive to h exclusive, so randomInt(3, 7) gives 3, 4, 5 or 6.
        // h must be greater than l, since nextInt throws IllegalArgumentException for a bound of
        // zero or less.
        return new Random().nextInt(h - l) + l;
    }
    public static void restartApp(Context context) {
        Intent mStartActivity = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so MainActivity comes up alone.
        // The start is requested before the process ends.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mStartActivity);
        // Ends the whole process, so the static state in this class starts from its defaults on
        // the next launch.
        Runtime.getRuntime().exit(0);
    }
    public static void showSnackbar(Context c, ViewGroup v, String m, int t, String a, View.OnClickListener l) {
        Snackbar snackbar = Snackbar.make(v, m, t);
        // The action button is added only when both its label and its listener are given.
        if (a != null && l != null) {
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction(a, l);
        }
        TypedValue accentColor = new TypedValue();
        // resolveRefs is true, so data holds the final value of the theme's accentColor.
        c.getTheme().resolveAttribute(R.attr.accentColor, accentColor, true);
        int color = accentColor.data;
        ViewGroup sbl = (ViewGroup)snackbar.getView();
        sbl.setBackgroundColor(color);
        ViewGroup.LayoutParams lp = sbl.getLayoutParams();
        // The parent decides the layout params type. In a CoordinatorLayout or a FrameLayout the
        // bar is pinned to the bottom at full width; any other parent keeps the default placement.
        if(lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams cp = (CoordinatorLayout.LayoutParams)lp;
            cp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
            cp.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            sbl.setLayoutParams(cp);
        } else {
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)lp;
                fp.gravity = Gravity.BOTTOM;
                fp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                sbl.setLayoutParams(fp);
            }
        }
        snackbar.show();
    }
    public static String buildSvgHtml(CharacterInfo d) {
        String html, f = "", p = "", t = "";
        // A null character, or one missing either path list, gets only the empty practice grid
        // with no strokes.
        if (d == null || d.strokes == null || d.strokes.length() == 0 ||
                d.medians == null || d.medians.length() == 0) {
            html = "<!DOCTYPE html><html><body><svg version=\"1.1\" viewBox=\"0 0 1024 1024\" xmlns=\"http://www.w3.org/2000/svg\"><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"2\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"128\" y1=\"0\" x2=\"128\" y2=\"256\"/><line x1=\"0\" y1=\"128\" x2=\"256\" y2=\"128\"/></g><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"3\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"0\"/><line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"0\" y1=\"256\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"256\" y2=\"256\"/></g></svg></body></html>";
            return html;
        }
        // Per-stroke CSS in which the "#a", "#k" and "#t" markers become the element id, the
        // keyframes name and the delay. The dash offset of 2128 exceeds the dash length of 2000,
        // so the stroke starts hidden and is drawn in red as the offset falls to zero over the
        // first 80% of a one-second run, then turns black. "both" keeps it hidden until its delay
        // begins.
        final String template1 = "@keyframes #k {\nfrom {\nstroke: red;stroke-dashoffset:2128;stroke-width: 128;}\n80% {\nanimation-timing-function: step-end;stroke: red;stroke-dashoffset: 0;stroke-width: 128;}\nto {\nstroke: black;stroke-width: 128;}\n}\n##a {\nanimation: #k 1.0s both;animation-delay: #ts;animation-timing-function: linear;}";
        final String clipTemplate = "<clipPath id=\"#a\"><path d=\"#p\"/></clipPath>\n";
        final String pathTemplate = "<path clip-path=\"url(##a)\" d=\"#p\" fill=\"none\" id=\"#a\" stroke-dasharray=\"2000\" stroke-linecap=\"round\"/>";
        // Delays rise by the scale preference for each stroke, starting at one step. With a step
        // of 0.5 and three strokes the delays are 0.5s, 1.0s and 1.5s.
        double step = PrefsStore.getScale();
        double time = step;
        // Entries of strokes are filled as gray shapes and used as clip paths; entries of medians
        // are the lines stroked through them. medians must split into at least as many entries as
        // strokes, or the index into ps fails.
        String[] pp = d.strokes.split(",");
        String[] ps = d.medians.split(",");
        for (int i = 0, ppl = pp.length; i < ppl; i++) {
            String is = String.valueOf(i);
            String ai = "ani" + is;
            String ts = String.valueOf(time);
            // For stroke 0, "##a" becomes "#ani0", the CSS id selector for that stroke's path.
            // "#t" is replaced last, so "#ts" becomes a delay such as "0.5s".
            f += template1.replace("#a", ai).replace("#k", "keyframes" + is).replace("#t", ts);
            p += "<path d=\"#p\" fill=\"lightgray\"/>".replace("#p", pp[i]);
            // Each animated median is clipped to its own stroke shape, so the 128-wide line shows
            // only inside that outline.
            t += clipTemplate.replace("#a", ai).replace("#p", pp[i]) + pathTemplate.replace("#a", ai).replace("#p", ps[i]);
            time += step;
        }
        // The grid groups at scale 4 stretch 256-unit lines over the 1024 viewBox: two diagonals,
        // a center cross and a border, all dotted.
        final String template3 = "<!DOCTYPE html><html><body><svg version=\"1.1\" viewBox=\"0 0 1024 1024\" xmlns=\"http://www.w3.org/2000/svg\"><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"2\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"128\" y1=\"0\" x2=\"128\" y2=\"256\"/><line x1=\"0\" y1=\"128\" x2=\"256\" y2=\"128\"/></g><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"3\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"0\"/><line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"0\" y1=\"256\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"256\" y2=\"256\"/></g><g transform=\"scale(1, -1) translate(0, -900)\"><style type=\"text/css\">#f</style>#p</g></svg></body></html>";
        // The gray shapes come before the animated paths, so the animation draws over them. The
        // group transform maps y to 900 - y, so y 900 lands at the top and y 0 near the bottom.
        html = template3.replace("#f", f).replace("#p", p + t);
        return html;
    }
    public static String buildStaticSvgHtml(CharacterInfo d) {
        String html, p = "";
        // Static variant with only the stroke shapes, filled black and not animated. An empty
        // string is returned when either path list is missing, even though medians are not drawn
        // here.
        if (d.strokes == null || d.strokes.length() == 0 ||
                d.medians == null || d.medians.length() == 0) return "";
        String[] pp = d.strokes.split(",");
        for (String ppi : pp)
            p += "<path d=\"#p\" fill=\"black\"/>".replace("#p", ppi);
        final String template3 = "<!DOCTYPE html><html><body><svg version=\"1.1\" viewBox=\"0 0 1024 1024\" xmlns=\"http://www.w3.org/2000/svg\"><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"2\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"128\" y1=\"0\" x2=\"128\" y2=\"256\"/><line x1=\"0\" y1=\"128\" x2=\"256\" y2=\"128\"/></g><g stroke=\"lightgray\" stroke-dasharray=\"1,1\" stroke-width=\"3\" transform=\"scale(4, 4)\"><line x1=\"0\" y1=\"0\" x2=\"256\" y2=\"0\"/><line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"256\"/><line x1=\"0\" y1=\"256\" x2=\"256\" y2=\"256\"/><line x1=\"256\" y1=\"0\" x2=\"256\" y2=\"256\"/></g><g transform=\"scale(1, -1) translate(0, -900)\"><style type=\"text/css\">#f</style>#p</g></svg></body></html>";
        html = template3.replace("#f", "").replace("#p", p);
        return html;
    }

    private static Drawable speakWordIcon;
    private static Drawable speakIcon;
    private static int speakIconHeight = 0;
    /**
     * Theme 1 gives black; 0 and any other value give white.
     */
    public static Drawable getThemeDrawable(int theme) {
        switch (theme) {
            case 1:
                return new ColorDrawable(Color.BLACK);
            default:
            case 0:
                return new ColorDrawable(Color.WHITE);
        }
    }
    public static void clearDrawableCache() {
        // The next getSpeakIcon or getSpeakWordIcon call loads a fresh drawable.
        speakWordIcon = null;
        speakIcon = null;
    }
    public static String escapeSql(String s) {
        // Null or empty input gives "". Otherwise single quotes are doubled and backslashes
        // removed, so O'Neil\ becomes O''Neil.
        return s == null || s.length() == 0 ?
                "" :
                s.replace("'", "''").
                        replace("\\", "");

    }
    private static Drawable getSpeakWordIcon() {
        if (speakWordIcon == null) {
            Context c = getAppContext();
            speakWordIcon = ContextCompat.getDrawable(c, R.drawable.ic_speak_w);
            // speakIconHeight is shared by both icons and holds the height of whichever was loaded
            // last.
            speakIconHeight = speakWordIcon.getIntrinsicHeight();
        }
        return speakWordIcon;
    }
    public static Drawable getSpeakIcon() {
        if (speakIcon == null) {
            Context c = getAppContext();
            speakIcon = ContextCompat.getDrawable(c, R.drawable.ic_speak);
            speakIconHeight = speakIcon.getIntrinsicHeight();
        }
        return speakIcon;
    }
    public static ImageSpan createSpeakIconSpan(float sizeRand, int speakType) {
        // speakType 1 selects the word icon; any other value selects the plain speak icon.
        Drawable icon = speakType == 1 ? App.getSpeakWordIcon() : App.getSpeakIcon();
        if (icon != null) {
            return new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    // Bounds are set on every draw as a square of the shared icon height times
                    // sizeRand.
                    icon.setBounds(0, 0, (int) (speakIconHeight * sizeRand), (int) (speakIconHeight * sizeRand));
                    canvas.save();
                    // Placement example with a 40px icon, sizeRand 1, font top -30, font bottom 8
                    // and a line bottom of 100. Half the icon is 20, and 38/2 - 20 = -1. Then 100
                    // - 40 + 1 = 61, so the icon's top sits at y 61.
                    int transY = (int) (icon.getIntrinsicHeight() * sizeRand / 2);
                    int ascentY = paint.getFontMetricsInt().top;
                    int descentY = paint.getFontMetricsInt().bottom;
                    transY = ((descentY - ascentY) / 2) - transY;
                    transY = bottom - icon.getBounds().bottom - transY;
                    // save and restore keep this translation from affecting later drawing on the
                    // canvas.
                    canvas.translate(x, transY);
                    icon.draw(canvas);
                    canvas.restore();
                }
            };
        }
        return null;
    }
    public static String ordinalSuffix(int i) {
        // Numbers of 9999 and above give "". Endings 11 to 13 take "th": 1 gives 1st, 12 gives
        // 12th, 112 gives 112th and 23 gives 23rd.
        if (i < 9999) {
            int j = i % 10, k = i % 100;
            if (j == 1 && k != 11) return i + "st";
            if (j == 2 && k != 12) return i + "nd";
            if (j == 3 && k != 13) return i + "rd";
            return i + "th";
        }
        return "";
    }
    public static int getScreenLayoutSize() {
        // The size class is read once from the application configuration. If any step yields null,
        // the value stays -1 and is read again on the next call.
        if (screenLayoutSize == -1) {
            Context context = application.getApplicationContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        // The mask keeps only the size bits, which compare with the
                        // Configuration.SCREENLAYOUT_SIZE_* constants.
                        screenLayoutSize = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                    }
                }
            }
        }
        return screenLayoutSize;
    }
    @ColorInt
    public static int getAccentColor(Context c) {
        TypedValue accentColor = new TypedValue();
        c.getTheme().resolveAttribute(R.attr.accentColor, accentColor, true);
        return accentColor.data;
    }
    @ColorInt
    public static int getAccentColor2(Context c) {
        TypedValue accentColor2 = new TypedValue();
        c.getTheme().resolveAttribute(R.attr.accentColor2, accentColor2, true);
        return accentColor2.data;
    }
    public static boolean isNetworkAvailable(Context c) {
        // Also refreshes the shared isNetworkConnected flag. A null context or a missing service
        // leaves it false, and a connection still being set up counts as connected.
        isNetworkConnected = false;
        if (c != null) {
            ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                isNetworkConnected = info != null && info.isConnectedOrConnecting();
            }
        }
        return isNetworkConnected;
    }
    public static boolean isPackageInstalled(String packageName) {
        boolean packageFound = false;
        // A linear scan over the installed applications; packageName must be non-null.
        List<ApplicationInfo> ll = getAppContext().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo li: ll) {
            if (packageName.equals(li.packageName)) {
                packageFound = true;
                break;
            }
        }
        return packageFound;
    }
    public static void saveLastUpdate() {
        // The timestamp text uses the device's default locale and is stored under "last" in the
        // same preferences file that getLastUpdate reads.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Context c = getAppContext();
        SharedPreferences.Editor editor =
                c.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE).edit();
        editor.putString("last", now);
        editor.apply();
    }
    @Override public void onCreate() {
        super.onCreate();
        isNetworkConnected = false;
        // Set first, so getAppContext works from here on, including during the two init calls that
        // follow.
        application = this;
        PrefsStore.initPrefs();
        AdsHelper.initAds();
    }
    public static Context getAppContext() {
        return application.getApplicationContext();
    }
    public static String getLastUpdate() {
        Context c = getAppContext();
        SharedPreferences preferences =
                c.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        // Returns "-" when saveLastUpdate has never run.
        return preferences.getString("last", "-");
    }
    @ColorInt
    public static int getGray3Color(Context c) {
        return ContextCompat.getColor(c, R.color.gray3);
    }
    public static int getThemeStyle() {
        // Accent preferences 0 to 7 pick a themed style; any other value falls back to gray.
        switch (PrefsStore.getAccentColor()) {
            default: return R.style.AppCompatTheme_NoStatus_gray;
            case 7: return R.style.AppCompatTheme_NoStatus_gold;
            case 6: return R.style.AppCompatTheme_NoStatus_silver;
            case 5: return R.style.AppCompatTheme_NoStatus_brown;
            case 4: return R.style.AppCompatTheme_NoStatus_orange;
            case 3: return R.style.AppCompatTheme_NoStatus_pink;
            case 2: return R.style.AppCompatTheme_NoStatus_green;
            case 1: return R.style.AppCompatTheme_NoStatus_blue;
            case 0: return R.style.AppCompatTheme_NoStatus_red;
        }
    }
    @ColorInt
    public static int getGray6Color(Context c) {
        return ContextCompat.getColor(c, R.color.gray6);
    }
    @ColorInt
    public static int getSoundColor(Context c) {
        return ContextCompat.getColor(c, R.color.sound);
    }
    public static void clearCurrentWord() {
        currentWord = null;
    }
    public static void openZiList(Context a, String q) {
        // The refresh mark and keyboard hiding happen even when q is empty and no screen opens.
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).markPendingRefresh();
            if (a instanceof MainActivity) {
                ((MainActivity) a).hideKeyboardAndClearFocus();
            }
        }
        if (q != null && q.length() > 0) {
            Intent intent = new Intent(a, ZiListActivity.class);
            // "m" names which extra carries the query: "m1" for a string, as here, or "m2" for the
            // numeric id used by openZiListById.
            intent.putExtra("m", "m1");
            intent.putExtra("m1", q);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            a.startActivity(intent);
        }
    }
    public static void openZiListById(Context a, int id) {
        if (a instanceof BaseActivity) {
            ((BaseActivity) a).markPendingRefresh();
            if (a instanceof MainActivity) {
                ((MainActivity) a).hideKeyboardAndClearFocus();
            }
        }
        Intent intent = new Intent(a, ZiListActivity.class);
        intent.putExtra("m", "m2");
        intent.putExtra("m2", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(intent);
    }
    public static String setCurrentWord(String w) {
        // Repeating the current word does not push it again. w must be non-null once a current
        // word exists, since compareTo is called with it.
        if (currentWord != null && currentWord.compareTo(w) != 0) {
            backStack.add(currentWord);
        }
        currentWord = w;
        return w;
    }
    /**
     * Called after the text size setting changes. Sets the four reload flags so that the main
     * screen's fragments reload with the new size, as ZiListActivity does after its changes.
     */
    public static void updateTextSize() {
        reloadComposePage = true;
        reloadVocabularyPage = true;
        reloadPinyinPage = true;
        reloadRadicalPage = true;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
