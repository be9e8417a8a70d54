package app.model;

public class HistoryEntry {
    public String word;
    /** The definition stored with the word; "" when it had none. */
    public String description;
}
