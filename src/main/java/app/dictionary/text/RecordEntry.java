/*
 * Mutable row with an index, three text fields and a checked flag that starts false.
 */
package app.dictionary.text;

public class RecordEntry {
    public int index;
    public String label;
    public String summary;
    public String note;
    public Boolean checked;
    /**
     * The fourth argument goes to label and the third to note.
     */
    public RecordEntry(int idx, String pairSummary, String vocabPhrase, String pinyinDisplay) {
        index = idx;
        label = pinyinDisplay;
        summary = pairSummary;
        note = vocabPhrase;
        checked = false;
    }
}
