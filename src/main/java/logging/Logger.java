package logging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Writes to logcat and, when one is set, to the file log sink. Also holds the small static
 * helpers that callers reach through it.
 */
public final class Logger {
    public static final String APP_TAG = "GlatTube";

    /** The file log sink set up by GlatTubeApp.onCreate; read and written under Logger.class. */
    public static LogWriter defaultLogSink = null;

    public static void info(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void warn(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void warning(String tag, String msg) { warn(tag, msg); }
    public static void error(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void log(String tag, String msg) { write(Log.INFO, tag, msg); }

    private static void write(int priority, String tag, String msg) {
        // Logcat always gets the line. The sink then applies its own debugMode filter.
        Log.println(priority, tag, String.valueOf(msg));
        LogWriter sink;
        // The field is read under the lock but used outside it. LogWriter.log takes its own lock.
        synchronized (Logger.class) {
            sink = defaultLogSink;
        }
        // This calls log rather than info or error, so the sink does not print the line to logcat
        // a second time.
        if (sink != null)
            sink.log(priority, tag, msg);
    }

    /** Offers the text to the apps that accept plain text, through a chooser. */
    public static void share(String subject, String text, Activity activity, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser appears even when the user has a default app for plain text.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static boolean isTablet() {
        // A smallest width of 600 dp does not depend on orientation. System resources give the
        // device configuration.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The one wide-layout predicate that the layout toggler and the sheets compare. */
    public static boolean isWideScreen() {
        // A phone in landscape counts as wide, and so does a tablet in either orientation.
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || isTablet();
    }

    public static int dpToPx(float dp) {
        // For example, 8 dp at density 3 gives 24 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Splits a comma-separated list, trimming the entries and dropping empty ones. */
    public static ArrayList<String> splitList(String list) {
        ArrayList<String> items = new ArrayList<>();
        if (list == null)
            return items;
        // For example, " a, ,b " gives [a, b]. An empty string gives an empty list.
        for (String item : list.split(",")) {
            item = item.trim();
            if (!item.isEmpty())
                items.add(item);
        }
        return items;
    }

    /** Opens this app's store page, in the browser when no store app handles it. */
    public static void openAppInStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This fallback is not caught, so it throws ActivityNotFoundException when nothing
            // opens web links either.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static Intent developerPageIntent(String name, boolean browser) {
        // name is inserted as given, without URL encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(browser
                ? "https://play.google.com/store/apps/developer?id=" + name
                : "market://search?q=pub:" + name));
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at the end of the stream.
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so callers hand it over and must not
            // use it afterwards.
            in.close();
        }
    }
}
