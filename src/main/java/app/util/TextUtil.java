package app.util;

import java.text.Normalizer;

/**
 * String helpers used by PinyinConverter.
 */
public class TextUtil {

    /**
     * The part of s from start on; a negative start counts from the end, so -1 gives the last
     * character. A start before the beginning is taken as 0, one past the end gives "".
     */
    public static String substring(String s, int start) {
        if (s == null) return null;
        if (start < 0) start = s.length() + start;
        if (start < 0) start = 0;
        if (start > s.length()) return "";
        return s.substring(start);
    }

    /**
     * s with its diacritics removed: "ǎ" gives "a", "ǘ" gives "u".
     */
    public static String stripAccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
