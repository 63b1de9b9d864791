/*
 * Application subclass that, when the process starts, publishes itself, its context and its
 * package info through static fields for other code to read. It also sets up the shared log writer
 * and fills in storage paths and preference names. It adds each newly seen version code to a
 * version-history preference. It then sets the default dialog background and the in-app browser
 * defaults. Everything static here is assigned in onCreate, so readers must run after it;
 * getLocalBroadcastManager depends on instance already being set.
 */
package tube.glat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import app.util.DateUtils;

import alert.DialogBuilder;
import app.base.BaseDialog;

import logging.Logger;
import logging.LogWriter;

import prefs.AppPrefs;

import storage.AppPaths;

import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.Activities.WebBrowsingActivity;

import text.MessageBuilder;

public class GlatTubeApp extends Application {
    /**
     * Assigned first thing in onCreate; getLocalBroadcastManager hands it to
     * LocalBroadcastManager.getInstance, so it must be non-null before the first broadcast.
     */
    public static GlatTubeApp instance;
    public static Context appContext;
    /**
     * Stays null when the package lookup below fails.
     */
    public static PackageInfo packageInfo;
    public static boolean debuggerAttached;
    public static LocalBroadcastManager localBroadcastManager = null;

    public static void sendLocalBroadcast(Intent intent) {
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Creates the manager on first use and reuses the cached value on later calls.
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
            Logger.error("GlatTubeApp", new StringBuilder("retrievePackageInfo: Error trying to retrieve package-information: ").append(ne.toString()).toString());
            ne.printStackTrace();
            packageInfo = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        instance = this;
        // Read once at startup; the same flag also turns off the version-history update further
        // down.
        boolean debuggerConnected = Debug.isDebuggerConnected();
        debuggerAttached = debuggerConnected;

        // Create the log writer, or update and reopen the existing one
        synchronized (Logger.class) {
            // Holding the Logger.class lock makes the check-and-create of the default sink atomic.
            // A missing writer is created and opened at once. An existing writer gets the new
            // debug flag and is reopened only when it has no output or its needsReopen check says
            // so.
            LogWriter existingWriter = Logger.defaultLogSink;
            if (existingWriter == null) {
                LogWriter newWriter = new LogWriter(debuggerConnected);
                newWriter.open(this);
                Logger.defaultLogSink = newWriter;
            } else {
                synchronized (existingWriter) {
                    existingWriter.debugMode = debuggerConnected;
                }
                LogWriter writer = Logger.defaultLogSink;
                boolean hasOutput;
                synchronized (writer) {
                    hasOutput = writer.output != null;
                }
                if (hasOutput) {
                    LogWriter openWriter = Logger.defaultLogSink;
                    boolean reopen;
                    synchronized (openWriter) {
                        reopen = openWriter.needsReopen();
                    }
                    if (reopen) {
                        Logger.defaultLogSink.open(this);
                    }
                } else {
                    Logger.defaultLogSink.open(this);
                }
            }
        }

        retrievePackageInfo();

        appContext = getApplicationContext();
        AppPaths.filesDir = getFilesDir();
        AppPaths.packageName = getPackageName();
        AppPaths.primaryStorage = 2;
        Logger.info(AppPaths.TAG, new StringBuilder("initialized: app's files-dir = ").append(AppPaths.filesDir.toString())
                .append(", package-name = ").append(AppPaths.packageName)
                .append(", primary-storage = ").append(MessageBuilder.storageName(AppPaths.primaryStorage)).toString());

        // Reading a field first runs the static initialization of AppPrefs
        GlatTubeApp previousApp = AppPrefs.app;
        Logger.info("d", "init");
        // The app reference and both preference file names are assigned before the
        // appPreferences() call below.
        AppPrefs.app = this;
        AppPrefs.internalDataPrefsName = "AppInternalDataPrefs";
        AppPrefs.useInfoPrefsName = "UseInfoPrefs";

        SharedPreferences appPreferences = AppPrefs.appPreferences();
        int version_code = packageInfo.versionCode;
        String version_name = packageInfo.versionName;
        // The default -1 stands for no stored version, so a first run also takes the update
        // branch.
        int oldVersion = appPreferences.getInt("CurrentVersionCode", -1);
        // Skipped while a debugger is attached, so debug launches leave the stored version and
        // history unchanged.
        if (oldVersion != version_code && !debuggerAttached) {
            SharedPreferences.Editor ed = appPreferences.edit();
            ed.putInt("CurrentVersionCode", version_code);
            ed.putString("CurrentVersionName", version_name);
            // Entries are joined with "; ". For example, history "5(1.0) on D1" followed by code 6
            // named 1.1 becomes "5(1.0) on D1; 6(1.1) on D2", where each D is the day formatted as
            // dd/MMM/yyyy.
            String versionsHistory = appPreferences.getString("VersionHistory", "");
            if (versionsHistory != null && !versionsHistory.isEmpty())
                versionsHistory += "; ";
            versionsHistory += version_code + "(" + version_name + ") on " + DateUtils.format(new Date(), "dd/MMM/yyyy");
            ed.putString("VersionHistory", versionsHistory);
            Logger.debug("d", "applyPreferenceChanges: Editor ID = " + ed.toString());
            // apply() queues the write in the background, so onCreate does not wait on disk.
            ed.apply();
        }

        // Default background of rounded dialogs
        BaseDialog.dialogBackground = R.drawable.dialog_rounded_white_bckg;
        // Both dialog helpers share the same rounded background drawable.
        DialogBuilder.dialogBackground = R.drawable.dialog_rounded_white_bckg;

        // Default settings for WebBrowsingActivity
        WebBrowsingActivity.defaultUserAgent = "GlatTube|App|Android|v202";
        // Comma-separated list. The first entry is a regular expression that also admits any chain
        // of lowercase-alphanumeric subdomain labels before the grouped hosts. The remaining
        // entries are plain host names.
        WebBrowsingActivity.defaultDomainWhiteList =
                "([a-z0-9]+[.])*(?:site-one.example|site-two.example|site-three.example|app-site.example|paypal.me|paypal.com|paypal.co.il), " +
                        "play.google.com, apps.apple.com";
        // By default the back button does not step back through page history; the ring bar colour
        // is a hex RGB string.
        WebBrowsingActivity.defaultBackButtonNavigatesBack = false;
        WebBrowsingActivity.defaultRingBarFilterColor = "#0080FF";

    }
}
