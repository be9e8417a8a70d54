package app.model;

public class Bookmark {
    public String word;
    /** The looked-up text stored with the word. */
    public String translation;
    /** null when the word is neither English nor Chinese. */
    public Language language;
}
