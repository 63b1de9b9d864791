/*
 * Hides the soft keyboard by asking the input method manager to hide input for the activity's
 * decor view window.
 */
package input;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class InputUtil {
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
