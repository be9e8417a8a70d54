package app.model;

/**
 * A vocabulary topic. Without a url it opens the phrase list of categoryId.
 */
public class Category {
    public String categoryId;
    public String title;
    /** Extra "mx", for example "01". */
    public String mode;
    public String url;
    /** "l" marks a locked topic. */
    public String lockCode;
}
