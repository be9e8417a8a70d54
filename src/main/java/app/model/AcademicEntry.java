package app.model;

/**
 * A general list row. Which fields are set depends on the list: synonym sets (word, pinyin,
 * kind), similar-character keys (word), pinyin syllables (code, pinyin), components (text,
 * pinyin, sortKey, count), vocabulary phrases (word, category), HSK tags (word, level) and web
 * tabs (name or label, url, type).
 */
public class AcademicEntry {
    public String word;
    /** A component character, or "\u2731" for the lumped single components. */
    public String text;
    public String pinyin;
    /** A numbered syllable; the last character is the tone digit. */
    public String code;
    public String sortKey;
    public int count;
    /** Role in a synonym set: 0 the head word, 1 a synonym, 2 an antonym. */
    public int kind;
    public int level;
    public String category;
    /** Web tabs: title, address and page type ("l" lyrics, "r" reading, "w" news, "s" search). */
    public String name;
    public String label;
    public String url;
    public String type;

    /**
     * A search page: the query is put into url in place of "[0]".
     */
    public AcademicEntry() {
        this("s");
    }

    public AcademicEntry(String type) {
        this.type = type;
    }
}
