package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import tube.glat.GlatTubeApp;

/**
 * The app's preference files, as GlatTubeApp.onCreate sets them up: the user settings, the
 * use-info file, the internal-data file and the file of server message ids.
 */
public final class AppPrefs {
    /**
     * Set by GlatTubeApp.onCreate. Every accessor below fails if it is called before that.
     */
    public static GlatTubeApp app;
    public static String internalDataPrefsName;
    public static String useInfoPrefsName;

    /** The user settings (the default preferences of the settings screen). */
    public static SharedPreferences userPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Use info: version expiry date, user reviews, search history. */
    public static SharedPreferences appData() {
        return named(useInfoPrefsName);
    }

    /**
     * Same file as appData.
     */
    public static SharedPreferences getAppState() { return appData(); }

    /** Internal data: version codes and history, What's New state. */
    public static SharedPreferences appPreferences() {
        return named(internalDataPrefsName);
    }

    /**
     * Same file as appPreferences.
     */
    public static SharedPreferences getAppPrefs() { return appPreferences(); }

    /**
     * Remote configuration that the server may change. The code does not name its file, so it is
     * the internal-data file.
     */
    public static SharedPreferences getRemoteConfig() {
        // This shares the internal-data file, so remote keys must not reuse internal key names.
        return appPreferences();
    }

    /** Ids of the last processed server messages, per casting. */
    public static SharedPreferences messagePrefs() {
        return named("ServerMessagesPrefs");
    }

    public static SharedPreferences named(String name) {
        // With MODE_PRIVATE, only this app reads the file. The same name always opens the same
        // file.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
