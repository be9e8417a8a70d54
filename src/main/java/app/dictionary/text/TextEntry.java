/*
 * Mutable word item with a tag, starting neither selected nor done.
 */
package app.dictionary.text;

public class TextEntry {
    public String label;
    public boolean selected;
    public boolean done;
    public String tag;
    /**
     * The first argument becomes tag, the second the label.
     */
    public TextEntry(String idx, String word){
        label = word;
        tag = idx;
        selected = false;
        done = false;
    }
}
