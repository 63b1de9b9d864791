package app.dialog;

import android.app.Activity;

public final class FullscreenHelper {
   public static final void enterImmersiveMode(Activity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(4101);
   }
}
