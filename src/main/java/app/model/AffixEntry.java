package app.model;

/**
 * An English word part (prefix, suffix or root) with its notes.
 */
public class AffixEntry {
    public int id;
    /** The affix as written, for example "un-" or "-able". */
    public String affix;
    /** For example "prefix", "suffix" or "root". */
    public String type;
    public String meaning;
    public String origin;
    public String synonym;
    public String antonym;
    public String explanation;

    public String getAffixText() {
        return affix;
    }

    public String getExplanationText() {
        return explanation;
    }
}
