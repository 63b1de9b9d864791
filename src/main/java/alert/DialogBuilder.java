package alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * AlertDialog builder of the app: show() keeps the dialog, calls dismissListener and then the
 * global dismissHandler when it is dismissed, and applies the common dialog background.
 */
public class DialogBuilder extends AlertDialog.Builder {
    /** The activity that builders created without a context use; MainActivity sets it. */
    public static WeakReference<Activity> currentActivity = null;
    /**
     * Called after the dialog's own dismissListener, for every dialog shown through a
     * DialogBuilder.
     */
    public static DialogInterface.OnDismissListener dismissHandler = null;
    /**
     * Drawable resource for the dialog window; 0 keeps the theme's background.
     */
    public static int dialogBackground = 0;

    public DialogInterface.OnDismissListener dismissListener = null;
    public AlertDialog dialog = null;

    /**
     * currentActivity must be set before this constructor runs, or it throws NullPointerException.
     */
    public DialogBuilder() {
        this(currentActivity.get());
    }

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        // Both listeners are read at dismiss time, so listeners set after show() still run.
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null)
                dismissListener.onDismiss(d);
            if (dismissHandler != null)
                dismissHandler.onDismiss(d);
        });
        if (dialogBackground > 0 && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(dialogBackground);
        dialog.show();
        return dialog;
    }
}
