package app.dictionary.text;

/**
 * One row of the change-source dialog: a dictionary name, its place in the list, and whether it
 * is the current choice.
 */
public class SelectableItem {
    public String title;
    public int index;
    public boolean selected;

    public SelectableItem(String title, int index, boolean selected) {
        this.title = title;
        this.index = index;
        this.selected = selected;
    }
}
