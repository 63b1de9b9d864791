package app.format;

import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.Objects;

public final class TimeFormat {
   @SuppressLint({"DefaultLocale"})
   public static final String formatTime(float seconds) {
      Object[] args = new Object[]{(int)(seconds / 60), (int)(seconds % 60)};
      String text = String.format("%d:%02d", Arrays.copyOf(args, args.length));
      Objects.requireNonNull(text, "java.lang.String.format(format, *args)");
      return text;
   }
}
