/*
 * Switches an activity's window to sticky immersive fullscreen: the status bar is hidden and the
 * remaining system bars are dimmed through low-profile mode.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

public final class FullscreenHelper {
   public static final void enterImmersiveMode(Activity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
   }
}
