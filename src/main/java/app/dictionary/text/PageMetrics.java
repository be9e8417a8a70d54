package app.dictionary.text;

public class PageMetrics {

    /**
     * Only width and height are set; the other fields start at zero.
     */
    public PageMetrics(int viewWidth, int viewHeight) {
        this.width = viewWidth;
        this.height = viewHeight;
    }

    public int width;
    public int height;
    public int minCount;
    public int maxCount;
    public float scale;
}
