package app.dictionary.text;

import java.util.List;

public class Section {
    public String title;
    public List<SectionItem> entries;

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public Section(List<SectionItem> entries, String title) {
        this.entries = entries;
        this.title = title;
    }
}
