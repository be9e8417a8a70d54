/*
 * Coordinator behavior that lifts its view above a snackbar. It depends on every SnackbarLayout,
 * shifts the view up while they overlap, and resets the shift when the snackbar goes away. The
 * same handling applies to a DependencyLayout passed to these callbacks.
 */
package info.thana.dictionarychinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class FloatingBehavior extends CoordinatorLayout.Behavior<View> {
    public FloatingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // We're dependent on all SnackbarLayouts
        return dependency instanceof Snackbar.SnackbarLayout;
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout ||
                dependency instanceof DependencyLayout) {
            float translationY = getFabTranslationYForSnackbar(parent, child, dependency);
            child.setTranslationY(translationY);
        }
        // Only the translation changes, not the child's layout, so false is returned.
        return false;
    }
    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout ||
                dependency instanceof DependencyLayout) {
            child.setTranslationY(0.0f);
        }
    }
    private float getFabTranslationYForSnackbar(CoordinatorLayout parent, View child, View dependency) {
        // When they overlap, the shift is the dependency's translation minus its height, capped at
        // zero. A 120px snackbar at rest yields -120, and one still sliding in at translation 120
        // yields 0.
        return parent.doViewsOverlap(child, dependency)
                ? Math.min(0.0f, dependency.getTranslationY() - dependency.getHeight())
                : 0.0f;
    }
}
