package app.dialog;

import activity.BaseActivity;

public final class FullscreenHelper {
   public static final void enterImmersiveMode(BaseActivity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(4101);
   }
}
