/*
 * Dialog that shows the e-mail login layout and hands its login button to a ClickHandler of kind 4
 * that is given this dialog.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import app.base.BaseDialog;
import app.handlers.ClickHandler;

import garvaRio.GlatTube.R;

public final class EmailLoginDialog extends BaseDialog {
    public static final int DEFAULT_FLAGS = 0;

    public EmailLoginDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_email_login);
        View loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new ClickHandler(4, this));
    }
}
