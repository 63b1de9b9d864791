/*
 * Click listener for the must-register notice: it dismisses the notice dialog first and then asks
 * the host activity to open the registration screen.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tube.glat.Activities.MainActivity;

public final class DismissAndOpenRegisterListener implements View.OnClickListener {
    public final MustRegisterDialog dialog;
    public final Activity activity;

    public DismissAndOpenRegisterListener(MustRegisterDialog dialog, FragmentActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Invoked when the login button is pressed.
     */
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The activity is kept as a plain Activity and cast only here, so a host that is not
        // MainActivity throws ClassCastException at click time.
        MainActivity mainActivity = (MainActivity)activity;
        mainActivity.openRegister();
    }
}
