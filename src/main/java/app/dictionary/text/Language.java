/*
 * Guesses a word's language from the Unicode block of its first character, and maps language codes
 * to localized names, English names, flag emoji and alternate codes. detect is the entry point.
 * When the caller gives no preferred code, it reads the app's default SharedPreferences under the
 * "roman", "cjk" or "ara" key, then returns a Language whose code and flags describe the guess.
 * The static tables take the long Chinese codes "zh-cn" and "zh-tw", while normalizeCode and
 * getDisplayName convert between those and the short "cn" and "tw". Instances are Serializable
 * holders filled by the constructor and setters.
 */
package app.dictionary.text;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.io.Serializable;

public class Language implements Serializable {
    /**
     * detect sets latin, cjk or rtl on the instance it returns; every other flag stays false from
     * the constructor.
     */
    private boolean latin;
    private boolean rtl;
    private boolean cjk;
    private boolean complex;
    private boolean indic;
    private boolean vertical;
    private String displayName;
    /**
     * Public and also reachable through setCode and getCode; detect writes it directly when it
     * finds it null.
     */
    public String code;

    /**
     * Only the code comes from the argument; every flag starts false and displayName null, and
     * detect sets the one flag that fits after construction.
     */
    public Language(String code) {
        setCode(code);
        setRtl(false);
        setCjk(false);
        setComplex(false);
        setIndic(false);
        setVertical(false);
        setLatin(false);
        setDisplayName(null);
    }

