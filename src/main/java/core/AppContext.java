package core;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.lifecycle.LifecycleOwner;

import org.json.JSONObject;

/**
 * STAND-IN for the app's hidden-string codec. The strings it decoded were blanked in the first
 * commit and its algorithm is unknown, so transcode decodes nothing: it returns its text
 * unchanged. Also holds two small context and JSON helpers.
 */
public final class AppContext {
    /** Identity stand-in for the codec; the key is ignored. */
    public static String transcode(String text, Object key) {
        return text;
    }

    /**
     * Another name for transcode: same arguments, same result.
     */
    public static String decrypt(String text, Object key) { return transcode(text, key); }

    /** The string value of name, or null when it is missing or JSON null. */
    public static String optString(JSONObject json, String name) {
        // isNull is true both for a missing name and for JSON null, so optString only reads
        // present values.
        return json == null || json.isNull(name) ? null : json.optString(name, null);
    }

    /** The lifecycle owner behind a context, unwrapping context wrappers; null if there is none. */
    public static LifecycleOwner asLifecycleOwner(Context context) {
        // Wrappers are unwrapped until a LifecycleOwner is found or the base is not a wrapper,
        // such as the application context.
        while (!(context instanceof LifecycleOwner) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
    }
}
