/*
 * Pairs a ClickableSpan with the start and end character offsets it covers.
 */
package app.dictionary.text;

import android.text.style.ClickableSpan;

public class ClickableRange {

    public ClickableSpan span;
    public int start;
    public int end;

    public ClickableRange(ClickableSpan span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }
}
