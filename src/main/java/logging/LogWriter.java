package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File log sink: appends one line per message to a log file under the app's files dir. Debug and
 * verbose lines are written only in debugMode. The logcat copy of its own calls is governed by
 * logcatEnabled.
 */
public class LogWriter {
    public boolean debugMode;
    public boolean logcatEnabled = true;
    /** Null until open() succeeds. */
    public PrintWriter output = null;
    public File file = null;

    public LogWriter() {
        this(false);
    }

    public LogWriter(boolean debug) {
        debugMode = debug;
    }

    public synchronized void open(Context context) {
        // Reopening closes the previous stream first so it is not left open.
        if (output != null)
            output.close();
        file = new File(context.getFilesDir(), "app.log");
        try {
            // Append mode keeps earlier lines across opens. Autoflush writes each println out at
            // once.
            output = new PrintWriter(new FileWriter(file, true), true);
        } catch (IOException e) {
            // After a failed open, output stays null and log drops every line.
            output = null;
            Log.e("LogWriter", "open: " + e);
        }
    }

    /** True when the open log file was removed or the stream failed. */
    public synchronized boolean needsReopen() {
        // A file deleted while open still accepts writes, hence the exists check. checkError also
        // flushes.
        return output != null && (output.checkError() || !file.exists());
    }

    public void info(String tag, String msg) {
        logcat(Log.INFO, tag, msg);
        log(Log.INFO, tag, msg);
    }

    public void error(String tag, String msg) {
        logcat(Log.ERROR, tag, msg);
        log(Log.ERROR, tag, msg);
    }

    public void error(String msg, Throwable error) {
        // The stack trace is appended directly after msg, with no separator.
        error(Logger.APP_TAG, msg + Log.getStackTraceString(error));
    }

    private void logcat(int priority, String tag, String msg) {
        if (logcatEnabled)
            Log.println(priority, tag, String.valueOf(msg));
    }

    public synchronized void log(int priority, String tag, String msg) {
        // Below INFO means DEBUG and VERBOSE.
        if (output == null || (priority < Log.INFO && !debugMode))
            return;
        // The letter is the priority's offset from VERBOSE (2), clamped to 0..5. For example, WARN
        // 5 gives index 3, 'W', and ASSERT 7 gives 'A'.
        output.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + "/" + tag + ": " + msg);
    }
}
