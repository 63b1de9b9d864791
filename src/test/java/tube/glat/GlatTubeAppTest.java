/*
 * Tests what GlatTubeApp's start-up leaves behind: the static instance, the log sink, the dialog
 * backgrounds, the browser user agent and the version record in the "AppInternalDataPrefs"
 * preferences. The version history is a string of entries like "202(2.0.2) on 01/Jan/2023", joined
 * by "; ". The second test seeds an older version and calls onCreate again by hand to check when
 * an entry is added.
 */
package tube.glat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import alert.DialogBuilder;
import app.base.BaseDialog;
import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.Activities.WebBrowsingActivity;
import logging.Logger;
import prefs.AppPrefs;

/** The application's start: static state, version history, dialog and browser defaults, Glide options. */
@RunWith(RobolectricTestRunner.class)
public class GlatTubeAppTest {

    /**
     * Today's date in the pattern the version history uses, for example "01/Jan/2023", with
     * English month names.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(new Date());

    @Test
    public void startRecordsTheVersionAndSetsTheDefaults() {
        GlatTubeApp app = (GlatTubeApp) RuntimeEnvironment.getApplication();

        assertSame(app, GlatTubeApp.instance);
        assertNotNull(Logger.defaultLogSink);
        SharedPreferences internal = app.getSharedPreferences("AppInternalDataPrefs", 0);
        assertEquals(202, internal.getInt("CurrentVersionCode", -1));
        assertEquals("2.0.2", internal.getString("CurrentVersionName", null));
        // On a clean start the history holds just one entry, for the current version 202.
        assertEquals("202(2.0.2) on " + TODAY, internal.getString("VersionHistory", null));
        assertEquals(R.drawable.dialog_rounded_white_bckg, BaseDialog.dialogBackground);
        assertEquals(R.drawable.dialog_rounded_white_bckg, DialogBuilder.dialogBackground);
        // The user agent ends with "v" and the version code, 202.
        assertEquals("GlatTube|App|Android|v202", WebBrowsingActivity.defaultUserAgent);

        // Glide reads its decode format from the settings when it is first built.
        Glide.tearDown();
        // The setting is committed synchronously so that the Glide instance built on the next line
        // reads it.
        AppPrefs.userPrefs().edit().putBoolean("prefer_image_quality", true).commit();
        assertEquals(DecodeFormat.PREFER_ARGB_8888,
                Glide.with(app).load("x").getOptions().get(Downsampler.DECODE_FORMAT));
        // Tearing Glide down again makes later tests build it with their own settings.
        Glide.tearDown();
    }

    @Test
    public void versionHistoryGrowsOnlyWhenTheVersionChanges() {
        GlatTubeApp app = (GlatTubeApp) RuntimeEnvironment.getApplication();
        SharedPreferences internal = AppPrefs.appPreferences();
        // Seeding version 201 with one history entry makes the next onCreate see a version change.
        internal.edit().putInt("CurrentVersionCode", 201).putString("VersionHistory", "201(2.0.1) on 01/Jan/2023").commit();

        // The stored 201 differs from 202, so an entry for today is appended after "; " and the
        // code is updated.
        app.onCreate();
        String history = "201(2.0.1) on 01/Jan/2023; 202(2.0.2) on " + TODAY;
        assertEquals(history, internal.getString("VersionHistory", null));
        assertEquals(202, internal.getInt("CurrentVersionCode", -1));

        // Now the stored code is already 202, so a second start leaves the history unchanged.
        app.onCreate();
        assertEquals(history, internal.getString("VersionHistory", null));
    }
}
