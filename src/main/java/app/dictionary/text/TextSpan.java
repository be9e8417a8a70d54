package app.dictionary.text;

public class TextSpan {

    /**
     * Only start and end are set; the other fields start at zero.
     */
    public TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int start;
    public int end;
    public int color;
    public int style;
    public float scale;
}
