/*
 * A word paired with its position; count starts at zero until assigned.
 */
package app.dictionary.text;

public class Entry {
    public int position;
    public String word;
    public int count;

    public Entry(int position, String entry) {
        this.position = position;
        this.word = entry;
    }
}
