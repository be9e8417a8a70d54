/*
 * Wraps one SharedPreferences file in static getters and setters, each bound to a short fixed key
 * with its own default for when the key is absent. The shared prefs field is filled by initPrefs,
 * and most methods dereference it directly, so initPrefs must run before them; getWcn initializes
 * it lazily and isSpn tolerates null. Writes go through apply, so the in-memory value changes at
 * once and the disk write follows asynchronously. Several descriptively named methods near the end
 * are aliases over the same keys as the short-named ones, and a few helpers turn the default
 * display's metrics into dp-based sizes.
 */
package app.dictionary.text;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import info.thana.dictionarychinese.App;

/**
 * Static access to the app's SharedPreferences.
 */
public class PrefsStore {
    /**
     * Null until initPrefs runs; being public and static, every caller shares this one instance
     * and any code may also replace it.
     */
    public static SharedPreferences prefs;
    public static int defaultCount = 20;

    /**
     * Initializes lazily on first use; if prefs is still null after that, 1 is returned instead of
     * a stored value, otherwise an absent "wcn" reads as 0.
     */
    public static int getWcn() {
        if (prefs == null)
            initPrefs();
        return (prefs == null) ? 1 : prefs.getInt("wcn", 0);
    }

    public static void incrementWcn() {
        // Reads through getWcn so the prefs field is initialized before the edit; a stored 4
        // becomes 5.
        int i = getWcn() + 1;
        prefs.edit().putInt("wcn", i).apply();
    }

    public static void resetWcn() {
        // Unlike incrementWcn, this does not initialize prefs before writing.
        prefs.edit().putInt("wcn", 0).apply();
    }

