package app.model;

/**
 * One sense of an English headword.
 */
public class Definition {
    /** Code read by DictionaryFacade.expandPartOfSpeech; may be null. */
    public String partOfSpeech;
    public String text;
    /** May be null. */
    public String qualifier;
}
