package app.dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialog;
import app.listeners.OnDismissDispatcher;

import garvaRio.GlatTube.R;

/**
 * This dialog shows a notice for users that need registration/sign-in for using a chosen feature.
 */
public final class MustRegisterDialog extends BaseDialog {
    public MustRegisterDialog(FragmentActivity activity, OnDismissDispatcher listener) {
        super(activity);
        setContentView(R.layout.dialog_must_register);
        View btn = findViewById(R.id.login_button);
        // The login button closes this dialog and opens registration in the activity.
        btn.setOnClickListener(new DismissAndOpenRegisterListener(this, activity));
        // Set after the views are built; the listener is told when the dialog is dismissed.
        dismissListener = listener;
    }
}
