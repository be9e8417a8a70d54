package app.model;

/**
 * A search string split by DictionaryFacade.buildSearchKey.
 */
public class SearchKey {
    public boolean negated;
    public String term;
    /** True when the key starts with a Latin letter. */
    public boolean isEnglish;
    /** The first letter, upper-cased. */
    public String letter;
    /** Set only for keys that are not Latin. */
    public String bucket;
}
