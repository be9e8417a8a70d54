package app.model;

/**
 * One Chinese character with its readings, meaning, stroke data and composition.
 */
public class CharacterInfo {
    public String hanzi;
    /** The traditional form; may equal hanzi. */
    public String traditional;
    public String pinyin;
    /** The English meaning, senses separated by ";". */
    public String meaning;
    /** Frequency rank, 1 for the most frequent; 9999 and above means unranked. */
    public int rank;
    public int strokeCount;
    /** Pinyin sort key. */
    public String sortKey;

    /** SVG path data per stroke, joined by ",". */
    public String strokes;
    /** SVG centre line per stroke, joined by ",". */
    public String medians;

    public String radical;
    /** Ideographic description of the character, for example "⿰女子". */
    public String decomposition;
    /** The components of the character as one string. */
    public String components;
    /** "g" pictographic, "i" ideographic, "p" pictophonetic; may be null. */
    public String formation;
    public String phonetic;
    public String semantic;
    /** Etymology hint; may be null or empty. */
    public String hint;

    /** 1 when the character is a favourite. */
    public int marked;
    /** 1 for a stand-in made for a character the dictionary lacks. */
    public int placeholder;

    /**
     * The meaning, or "" when there is none.
     */
    public String getMeaning() {
        return meaning == null ? "" : meaning;
    }

    /**
     * The meaning, or null when there is none.
     */
    public String getDefinition() {
        return meaning == null || meaning.isEmpty() ? null : meaning;
    }

    /**
     * The first sense of the meaning, for one-line lists. For example "good; well; proper" gives
     * "good".
     */
    public String getShortTranslation() {
        String text = getMeaning();
        int cut = text.indexOf(';');
        return cut < 0 ? text.trim() : text.substring(0, cut).trim();
    }

    /**
     * The traditional form when it differs from hanzi, otherwise null.
     */
    public String getVariant() {
        return traditional == null || traditional.equals(hanzi) ? null : traditional;
    }
}
