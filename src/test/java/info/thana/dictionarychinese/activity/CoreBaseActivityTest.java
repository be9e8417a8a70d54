/*
 * Checks that BaseActivity.wrapViewsInRows puts equal-width views into row groups added to a
 * wrapper, and starts a new row when the next view would pass the row width.
 */
package info.thana.dictionarychinese.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseActivity.wrapViewsInRows: items flow into centred rows of width - margin. */
@RunWith(RobolectricTestRunner.class)
public class CoreBaseActivityTest {

    @Test
    public void anItemThatOverflowsTheRowStartsTheNextRow() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout wrapper = new LinearLayout(context);
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View item = new View(context);
            item.setMinimumWidth(100);
            items.add(item);
        }
        // rows are 280 wide; each item takes 120, so the third opens row two
        BaseActivity.wrapViewsInRows(wrapper, items, context, 300, 20, 10);
        // Two items use 240 of the 280 row width, and a third would need 360. So the wrapper gets
        // two row groups, the first holding two views and the second one.
        assertEquals(2, wrapper.getChildCount());
        assertEquals(2, ((ViewGroup) wrapper.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) wrapper.getChildAt(1)).getChildCount());
    }
}
