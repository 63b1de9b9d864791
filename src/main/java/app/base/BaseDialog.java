package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * Untitled dialog with the app's rounded background. Its dismissListener, which subclasses and
 * callers set after construction, is called when the dialog is dismissed.
 */
public class BaseDialog extends Dialog {
    /** Background drawable of every dialog; set by GlatTubeApp, 0 keeps the theme's. */
    public static int dialogBackground = 0;

    public DialogInterface.OnDismissListener dismissListener = null;

    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, so this stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogBackground > 0 && getWindow() != null)
            getWindow().setBackgroundDrawableResource(dialogBackground);
        // dismissListener is read at dismiss time, so it can be assigned after construction.
        setOnDismissListener(dialog -> {
            if (dismissListener != null)
                dismissListener.onDismiss(dialog);
        });
    }
}
