/*
 * Dialog that switches between its e-mail sign-in form and a progress bar. The constructor starts
 * with the form shown and the bar hidden, and wires the register button to an OnClickDispatcher of
 * kind 2.
 */
package app.dialogs;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseDialog;
import app.listeners.OnClickDispatcher;
import app.listeners.RegisterActivityBase;

import garvaRio.GlatTube.R;

/**
 * Dialog holding the e-mail sign-in form and a progress bar.
 */
public final class EmailSignInDialog extends BaseDialog {
    public static final int DEFAULT = 0;
    public ConstraintLayout form;
    public ProgressBar progressBar;

    public EmailSignInDialog(RegisterActivityBase activity) {
        super(activity);
        setContentView(R.layout.dialog_email_signin);
        form = findViewById(R.id.email_sign_in_form);
        progressBar = findViewById(R.id.sign_in_progress_bar);
        // This must run after both fields are assigned, since setViewState dereferences them.
        setViewState(true, false);
        View registerButton = findViewById(R.id.register_with_email);
        registerButton.setOnClickListener(new OnClickDispatcher(this, 2));
    }

    public final void setViewState(boolean showForm, boolean showProgress) {
        // GONE rather than INVISIBLE, so a hidden view gives up its layout space; the two flags
        // are independent, so both views can be shown or hidden together.
        form.setVisibility(showForm ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }
}
