/*
 * Fast-scroll RecyclerView laid out as a grid. The constructor colors the thumb and popup from the
 * theme, reads android:columnWidth, and installs a GridLayoutManager with a spacing decoration.
 * Each measure pass then derives the column count from the measured width.
 */
package info.thana.dictionarychinese;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class GridRecyclerView extends FastScrollRecyclerView {
    public GridLayoutManager gridLayoutManager;
    private int columnWidth = -1;
    public GridRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context, attrs);
    }
    private void setupLayout(final Context context, @Nullable final AttributeSet attrs) {
        int tc;
        TypedValue pairedColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.accentColor, pairedColor, true);
        tc = pairedColor.data;
        setPopupBgColor(tc);
        setThumbColor(tc);
        setPopupTextColor(context.getColor(R.color.gray5));
        if (attrs != null) {
            int[] attrsArray = new int[] {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // -1 when the attribute is absent, which leaves the grid at a single column.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        // One dp truncated to whole pixels, so density 2.75 gives 2px.
        final int spacing = (int) context.getResources().getDisplayMetrics().density;
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(gridLayoutManager);
        final SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing);
        addItemDecoration(itemDecoration);
    }
    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Always at least one column; a 1080px width with a 200px column width gives 5.
            final int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        public SpacingItemDecoration(final int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every side of every item gets the spacing, so gaps between neighbours are twice the
            // value while the outer edges get it once.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }
}
