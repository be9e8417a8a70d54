/*
 * A ScrollView that reports every scroll-position change to one optional listener, which each call
 * to setOnScrollViewListener replaces.
 */
package info.thana.dictionarychinese;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class Scroll extends ScrollView {
	private OnScrollListener scrollListener;
	//当onScrollChanged被调用时，这个方法被接口回调
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs before the superclass handles the change; with no listener set, only
        // the superclass runs.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    public Scroll(Context context, AttributeSet a) {
        super(context, a);
    }
    public void setOnScrollViewListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    public interface OnScrollListener {
        public void onScrolled(Scroll v, int l, int t, int oldl, int oldt);
    }
}
