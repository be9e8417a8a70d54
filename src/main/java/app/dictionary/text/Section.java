/*
 * Groups TranslationEntry items under a title, keeping the caller's list object itself.
 */
package app.dictionary.text;

import java.util.List;

public class Section {
    public String title;
    public List<TranslationEntry> entries;

    public Section(List<TranslationEntry> entries, String title) {
        this.entries = entries;
        this.title = title;
    }
}
