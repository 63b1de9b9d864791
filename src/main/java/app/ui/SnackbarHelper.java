package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarHelper {
    /**
     * A snackbar of the given duration (-1 short, 0 long, more than 0 milliseconds); a gravity
     * other than 0 places it, e.g. at the top or in the centre.
     */
    public static Snackbar make(View view, CharSequence text, int duration, int gravity) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // Gravity 0 keeps the snackbar's default placement and leaves its layout params untouched.
        if (gravity != 0) {
            View snackbarView = snackbar.getView();
            ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
            // Only these two parent layouts have params with a gravity field. Any other params are
            // set back unchanged.
            if (params instanceof CoordinatorLayout.LayoutParams)
                ((CoordinatorLayout.LayoutParams) params).gravity = gravity;
            else if (params instanceof FrameLayout.LayoutParams)
                ((FrameLayout.LayoutParams) params).gravity = gravity;
            // Setting the params back is what makes the view apply the new gravity.
            snackbarView.setLayoutParams(params);
        }
        return snackbar;
    }
}
