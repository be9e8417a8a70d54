package app.model;

import android.text.style.ClickableSpan;

/**
 * A clickable span that knows the range it covers and the word it stands for.
 */
public abstract class ClickableTextSpan extends ClickableSpan {
    public int start;
    public int end;
    public String word;
}
