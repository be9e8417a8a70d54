package app.dictionary.text;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One online dictionary or translator of a Section in the translators screen. id names the site
 * (the stored choice per language pair; "Google" is the default), and buildUrl fills url for a
 * word and a language pair.
 */
public class TranslationEntry {
    public String id;
    public String url;
    public boolean selected;

    public TranslationEntry(String id) {
        this.id = id;
        this.url = "";
        this.selected = false;
    }

    /**
     * The sites offered from source to target. Codes may be normalized ("cn", "tw") or not
     * ("zh-cn", "zh-tw"). MDBG is added only between Chinese and English.
     */
    public static List<TranslationEntry> forLanguages(String source, String target) {
        List<TranslationEntry> entries = new ArrayList<>();
        entries.add(new TranslationEntry("Google"));
        entries.add(new TranslationEntry("Bing"));
        entries.add(new TranslationEntry("Yandex"));
        entries.add(new TranslationEntry("Wiktionary"));
        String s = fullCode(source);
        String t = fullCode(target);
        if ((isChinese(s) && t.equals("en")) || (s.equals("en") && isChinese(t))) {
            entries.add(new TranslationEntry("MDBG"));
        }
        return entries;
    }

    /**
     * Sets url to this site's page for word from source to target.
     */
    public void buildUrl(String source, String target, String word) {
        String s = fullCode(source);
        String t = fullCode(target);
        String w = Uri.encode(word);
        switch (id) {
            case "Bing":
                url = "https://www.bing.com/translator?from=" + bingCode(s) + "&to=" + bingCode(t) + "&text=" + w;
                break;
            case "Yandex":
                url = "https://translate.yandex.com/?source_lang=" + shortCode(s) + "&target_lang=" + shortCode(t) + "&text=" + w;
                break;
            case "Wiktionary":
                url = "https://en.wiktionary.org/wiki/" + w;
                break;
            case "MDBG":
                url = "https://www.mdbg.net/chinese/dictionary?wdqb=" + w;
                break;
            case "Google":
            default:
                url = "https://translate.google.com/?sl=" + s + "&tl=" + t + "&text=" + w + "&op=translate";
                break;
        }
    }

    private static String fullCode(String code) {
        if (code == null) return "en";
        if (code.equals("cn")) return "zh-cn";
        if (code.equals("tw")) return "zh-tw";
        return code;
    }

    private static boolean isChinese(String code) {
        return code.equals("zh-cn") || code.equals("zh-tw");
    }

    private static String bingCode(String code) {
        if (code.equals("zh-cn")) return "zh-Hans";
        if (code.equals("zh-tw")) return "zh-Hant";
        return code;
    }

    private static String shortCode(String code) {
        return isChinese(code) ? "zh" : code;
    }
}
