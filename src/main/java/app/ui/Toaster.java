/*
 * Shows short messages taken from string resources. makeToast builds a Material snackbar over the
 * activity's content view and leaves showing it to the caller, while toast shows a platform Toast
 * at once.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public final class Toaster {
    /** A snackbar over the activity's content; durations as in SnackbarHelper.make. */
    public static Snackbar makeToast(Activity activity, int textRes, int duration, int gravity) {
        return SnackbarHelper.make(activity.findViewById(android.R.id.content), activity.getText(textRes),
                duration, gravity);
    }

    /**
     * length takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void toast(Context context, int textRes, int length) {
        Toast.makeText(context, textRes, length).show();
    }
}
