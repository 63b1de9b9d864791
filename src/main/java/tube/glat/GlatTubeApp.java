package tube.glat;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import datetime.DateFormats;

import dialogs.DialogTools;
import dialogs.SimpleMessageDialog;

import logging.AppLog;
import logging.LogWriter;

import prefs.AppPreferences;

import storage.AppPaths;

import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.Activities.WebBrowsingActivity;

import text.TextHelpers;

/**
 * Holds process-wide state in the static fields below. All of it is set in onCreate, so it is
 * valid only after the application object has been created.
 */
public class GlatTubeApp extends Application {
    public static GlatTubeApp instance;
    public static PackageInfo packageInfo;
    public static boolean debuggerAttached;
    public static LocalBroadcastManager localBroadcastManager = null;

    public static void sendLocalBroadcast(Intent intent) {
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Created lazily from instance, so the first call must come after onCreate has set instance.
     * The null check and the assignment are not synchronized.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (localBroadcastManager == null)
            localBroadcastManager = LocalBroadcastManager.getInstance(instance);
        return localBroadcastManager;
    }

    @SuppressWarnings("deprecation")
    private void retrievePackageInfo() {
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ne) {
            AppLog.error("GlatTubeApp", TextHelpers.startMessage("retrievePackageInfo: Error trying to retrieve package-information: ").append(ne.toString()).toString());
            ne.printStackTrace();
            packageInfo = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        instance = this;
        boolean debuggerConnected = Debug.isDebuggerConnected();
        debuggerAttached = debuggerConnected;

        // Create the log writer, or update and reopen the existing one
        synchronized (AppLog.class) {
            LogWriter existingWriter = AppLog.writer;
            if (existingWriter == null) {
                LogWriter newWriter = new LogWriter(debuggerConnected);
                newWriter.open(this);
                AppLog.writer = newWriter;
            } else {
                // An existing writer only gets its debug flag updated. It is opened when it has no
                // output yet, and reopened only when it reports that it needs it.
                synchronized (existingWriter) {
                    existingWriter.debugMode = debuggerConnected;
                }
                LogWriter writer = AppLog.writer;
                boolean hasOutput;
                synchronized (writer) {
                    hasOutput = writer.output != null;
                }
                if (hasOutput) {
                    LogWriter openWriter = AppLog.writer;
                    boolean reopen;
                    synchronized (openWriter) {
                        reopen = openWriter.needsReopen();
                    }
                    if (reopen) {
                        AppLog.writer.open(this);
                    }
                } else {
                    AppLog.writer.open(this);
                }
            }
        }

        // Must run before the version check below, which reads packageInfo.
        retrievePackageInfo();

        getApplicationContext();
        // These are set before the log line below, which reads filesDir and packageName.
        AppPaths.filesDir = getFilesDir();
        AppPaths.packageName = getPackageName();
        AppPaths.primaryStorage = 2;
        AppLog.info(AppPaths.TAG, TextHelpers.startMessage("initialized: app's files-dir = ").append(AppPaths.filesDir.toString())
                .append(", package-name = ").append(AppPaths.packageName)
                .append(", primary-storage = ").append(TextHelpers.storageName(AppPaths.primaryStorage)).toString());

        // Reading a field first runs the static initialization of AppPreferences
        GlatTubeApp previousApp = AppPreferences.app;
        AppLog.info("d", "init");
        // The app and both names are assigned before appPreferences() is first called below.
        AppPreferences.app = this;
        AppPreferences.internalDataPrefsName = "AppInternalDataPrefs";
        AppPreferences.useInfoPrefsName = "UseInfoPrefs";

        SharedPreferences appPreferences = AppPreferences.appPreferences();
        int version_code = packageInfo.versionCode;
        String version_name = packageInfo.versionName;
        // This is -1 when no version was ever stored, so the first launch always counts as a
        // change.
        int oldVersion = appPreferences.getInt("CurrentVersionCode", -1);
        // History is recorded only for runs without a debugger. Entries are joined by "; ", for
        // example "201(2.0.1) on <date>; 202(2.0.2) on <date>".
        if (oldVersion != version_code && !debuggerAttached) {
            SharedPreferences.Editor ed = appPreferences.edit();
            ed.putInt("CurrentVersionCode", version_code);
            ed.putString("CurrentVersionName", version_name);
            String versionsHistory = appPreferences.getString("VersionHistory", "");
            if (versionsHistory != null && !versionsHistory.isEmpty())
                versionsHistory = TextHelpers.appendWithSeparator(versionsHistory, "; ");
            versionsHistory += version_code + "(" + version_name + ") on " + DateFormats.format(new Date(), "dd/MMM/yyyy");
            ed.putString("VersionHistory", versionsHistory);
            AppLog.debug("d", "applyPreferenceChanges: Editor ID = " + ed.toString());
            ed.apply();
        }

        // Default background of rounded dialogs
        SimpleMessageDialog.dialogBackground = R.drawable.dialog_rounded_white_bckg;
        DialogTools.dialogBackground = R.drawable.dialog_rounded_white_bckg;

        // Default settings for WebBrowsingActivity
        WebBrowsingActivity.defaultUserAgent = "GlatTube|App|Android|v202";
        // Entries are comma-separated. The first is a regular expression that also allows any
        // number of lowercase subdomain labels, so m.paypal.com matches.
        WebBrowsingActivity.defaultDomainWhiteList =
                "([a-z0-9]+[.])*(?:site-one.example|site-two.example|site-three.example|app-site.example|paypal.me|paypal.com|paypal.co.il), " +
                        "play.google.com, apps.apple.com";
        WebBrowsingActivity.defaultBackButtonNavigatesBack = false;
        WebBrowsingActivity.defaultRingBarFilterColor = "#0080FF";

    }
}