    /**
     * Like the other is* helpers, this tests the Unicode block of a single UTF-16 char. Half-width
     * and full-width forms count as Japanese, so a word starting with a full-width 'Ａ' is detected
     * as "ja", because isLatin and isCjk both reject that block.
     */
    private static boolean isJapanese(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private static boolean isKhmer(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KHMER || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KHMER_SYMBOLS;
    }

    /**
     * Covers the Hangul jamo and syllable blocks; detect maps any of them to "ko" without reading
     * a preference.
     */
    private static boolean isKorean(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HANGUL_JAMO
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_B
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }

    /**
     * Digits, spaces and ASCII punctuation are in BASIC_LATIN too, so a word such as "42" or
     * "-ing" takes the Latin branch of detect and the "roman" preference.
     */
    private static boolean isLatin(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_1_SUPPLEMENT || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_B
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_C
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_D;
    }

    /**
     * Any of these Cyrillic blocks makes detect return "ru"; no preference is consulted.
     */
    private static boolean isCyrillic(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC_EXTENDED_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC_EXTENDED_B;
    }

    /**
     * A char in the TELUGU block makes detect return "te".
     */
    private static boolean isTelugu(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.TELUGU
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.TELUGU;
    }

    /**
     * Only the exact lowercase codes "zh-cn" and "zh-tw" are shortened; "ZH-CN" or "cn" come back
     * unchanged, and a null code throws NullPointerException from equals.
     */
    public static String normalizeCode(String code) {
        if (code.equals("zh-cn")) {
            return "cn";
        } else if (code.equals("zh-tw")) {
            return "tw";
        } else {
            return code;
        }
    }

    /**
     * This language's code as normalizeCode gives it ("cn", "tw" for the Chinese codes).
     */
    public String getNormalizedCode() {
        return normalizeCode(code);
    }

    /**
     * Name of the language for a code given either way ("cn" or "zh-cn", "tw" or "zh-tw"), as
     * getLocalizedName gives it from the app's resources.
     */
    public static String getDisplayName(String code) {
        // Lengthens the short Chinese codes first, because getLocalizedName lists only "zh-cn" and
        // "zh-tw"; without this step "cn" would fall to its default and give "English".
        if (code.equals("cn")) code = "zh-cn";
        else if (code.equals("tw")) code = "zh-tw";
        return getLocalizedName(App.getAppContext().getResources(), code);
    }

    // Guesses the language from the script of the first character of the word.
    public static Language detect(String word, String preferredLang) {
        // found records that the Latin, CJK, radical, kana or Hangul tests chose a language, so
        // the later chains are skipped. The Thai to Greek chain leaves it false. Each char lies in
        // exactly one Unicode block, so at most one test in the two later chains can match.
        boolean found = false;
        Language language = null;
        // A null or empty word skips everything and returns null, so callers must handle a null
        // result.
        if (word != null && word.length() >= 1) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            // Fallback for a first char in no tested block: the result is "en" with all flags
            // false. For example, a word starting with an emoji begins with a high surrogate and
            // ends here.
            language = new Language("en");
            char initialLetter = word.charAt(0);
            boolean isLatin = isLatin(initialLetter);
            if (isLatin) {
                // A non-null preferredLang always wins; the stored "roman" value, default "en", is
                // read only when it is null. For example, detect("hello", "fr") gives "fr" with
                // latin true, and detect("hello", null) with nothing stored gives "en".
                if (preferredLang == null) {
                    preferredLang = sharedPref.getString("roman", "en");
                }
                language = new Language(preferredLang);
                language.latin = isLatin;
                found = true;
            } else {
                // A supplementary ideograph is stored as a surrogate pair whose first char lies in
                // HIGH_SURROGATES, so isCjk(char) cannot see it; the code point test catches
                // extensions B to D.
                if (isCjk(initialLetter) || isCjkSupplementary(word.codePointAt(0))) {
                    if (preferredLang == null) {
                        // The default keeps the long form "zh-cn", which is the form
                        // getLocalizedName and getFlagEmoji list.
                        preferredLang = sharedPref.getString("cjk", "zh-cn");
                    }
                    language = new Language(preferredLang);
                    language.cjk = true;
                    found = true;
                } else {
                    // For radicals, kana and Hangul the code is fixed and preferredLang is
                    // ignored; radicals give "zh-cn" whatever the "cjk" preference holds.
                    if (isIdeographicRadical(initialLetter)) {
                        language = new Language("zh-cn");
                        found = true;
                    }
                    if (isJapanese(initialLetter)) {
                        language = new Language("ja");
                        found = true;
                    }
                    if (isKorean(initialLetter)) {
                        language = new Language("ko");
                        found = true;
                    }
                }
                if (!found) {
                    if (isThai(initialLetter)) {
                        language = new Language("th");
                    } else if (isArabic(initialLetter)) {
                        // preferredLang or the stored "ara" value, default "ar", decides the code,
                        // so any code can come out of this branch with rtl true; this is the only
                        // place detect sets rtl.
                        if (preferredLang == null) {
                            preferredLang = sharedPref.getString("ara", "ar");
                        }
                        language = new Language(preferredLang);
                        language.setRtl(true);
                    } else if (isCyrillic(initialLetter)) {
                        language = new Language("ru");
                    } else if (isGreek(initialLetter)) {
                        language = new Language("el");
                    }
                }
                // Each script here maps to one fixed code with no preference lookup; for example,
                // a Devanagari first letter always gives "hi" and an Ethiopic one "am".
                if (!found) {
                    if (isBengali(initialLetter)) {
                        language = new Language("bn");
                    } else if (isDevanagari(initialLetter)) {
                        language = new Language("hi");
                    } else if (isKhmer(initialLetter)) {
                        language = new Language("km");
                    } else if (isTamil(initialLetter)) {
                        language = new Language("ta");
                    } else if (isEthiopic(initialLetter)) {
                        language = new Language("am");
                    } else if (isLao(initialLetter)) {
                        language = new Language("lo");
                    } else if (isMyanmar(initialLetter)) {
                        language = new Language("my");
                    } else if (isTelugu(initialLetter)) {
                        language = new Language("te");
                    }
                }
            }
            // Guarantees that the Language returned for a non-empty word never carries a null
            // code.
            if (language.code == null) {
                language.code = "en";
            }
        }
        return language;
    }

