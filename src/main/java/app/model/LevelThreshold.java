package app.model;

/**
 * Search bounds for a quiz draw, or one node of a component tree (see ComponentSearch.format).
 */
public class LevelThreshold {
    /** Lowest corpus frequency a drawn word may have. */
    public int minFrequency;
    /** Highest corpus frequency a drawn word may have. */
    public int pageDepth;
    /** Sentence draws: how many rows to look at, and how far apart. */
    public int limit;
    public int step;

    /** Component tree node: the glyph, where its line part starts, and a sample word. */
    public String glyph;
    public int offset;
    public int readingLength;
    public String word;
    /** One for the space before the word plus the length of word; 1 when there is no word. */
    public int wordLength;
}
