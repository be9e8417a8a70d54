/*
 * A fast-scroll RecyclerView whose constructor also obtains the columnWidth attribute from the XML
 * attribute set.
 */
package info.thana.dictionarychinese;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ScrollRecyclerView extends FastScrollRecyclerView {
  public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }
  private void initAttributes(Context context, @Nullable AttributeSet attrs) {
    // Views created without XML attributes skip this step; the TypedArray is recycled right after
    // it is obtained.
    if (attrs == null) return;
    TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.columnWidth});
    a.recycle();
  }
}
