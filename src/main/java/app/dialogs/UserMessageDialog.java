package app.dialogs;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseDialog;
import app.listeners.ActivityDismissListener;

import search.ClickHandler;

import garvaRio.GlatTube.R;

/**
 * A simple class providing a customized dialog instance that displays a simple dialog with the goal
 * of showing a succinct message to the user.
 */
public final class UserMessageDialog extends BaseDialog {
    public static final int DEFAULT = 0;

    public UserMessageDialog(Activity activity, String title, String msgText, String btnText, String linkUrl, ActivityDismissListener listener) {
        super(activity);
        setContentView(R.layout.dialog_user_message);
        TextView textView = findViewById(R.id.title);
        textView.setText(title);
        textView = findViewById(R.id.msg_body);
        textView.setText(msgText);
        Button btn = findViewById(R.id.close_button);
        btn.setText(btnText);
        // Kind 1 of the close listener handles the button; it gets the link and the activity.
        btn.setOnClickListener(new ClickHandler(this, linkUrl, activity, 1));
        // A null listener leaves any dismiss listener already set on the base dialog.
        if (listener != null)
            dismissListener = listener;
    }
}