    /**
     * Maps the long codes to localized resource strings. Unlisted codes, including the short "cn"
     * and "tw", give the literal "English", which is not read from resources. A null code throws
     * NullPointerException from the string switch.
     */
    public static String getLocalizedName(Resources resources, String code) {
        String lang = "English";
        switch (code) {
            case "ar":
                lang = resources.getString(R.string.Arabic);
                break;
            case "am":
                lang = resources.getString(R.string.Amharic);
                break;
            case "bn":
                lang = resources.getString(R.string.Bengali);
                break;
            case "el":
                lang = resources.getString(R.string.Greek);
                break;
            case "en":
                lang = resources.getString(R.string.English);
                break;
            case "hi":
                lang = resources.getString(R.string.Hindi);
                break;
            case "km":
                lang = resources.getString(R.string.Khmer);
                break;
            case "lo":
                lang = resources.getString(R.string.Lao);
                break;
            case "my":
                lang = resources.getString(R.string.Burmese);
                break;
            case "de":
                lang = resources.getString(R.string.German);
                break;
            case "es":
                lang = resources.getString(R.string.Spanish);
                break;
            case "fr":
                lang = resources.getString(R.string.French);
                break;
            case "it":
                lang = resources.getString(R.string.Italian);
                break;
            case "nl":
                lang = resources.getString(R.string.Dutch);
                break;
            case "pt":
                lang = resources.getString(R.string.Portuguese);
                break;
            case "ro":
                lang = resources.getString(R.string.Romanian);
                break;
            case "ru":
                lang = resources.getString(R.string.Russian);
                break;
            case "pl":
                lang = resources.getString(R.string.Polish);
                break;
            case "sv":
                lang = resources.getString(R.string.Swedish);
                break;
            case "ko":
                lang = resources.getString(R.string.Korean);
                break;
            case "ta":
                lang = resources.getString(R.string.Tamil);
                break;
            case "te":
                lang = resources.getString(R.string.Telugu);
                break;
            case "tr":
                lang = resources.getString(R.string.Turkish);
                break;
            case "ja":
                lang = resources.getString(R.string.Japanese);
                break;
            case "zh-cn":
                lang = resources.getString(R.string.Chinese);
                break;
            case "th":
                lang = resources.getString(R.string.Thai);
                break;
            case "tl":
                lang = resources.getString(R.string.Filipino);
                break;
            case "vi":
                lang = resources.getString(R.string.Vietnamese);
                break;
            case "id":
                lang = resources.getString(R.string.Indonesian);
                break;
            case "ms":
                lang = resources.getString(R.string.Malaysian);
                break;
            case "fa":
                lang = resources.getString(R.string.Persian);
                break;
            case "ur":
                lang = resources.getString(R.string.Urdu);
                break;
            case "zh-tw":
                lang = resources.getString(R.string.Taiwan);
                break;
            default:
                lang = "English";
                break;
        }
        return lang;
    }

    /**
     * Presentation forms count too, so a word written in Arabic presentation-form glyphs still
     * reaches the Arabic branch and gets rtl set.
     */
    private static boolean isArabic(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC_SUPPLEMENT || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
    }

    /**
     * Myanmar and Myanmar Extended-A both give "my" in detect.
     */
    private static boolean isMyanmar(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.MYANMAR || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.MYANMAR_EXTENDED_A;
    }

    /**
     * Public so other code can test a character with the rule detect uses before consulting
     * the "cjk" preference; detect also checks the word's first code point for supplementary
     * ideographs.
     */
    public static boolean isCjk(char character) {
        // CJK punctuation, compatibility forms and enclosed letters count as well, so a word
        // opening with an ideographic full stop takes the CJK branch and the "cjk" preference.
        return Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                ;
    }

    /**
     * Takes a full code point, as detect reads it with codePointAt(0), so it can match ideographs
     * outside the Basic Multilingual Plane.
     */
    private static boolean isCjkSupplementary(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D;
    }

    /**
     * All four Ethiopic blocks give "am" in detect.
     */
    private static boolean isEthiopic(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ETHIOPIC || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ETHIOPIC_EXTENDED || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ETHIOPIC_EXTENDED_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ETHIOPIC_SUPPLEMENT;
    }

    /**
     * Greek and Greek Extended both give "el" in detect.
     */
    private static boolean isGreek(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GREEK
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GREEK_EXTENDED;
    }

    /**
     * Devanagari and Devanagari Extended both give "hi" in detect.
     */
    private static boolean isDevanagari(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.DEVANAGARI
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.DEVANAGARI_EXTENDED;
    }

    /**
     * Lao, Tamil and Thai each cover a single block, giving "lo", "ta" and "th" in detect.
     */
    private static boolean isLao(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LAO;
    }

    private static boolean isTamil(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.TAMIL;
    }

    private static boolean isThai(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.THAI;
    }

    /**
     * Takes the long Chinese codes, as getLocalizedName does. Any unlisted code, including "cn"
     * and "tw", returns an empty string rather than null, and some codes share one emoji, as "hi"
     * and "te" do.
     */
    public static String getFlagEmoji(String langCode) {
        switch (langCode) {
            case "am":
                return "🇪🇹";
            case "ar":
                return "🇸🇦";
            case "bn":
                return "🇧🇩";
            case "de":
                return "🇩🇪";
            case "el":
                return "🇬🇷";
            case "en":
                return "🇬🇧";
            case "es":
                return "🇪🇸";
            case "fa":
                return "🇮🇷";
            case "fr":
                return "🇫🇷";
            case "hi":
                return "🇮🇳";
            case "id":
                return "🇮🇩";
            case "it":
                return "🇮🇹";
            case "ja":
                return "🇯🇵";
            case "ms":
                return "🇲🇾";
            case "ko":
                return "🇰🇷";
            case "pl":
                return "🇵🇱";
            case "pt":
                return "🇵🇹";
            case "ro":
                return "🇷🇴";
            case "ru":
                return "🇷🇺";
            case "nl":
                return "🇳🇱";
            case "sv":
                return "🇸🇪";
            case "te":
                return "🇮🇳";
            case "tr":
                return "🇹🇷";
            case "th":
                return "🇹🇭";
            case "tl":
                return "🇵🇭";
            case "ur":
                return "🇵🇰";
            case "lo":
                return "🇱🇦";
            case "my":
                return "🇲🇲";
            case "km":
                return "🇰🇭";
            case "vi":
                return "🇻🇳";
            case "ta":
                return "🇱🇰";
            case "zh-cn":
                return "🇨🇳";
            case "zh-tw":
                return "🇹🇼";
            default:
                return "";
        }
    }

