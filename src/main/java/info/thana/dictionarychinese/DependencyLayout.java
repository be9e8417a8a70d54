/*
 * FrameLayout carrying a flag and a tag, false and null by default, which FloatingBehavior also
 * responds to.
 */
package info.thana.dictionarychinese;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DependencyLayout extends FrameLayout {
    public Boolean dependencyEnabled = false;
    public String dependencyTag = null;
    public DependencyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
