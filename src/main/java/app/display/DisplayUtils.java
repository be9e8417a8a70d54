/*
 * Converts dp and sp sizes to whole pixels and detects right-to-left layout from a Resources
 * object.
 */
package app.display;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class DisplayUtils {

    @TargetApi(17)
    public static boolean isRtl(Resources resources) {
        int layoutDirection = resources.getConfiguration().getLayoutDirection();
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static int dpToPx(Resources res, float dp) {
        float px = dp * res.getDisplayMetrics().density;
        // Casting truncates: 1dp at density 1.5 gives 1, not 2.
        return (int) px;
    }

    public static int spToPx(Resources res, float sp) {
        // Unlike dp, sp also scales with the user's font size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

}
