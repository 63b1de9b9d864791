/*
 * Formats seconds as minutes and two-digit seconds, truncating fractions, so 125.7 gives 2:05.
 */
package app.format;

import android.annotation.SuppressLint;

public final class TimeFormat {
   @SuppressLint({"DefaultLocale"})
   public static final String formatTime(float seconds) {
      Object[] args = new Object[]{(int)(seconds / 60), (int)(seconds % 60)};
      return String.format("%d:%02d", args);
   }
}