    /**
     * Only seven codes are rewritten. Every other code, including "zh-cn", passes through
     * unchanged; for example, "ja" gives "jp" and "de" stays "de".
     */
    public static String getIso3Code(String code) {
        switch (code) {
            case "es":
                return "spa";
            case "fr":
                return "fra";
            case "ar":
                return "ara";
            case "ko":
                return "kor";
            case "ja":
                return "jp";
            case "vi":
                return "vie";
            case "sv":
                return "swe";
            default:
                return code;
        }
    }

    /**
     * Fixed English names that do not depend on the device locale, unlike getLocalizedName.
     * "zh-cn" and "zh-tw" both give "Chinese", and any unlisted code, such as "cn", gives
     * "English".
     */
    public static String getEnglishName(String code) {
        String lang = "English";
        switch (code) {
            case "ar":
                lang = "Arabic";
                break;
            case "am":
                lang = "Amharic";
                break;
            case "bn":
                lang = "Bengali";
                break;
            case "el":
                lang = "Greek";
                break;
            case "hi":
                lang = "Hindi";
                break;
            case "km":
                lang = "Khmer";
                break;
            case "lo":
                lang = "Lao";
                break;
            case "my":
                lang = "Burmese";
                break;
            case "de":
                lang = "German";
                break;
            case "es":
                lang = "Spanish";
                break;
            case "fr":
                lang = "French";
                break;
            case "it":
                lang = "Italian";
                break;
            case "nl":
                lang = "Dutch";
                break;
            case "pt":
                lang = "Portuguese";
                break;
            case "ro":
                lang = "Romanian";
                break;
            case "ru":
                lang = "Russian";
                break;
            case "pl":
                lang = "Polish";
                break;
            case "sv":
                lang = "Swedish";
                break;
            case "ko":
                lang = "Korean";
                break;
            case "ta":
                lang = "Tamil";
                break;
            case "te":
                lang = "Telugu";
                break;
            case "tr":
                lang = "Turkish";
                break;
            case "ja":
                lang = "Japanese";
                break;
            case "zh-cn":
                lang = "Chinese";
                break;
            case "th":
                lang = "Thai";
                break;
            case "id":
                lang = "Indonesian";
                break;
            case "ms":
                lang = "Malaysian";
                break;
            case "fa":
                lang = "Persian";
                break;
            case "ur":
                lang = "Urdu";
                break;
            case "zh-tw":
                lang = "Chinese";
                break;
            case "tl":
                lang = "Filipino";
                break;
            default:
                lang = "English";
                break;
        }
        return lang;
    }

    /**
     * Narrower than isLatin: accented letters from LATIN_1_SUPPLEMENT, such as 'é', return false
     * here.
     */
    public static boolean isBasicLatin(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN;
    }

    private static boolean isBengali(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BENGALI;
    }

    /**
     * detect checks this only after isCjk fails, and CJK_RADICALS_SUPPLEMENT is already in isCjk.
     * So only Kangxi radicals and ideographic description characters reach the fixed "zh-cn"
     * branch.
     */
    public static boolean isIdeographicRadical(char character) {
        return Character.UnicodeBlock.of(character) == Character.UnicodeBlock.KANGXI_RADICALS
                || Character.UnicodeBlock.of(character) == Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Like the other flag setters, this takes a boxed Boolean; passing null throws
     * NullPointerException when it unboxes into the primitive field.
     */
    public void setRtl(Boolean rtl) {
        this.rtl = rtl;
    }

    public void setCjk(Boolean cjk) {
        this.cjk = cjk;
    }

    public void setComplex(Boolean complex) {
        this.complex = complex;
    }

    public void setVertical(Boolean vertical) {
        this.vertical = vertical;
    }

    public void setIndic(Boolean indic) {
        this.indic = indic;
    }

    public void setLatin(Boolean latin) {
        this.latin = latin;
    }

    /**
     * Starts null from the constructor; the static getDisplayName computes a name from a code and
     * does not read this field.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }
}
