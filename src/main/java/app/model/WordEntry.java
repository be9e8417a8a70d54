package app.model;

/**
 * One dictionary row. The database fills it; the UI only reads it, apart from selected.
 */
public class WordEntry {
    /** The Chinese word (simplified form). */
    public String headword;
    /** The other written form (traditional); may be null or equal to headword. */
    public String traditional;
    public String pinyin;
    /** The English gloss. */
    public String meaning;
    /** The reading key a heteronym row passes on when its reading is tapped. */
    public String wordType;
    /** Rows of the sentence quiz: a Chinese sentence that contains headword. */
    public String translation;
    /** Rows of the sentence quiz: the reading shown under the sentence. */
    public String hint;
    /** Rows grouped under an English key: a short note shown after the word; may be null. */
    public String label;
    /** A Chinese text for this sense that can be spoken; may be null. */
    public String subtitle;
    /** Set by callers while grouping results. */
    public boolean selected;
}
