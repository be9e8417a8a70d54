package app.model;

/**
 * A row of a simple list: either a contents item (title, description, key) or a vocabulary
 * phrase (word, displayText, subtitle, category).
 */
public class WordSummary {
    public String title;
    public String description;
    public String key;
    public String word;
    /** The text shown for word, numbered when the list shows numbers. */
    public String displayText;
    public String subtitle;
    public String category;
}