    public static void initPrefs() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app; calling this again
        // just reassigns the field with the instance for the same file name.
        prefs = App.getAppContext().getSharedPreferences("info.thana.dictionarychinese.p", 0);
    }

    /*
     * Returns whether the key was already marked, and marks it.
     */
    public static Boolean checkAndMarkVersion(String v) {
        // The flag key is the argument plus "__v", so "3" uses "3__v". The first call for a value
        // reads false, writes true and returns false; every later call returns true without
        // writing. isSourceDisplayed uses the same suffix, so both share one key namespace.
        boolean k = prefs.getBoolean(v + "__v", false);
        if (!k) {
            prefs.edit().putBoolean(v + "__v", true).apply();
        }
        return k;
    }

    public static boolean consumeF0() {
        // One-shot flag: an absent key reads as true and every call writes false, so only the
        // first call returns true. consumeF1, consumeF3 and consumeFl follow the same pattern with
        // their own keys.
        boolean k = prefs.getBoolean("f0", true);
        prefs.edit().putBoolean("f0", false).apply();
        return k;
    }

    public static boolean consumeF1() {
        boolean k = prefs.getBoolean("f1", true);
        prefs.edit().putBoolean("f1", false).apply();
        return k;
    }

    public static boolean consumeF3() {
        boolean k = prefs.getBoolean("f3", true);
        prefs.edit().putBoolean("f3", false).apply();
        return k;
    }

    public static boolean consumeFl() {
        boolean k = prefs.getBoolean("fl", true);
        prefs.edit().putBoolean("fl", false).apply();
        return k;
    }

    public static int getIm() {
        return prefs.getInt("im", 0);
    }

    public static String getIndexedString(int index, String category) {
        // The key is the index, an underscore and the category, so index 2 with category "src"
        // gives "2_src"; an absent key returns "en".
        return prefs.getString(indexKey(category, index), "en");
    }

    public static void setIndexedString(int index, String category, String value) {
        // Builds the same index-first key as getIndexedString, so a value written here is read
        // back there with the same arguments.
        prefs.edit().putString(indexKey(category, index), value).apply();
    }

    public static void setHz(int hz) {
        prefs.edit().putInt("hz", hz).apply();
    }

    public static void setT2(int hz) {
        prefs.edit().putInt("t2", hz).apply();
    }

    public static void setH1(int hz) {
        prefs.edit().putInt("h1", hz).apply();
    }

    public static void setH2(int hz) {
        prefs.edit().putInt("h2", hz).apply();
    }

    public static void setH3(int hz) {
        prefs.edit().putInt("h3", hz).apply();
    }

    public static void setH(int hz) {
        prefs.edit().putInt("h", hz).apply();
    }

    public static void setHmp(int hz) {
        prefs.edit().putInt("hmp", hz).apply();
    }
    
    public static void setLy2(int ly2) {
        prefs.edit().putInt("ly2", ly2).apply();
    }

    public static void setLn2(int ln2) {
        prefs.edit().putInt("ln2", ln2).apply();
    }

    public static void setPrep(int prep) {
        prefs.edit().putInt("prep", prep).apply();
    }

    public static void setOc(int oc) {
        prefs.edit().putInt("oc", oc).apply();
    }

    public static void setOe(int oe) {
        prefs.edit().putInt("oe", oe).apply();
    }

    public static void setNws(int nws) {
        prefs.edit().putInt("nws", nws).apply();
    }

    public static void setSh(int sh) {
        prefs.edit().putInt("sh", sh).apply();
    }

    public static void setWp(int wp) {
        prefs.edit().putInt("wp", wp).apply();
    }

    public static void setLv(int lv) {
        prefs.edit().putInt("lv", lv).apply();
    }

    public static void setLv2(int lv) {
        // Stored under "2lv" rather than "lv2", and setLv3 likewise uses "3lv"; the matching
        // getters read those same keys.
        prefs.edit().putInt("2lv", lv).apply();
    }

    public static void setLv3(int lv) {
        prefs.edit().putInt("3lv", lv).apply();
    }

    public static void setMlv(int mlv) {
        prefs.edit().putInt("mlv", mlv).apply();
    }

    public static void setL(int l) {
        prefs.edit().putInt("l", l).apply();
    }

    public static void setRw(int rw) {
        prefs.edit().putInt("rw", rw).apply();
    }

    public static void setSy(int sy) {
        prefs.edit().putInt("sy", sy).apply();
    }

    public static void setTc(int tc) {
        prefs.edit().putInt("tc", tc).apply();
    }

    public static void setHo1(int ho1) {
        prefs.edit().putInt("ho1", ho1).apply();
    }

    public static void setHo2(int ho2) {
        prefs.edit().putInt("ho2", ho2).apply();
    }

    public static int getHz() {
        return prefs.getInt("hz", 0);
    }

    public static int getT2() {
        // Defaults to 2 when unset, unlike most int getters here, which default to 0; getT also
        // defaults to 2.
        return prefs.getInt("t2", 2);
    }

    public static int getH1() {
        return prefs.getInt("h1", 0);
    }

    public static int getH2() {
        return prefs.getInt("h2", 0);
    }

    public static int getH3() {
        return prefs.getInt("h3", 0);
    }

    public static int getH() {
        return prefs.getInt("h", 0);
    }

    public static int getHmp() {
        return prefs.getInt("hmp", 0);
    }

    public static int getLy2() {
        return prefs.getInt("ly2", 0);
    }

    public static int getLn2() {
        return prefs.getInt("ln2", 0);
    }

    public static int getOc() {
        return prefs.getInt("oc", 0);
    }

    public static int getOe() {
        return prefs.getInt("oe", 0);
    }

    public static int getNws() {
        return prefs.getInt("nws", 0);
    }

    public static int getSh() {
        return prefs.getInt("sh", 0);
    }

    public static int getPrep() {
        return prefs.getInt("prep", 0);
    }

    public static int getWp() {
        return prefs.getInt("wp", 0);
    }

    public static int getLv() {
        // The level-style getters getLv, getLv2, getLv3, getMlv and getL all default to 1 when
        // their key is unset.
        return prefs.getInt("lv", 1);
    }

    public static int getLv2() {
        return prefs.getInt("2lv", 1);
    }

    public static int getLv3() {
        return prefs.getInt("3lv", 1);
    }

    public static int getMlv() {
        return prefs.getInt("mlv", 1);
    }

    public static int getL() {
        return prefs.getInt("l", 1);
    }

    public static int getRw() {
        return prefs.getInt("rw", 0);
    }

    public static int getSy() {
        return prefs.getInt("sy", 0);
    }

    public static int getTc() {
        return prefs.getInt("tc", 0);
    }

    public static int getHo1() {
        return prefs.getInt("ho1", 0);
    }

    public static int getHo2() {
        return prefs.getInt("ho2", 0);
    }

    private static String compositeKey(String sub, String key, int index) {
        // Joins index, sub and key with underscores, so sub "tr", key "de" and index 1 give
        // "1_tr_de". The leading Integer.toString makes the expression a String, so the '_' char
        // literals concatenate as text instead of adding numerically.
        return Integer.toString(index) + '_' + sub + '_' + key;
    }

    private static String indexKey(String sub, int index) {
        return Integer.toString(index) + '_' + sub;
    }

    public static String getKeyedString(String sub, String key, int index) {
        // Returns a fixed default name when the key is unset. The argument order here is sub, key,
        // index, while setKeyedString takes the value first.
        return prefs.getString(compositeKey(sub, key, index), "Google");
    }

    public static void setKeyedString(String value, String sub, String key, int index) {
        prefs.edit().putString(compositeKey(sub, key, index), value).apply();
    }

    public static boolean isSpn() {
        // Besides getWcn, this is the only reader that checks for a null prefs; it then reports
        // false without initializing anything.
        return (prefs != null) && prefs.getBoolean("spn", false);
    }

    public static void setSpn(boolean val) {
        prefs.edit().putBoolean("spn", val).apply();
    }

    public static void setR(boolean val) {
        prefs.edit().putBoolean("r", val).apply();
    }

    public static boolean isAts() {
        // Defaults to true when unset, as do isN and isOm.
        return prefs.getBoolean("ats", true);
    }

    public static void setAts(boolean val) {
        prefs.edit().putBoolean("ats", val).apply();
    }

    public static boolean isR() {
        return prefs.getBoolean("r", false);
    }

    public static void setIm(int value) {
        prefs.edit().putInt("im", value).apply();
    }

    public static boolean isN() {
        return prefs.getBoolean("n", true);
    }

    public static void setN(boolean val) {
        prefs.edit().putBoolean("n", val).apply();
    }

    public static boolean isOm() {
        return prefs.getBoolean("om", true);
    }

    public static void setOm(boolean val) {
        prefs.edit().putBoolean("om", val).apply();
    }

    public static int getHt() {
        return prefs.getInt("ht", 0);
    }

    public static void setHt(int ht) {
        prefs.edit().putInt("ht", ht).apply();
    }

    public static int getAcac() {
        return prefs.getInt("acac", 0);
    }

    public static int getAcad() {
        return prefs.getInt("acad", 0);
    }

    public static int getZ() {
        return prefs.getInt("z", 0);
    }

    public static int getT() {
        return prefs.getInt("t", 2);
    }

    public static int getHzs() {
        return prefs.getInt("hzs", 0);
    }

    public static int getWzs() {
        return prefs.getInt("wzs", 0);
    }

    public static int getWqs() {
        return prefs.getInt("wqs", 0);
    }

    public static int getCp() {
        return prefs.getInt("cp", 0);
    }

    public static int getCpn() {
        return prefs.getInt("cpn", 0);
    }

    public static int getGr() {
        return prefs.getInt("gr", 0);
    }

    public static int getExz() {
        return prefs.getInt("exz", 0);
    }

    public static int getEx() {
        return prefs.getInt("ex", 0);
    }

    public static int getConj() {
        return prefs.getInt("conj", 0);
    }

    public static int getAdv() {
        return prefs.getInt("adv", 0);
    }

    public static void setAdv(int adv) {
        prefs.edit().putInt("adv", adv).apply();
    }

    public static void setT(int t) {
        prefs.edit().putInt("t", t).apply();
    }

    public static void setCpn(int cpn) {
        prefs.edit().putInt("cpn", cpn).apply();
    }

    public static void setCp(int cp) {
        prefs.edit().putInt("cp", cp).apply();
    }

    public static void setConj(int conj) {
        prefs.edit().putInt("conj", conj).apply();
    }

    public static void setExz(int exz) {
        prefs.edit().putInt("exz", exz).apply();
    }

    public static void setEx(int ex) {
        prefs.edit().putInt("ex", ex).apply();
    }

    public static void setGr(int gr) {
        prefs.edit().putInt("gr", gr).apply();
    }

    public static void setWqs(int wqs) {
        prefs.edit().putInt("wqs", wqs).apply();
    }

    public static void setWzs(int wzs) {
        prefs.edit().putInt("wzs", wzs).apply();
    }

    public static void setHzs(int hzs) {
        prefs.edit().putInt("hzs", hzs).apply();
    }

    public static void setAcad(int acad) {
        prefs.edit().putInt("acad", acad).apply();
    }

    public static void setAcac(int acac) {
        prefs.edit().putInt("acac", acac).apply();
    }

    public static void setZ(int z) {
        prefs.edit().putInt("z", z).apply();
    }

    /*
     * Screen density, cached in preferences after the first lookup.
     */
    public static float getDensity(WindowManager wm) {
        // A stored 0, or no stored value, counts as not cached, so the density is read from the
        // default display and written to "dd"; later calls return the cached figure without
        // querying the display again. This key is separate from "d", used by setScale.
        float d = prefs.getFloat("dd", 0);
        if (d == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            d = dm.density;
            prefs.edit().putFloat("dd", d).apply();
        }
        return d;
    }

    public static boolean isWideScreen(WindowManager wm, int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float d = dm.density;
        int w = dm.widthPixels;
        // Width in dp is widthPixels divided by density, truncated to int: 1080 px at density 3.0
        // gives 360 dp, which meets a threshold of 320. A zero density returns false before any
        // division.
        if (d == 0)
            return false;
        else
            return ((int) ((float) w / d)) >= dp;
    }


    public static app.util.ScreenSize computeLayoutSize(WindowManager wm,
                                                       int hint) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float d = dm.density;
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // A display at least 320 dp wide gets a fixed 300 by 400 size and skips the calculation
        // below; isWideScreen queries the metrics again on its own.
        if (isWideScreen(wm, 320))
            return new app.util.ScreenSize(300, 400);
        // With density 0 isWideScreen returned false, so this branch is reached and passes back
        // the raw pixel width and height unchanged.
        if (d == 0)
            return new app.util.ScreenSize(w, h);
        else {
            // Converts to dp, takes hint off the width and a hint scaled by the height-to-width
            // ratio off the height. For 720x1280 px at density 2.5 with hint 16: ratio 1.777,
            // width 288-16 = 272, height 512, scaled hint 28, height 512-28 = 484.
            float ratio = (float) h / (float) w;
            w = (int) ((float) w / d) - hint;
            h = (int) ((float) h / d);
            hint = (int) (hint * ratio);
            h -= hint;
            return new app.util.ScreenSize(w, h);
        }
    }

    /**
     * Same arithmetic as computeLayoutSize without the wide-screen shortcut, so wide displays get
     * a computed size too: 1080x1920 px at density 3.0 with hint 10 gives width 350 and height
     * 640-17 = 623.
     */
    public static app.util.ScreenSize computeScaledSize(WindowManager wm,
                                                       int hint) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float d = dm.density;
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (d == 0)
            return new app.util.ScreenSize(w, h);
        else {
            float ratio = (float) h / (float) w;
            w = (int) ((float) w / d) - hint;
            h = (int) ((float) h / d);
            hint = (int) (hint * ratio);
            h -= hint;
            return new app.util.ScreenSize(w, h);
        }
    }

    public static void setScale(float d) {
        prefs.edit().putFloat("d", d).apply();
    }

    public static float getScale() {
        // Defaults to 0.6 when unset; the key "d" is distinct from the density cache key "dd".
        return prefs.getFloat("d", 0.6f);
    }

    public static void setSimi(int simi) {
        prefs.edit().putInt("simi", simi).apply();
    }

    public static int getSimi() {
        return prefs.getInt("simi", 0);
    }

    public static int getVdo() {
        return prefs.getInt("vdo", 0);
    }

    public static void setVdo(int vdo) {
        prefs.edit().putInt("vdo", vdo).apply();
    }

    public static void setCnvLanguage(String language) {
        // The key depends on TtsSpeaker.engineName. Only the two listed packages get a
        // write; for any other package this call stores nothing, while getCnvLanguage still reads
        // "CNV" and returns "zh-cn" unless something stored it.
        switch (TtsSpeaker.engineName) {
            case "com.samsung.SMT":
                setCnvLanguageGeneric(language, "CNV2");
                break;
            case "com.google.android.tts":
                setCnvLanguageGeneric(language, "CNV");
                break;
        }
    }

    public static String getCnvLanguage() {
        // Any engine name other than the first listed package, including an unlisted one, falls
        // through to the "CNV" key.
        switch (TtsSpeaker.engineName) {
            case "com.samsung.SMT":
                return getCnvLanguageGeneric("CNV2");
            case "com.google.android.tts":
            default:
                return getCnvLanguageGeneric("CNV");
        }
    }

    private static String getCnvLanguageGeneric(String t) {
        String a = "zh-cn";
        return prefs.getString(t, a);
    }

    private static void setCnvLanguageGeneric(String language, String t) {
        prefs.edit().putString(t, language).apply();
    }

    public static String getTtsLanguage() {
        // Mirrors getCnvLanguage with the keys "ENV2" and "ENV", and returns "en-GB-language" when
        // the chosen key is unset.
        switch (TtsSpeaker.engineName) {
            case "com.samsung.SMT":
                return getTtsLanguageGeneric("ENV2");
            case "com.google.android.tts":
            default:
                return getTtsLanguageGeneric("ENV");
        }
    }

    private static String getTtsLanguageGeneric(String t) {
        String a = "en-GB-language";
        return prefs.getString(t, a);
    }

    private static void setTtsLanguageGeneric(String language, String t) {
        prefs.edit().putString(t, language).apply();
    }

    public static void setTtsLanguage(String language) {
        // As with setCnvLanguage, only the two listed engine packages get a write, into "ENV2" or
        // "ENV" respectively.
        switch (TtsSpeaker.engineName) {
            case "com.samsung.SMT":
                setTtsLanguageGeneric(language, "ENV2");
                break;
            case "com.google.android.tts":
                setTtsLanguageGeneric(language, "ENV");
                break;
        }
    }

    /**
     * Main screen tab 0..2 (characters, vocabulary, quiz); kept in "h".
     */
    public static int getMainTab() {
        return getH();
    }

    public static void setMainTab(int tab) {
        setH(tab);
    }

    /**
     * Pages last shown in the three tab groups of the main screen; kept in "h1", "h2", "h3".
     */
    public static int getCharacterPage() {
        return getH1();
    }

    public static void setCharacterPage(int page) {
        setH1(page);
    }

    public static int getVocabularyPage() {
        return getH2();
    }

    public static void setVocabularyPage(int page) {
        setH2(page);
    }

    public static int getQuizPage() {
        return getH3();
    }

    public static void setQuizPage(int page) {
        setH3(page);
    }

    /**
     * Columns 1..3 of the main screen's suggestion view; kept in "l", default 1.
     */
    public static int getViewColumns() {
        return getL();
    }

    public static void setViewColumns(int columns) {
        setL(columns);
    }

    /**
     * Set when a setting that needs a restart changed (theme, accent); kept in "r".
     */
    public static boolean isRestartRequired() {
        return isR();
    }

    public static void setRestartRequired(boolean val) {
        setR(val);
    }

    /**
     * setRestartRequired, setThemeChanged and setSettingsChanged all write the same "r" flag
     * through setR, so clearing it through any one of them clears it for all, and
     * isRestartRequired cannot tell which one set it.
     */
    public static void setThemeChanged(boolean val) {
        setR(val);
    }

    public static void setSettingsChanged(boolean val) {
        setR(val);
    }

    /**
     * One-shot: true only the first time (the first-run instruction); kept in "f0".
     */
    public static boolean shouldShowInstruction() {
        return consumeF0();
    }

    /**
     * Whether the language-pair dialog was already shown for this source language; marks it.
     */
    public static boolean isSourceDisplayed(String code) {
        // Returns the old state through checkAndMarkVersion: false the first time a code is seen,
        // true afterwards, with the code plus "__v" as the key.
        return checkAndMarkVersion(code);
    }

    /**
     * Accent colour index 0..7 that App.getThemeStyle turns into a theme style; -1 until one is
     * picked, which gives the gray default theme.
     */
    public static int getAccentColor() {
        return prefs.getInt("ac", -1);
    }

    public static void setAccentColor(int ac) {
        prefs.edit().putInt("ac", ac).apply();
    }

    /**
     * Tab 0..2 last shown in the favourites screen.
     */
    public static int getBookmarksTab() {
        return prefs.getInt("bt", 0);
    }

    public static void setBookmarksTab(int bt) {
        prefs.edit().putInt("bt", bt).apply();
    }

    /**
     * Target-language tab last shown in the translators screen.
     */
    public static int getCurrentTab() {
        return prefs.getInt("ct", 0);
    }

    public static void setCurrentTab(int ct) {
        prefs.edit().putInt("ct", ct).apply();
    }

    /**
     * Whether a Latin query in the main search box is matched as pinyin.
     */
    public static boolean isPinyinMode() {
        return prefs.getBoolean("pm", false);
    }

    public static void setPinyinMode(boolean val) {
        prefs.edit().putBoolean("pm", val).apply();
    }

    /**
     * Locale of the word game page: true for English, false for Chinese.
     */
    public static boolean isEnglishLocale() {
        // Defaults to true, so the English locale applies until false is stored.
        return prefs.getBoolean("el", true);
    }

    public static void setEnglishLocale(boolean val) {
        prefs.edit().putBoolean("el", val).apply();
    }
}
