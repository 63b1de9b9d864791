/*
 * Drives MainActivity under Robolectric through start-up, deep links, the FAB, back presses,
 * connectivity loss, version expiry, login failure and immersive mode. setUp resets shared state
 * through MainTestSupport before each test, launch starts the activity with a launcher intent, and
 * tearDown destroys it unless the test already has. Time moves only when a test moves it: advance
 * and advanceTo run the main looper forward so delayed posts fire. Sent requests are checked with
 * requested and form, started screens with started, and dialogs and snackbars with dialogShows,
 * shows and ShadowDialog.
 */
package tube.glat.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static tube.glat.MainTestSupport.advance;
import static tube.glat.MainTestSupport.dialogShows;
import static tube.glat.MainTestSupport.form;
import static tube.glat.MainTestSupport.idle;
import static tube.glat.MainTestSupport.link;
import static tube.glat.MainTestSupport.requested;
import static tube.glat.MainTestSupport.shows;
import static tube.glat.MainTestSupport.start;
import static tube.glat.MainTestSupport.started;
import static tube.glat.MainTestSupport.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;

import alert.DialogBuilder;
import app.categories.CategoriesFragment;
import app.content.ApiClient;
import app.content.SearchState;
import app.content.UserSettings;
import app.content.VideoList;
import app.dialogs.LoggedUserDialog;
import app.dialogs.UserMessageDialog;
import app.dialogs.WhatsNewDialog;
import garvaRio.GlatTube.R;
import keyboard.KeyboardObserver;
import network.LinkMonitor;
import prefs.AppPrefs;
import tube.glat.GlatTubeApp;
import tube.glat.MainTestSupport;

/** The main screen: start-up, deep links, FAB and bars, back, link state, version expiry, login failure, immersive mode. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * started is compared against this class-name string to recognise the register screen.
     */
    private static final String REGISTER = RegisterActivity_GSI.class.getName();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        MainTestSupport.reset();
    }

    @After
    public void tearDown() {
        // Some tests destroy the controller themselves, and the isDestroyed check keeps the same
        // controller from being destroyed twice.
        if (controller != null && !controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    private MainActivity launch() {
        controller = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return activity = controller.get();
    }

    private static void advanceTo(long uptimeMillis) {
        // Converts an absolute uptime into a step from now. With created at 1000 and the clock at
        // 1200, advanceTo(created + 24_900) advances by 24_700 ms.
        advance(uptimeMillis - SystemClock.uptimeMillis());
    }

    private void back() {
        // Down and then up make one complete press, which is what the activity's back handling
        // receives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private View navigationButton() {
        ArrayList<View> found = new ArrayList<>();
        // The bottom bar's navigation button is found by its content description, the account
        // string, and the first match is used.
        activity.bottomAppBar.findViewsWithText(found, activity.getString(R.string.account), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Whether the snackbar with this text is on screen (after the one before it has slid out). */
    private boolean onScreen(int text) {
        // The 400 ms wait lets an earlier snackbar finish sliding out, so shows finds only the
        // text currently under the content view.
        advance(400);
        return shows(activity.findViewById(android.R.id.content), activity.getString(text));
    }

    private boolean screenKeptOn() {
        // Keep-screen-on is a single bit in the window flags, so it is tested with a mask.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startUpShowsHomeRequestsDataAndOpensRegister() {
        launch();
        assertSame(activity.homeFragment, activity.currentFragment());
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        // With default prefs the screen is kept on, and the next test clears the pref before
        // launch to show that the stored value is read at start.
        assertTrue(screenKeptOn());
        assertTrue(ApiClient.requestTimer instanceof LinkMonitor.Reporter);
        assertEquals(1, activity.linkState);
        // A signed-out start sends requests 1 and 2, while the signed-in start in the next test
        // also sends request 3.
        assertTrue(requested(1) && requested(2));
        assertEquals(1, UserSettings.userIdNotifier.listeners.size());
        // A signed-out user is sent straight to the register screen, and the what's-new dialog is
        // shown as well.
        assertEquals(REGISTER, started(activity));
        assertTrue(getLatestDialog() instanceof WhatsNewDialog);
        // A start that began online must not announce that the network came back.
        assertFalse(onScreen(R.string.net_now_available));

        // The settings screen's broadcasts: the screen lock at once, other settings on the next run.
        GlatTubeApp.sendLocalBroadcast(new Intent("UserSettingChanged").putExtra("prevent_auto_screen_lock", false));
        // idle delivers the local broadcast so the window flag is updated before the check.
        idle();
        assertFalse(screenKeptOn());
        GlatTubeApp.sendLocalBroadcast(new Intent("UserSettingChanged").putExtra("SettingChangeWillApplyNextRun", true));
        // A setting that applies on the next run is only announced, through a snackbar.
        assertTrue(onScreen(R.string.setting_will_apply_next_run));
    }

    @Test
    public void startUpOfALoggedInUserWithScreenLockAllowed() {
        // Signing in before launch removes the redirect to register.
        MainTestSupport.logIn();
        AppPrefs.userPrefs().edit().putBoolean("prevent_auto_screen_lock", false).commit();
        launch();
        // null means no activity was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(screenKeptOn());
        assertTrue(requested(3));
        navigationButton().performClick();
        // With a user signed in, the navigation button opens the user dialog instead of the
        // register screen.
        assertTrue(getLatestDialog() instanceof LoggedUserDialog);
    }

    @Test
    public void deepLinksPlayTheVideoOnHomeOrLoadTheCategory() {
        // The link "v/?id=abc&t=12.5" keeps the home screen, and the request sent with id abc
        // carries type video.
        controller = start(link("v/?id=abc&t=12.5"));
        assertSame(controller.get().homeFragment, controller.get().currentFragment());
        assertEquals("video", form("id", "abc").get("type"));

        // A link that arrives while the screen is shown: the system pauses it around onNewIntent.
        controller.pause().newIntent(link("c/?id=7")).resume();
        // With no pages loaded, a category link is parked in reloadCategoryId. Once pageCount is
        // 1, the next category link loads at once into loadedCategoryId.
        assertEquals(7, VideoList.reloadCategoryId);
        VideoList.pageCount = 1;
        controller.pause().newIntent(link("cat/?id=9")).resume();
        assertEquals(9, VideoList.loadedCategoryId);
        controller.pause().newIntent(link("video/?id=xyz")).resume();
        // idle lets the posted play request go out before its form is checked.
        idle();
        assertEquals("video", form("id", "xyz").get("type"));
    }

    @Test
    public void fabSwitchesScreensAndTheNavigationButtonOpensRegister() {
        launch();
        activity.floatingActionButton.performClick();
        // 1500 ms covers the screen switch and the FAB's rotation, so the final values are the
        // ones read.
        advance(1500);
        assertTrue(activity.currentFragment() instanceof CategoriesFragment);
        // The tree screen turns the FAB by 90 degrees and scrolls the bottom bar down, and going
        // back home undoes both.
        assertEquals(90f, activity.floatingActionButton.getRotation(), 0.01f);
        assertTrue(activity.bottomAppBar.getBehavior().isScrolledDown());

        activity.floatingActionButton.performClick();
        advance(1500);
        assertSame(activity.homeFragment, activity.currentFragment());
        assertEquals(0f, activity.floatingActionButton.getRotation(), 0.01f);
        assertTrue(activity.bottomAppBar.getBehavior().isScrolledUp());

        // Clearing the queue drops the start-up register intent, so started sees only the intent
        // from the click.
        shadowOf(activity).clearNextStartedActivities();
        navigationButton().performClick();
        assertEquals(REGISTER, started(activity));
    }

    @Test
    public void backClearsTheFilterGoesHomeThenAsksBeforeLeaving() {
        launch();
        // A non-null filter is what back undoes first, and undoing it shows no exit hint.
        SearchState.filtered = new ArrayList<>();
        back();
        assertNull(SearchState.filtered);
        assertFalse(onScreen(R.string.press_again_for_exit));
        // Waiting 3 s puts the next presses well past the 1200 ms double-press window, so they
        // start fresh.
        advance(3000);

        activity.floatingActionButton.performClick();
        idle();
        // From the tree screen, back returns home without a hint.
        back();
        idle();
        assertSame(activity.homeFragment, activity.currentFragment());
        assertFalse(onScreen(R.string.press_again_for_exit));

        // The first back on home shows the hint, and a second back inside the window finishes the
        // activity.
        back();
        assertTrue(onScreen(R.string.press_again_for_exit));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressesMoreThan1200MsApartOnlyRepeatTheHint() {
        launch();
        // lastBackPressTime is wall-clock milliseconds from Date. A press 1300 ms after the last
        // one only repeats the hint, while one 1000 ms after it falls inside the 1200 ms window
        // and finishes the activity.
        activity.lastBackPressTime = new Date().getTime() - 1300;
        back();
        assertTrue(onScreen(R.string.press_again_for_exit));
        assertFalse(activity.isFinishing());

        activity.lastBackPressTime = new Date().getTime() - 1000;
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkStateProbesTheServerWhenDownAndReloadsWhenBack() throws Exception {
        ConnectivityManager cm = GlatTubeApp.instance.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network at launch, no data request goes out, the offline dialog
        // appears and linkState is 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertFalse(requested(1) || requested(2));
        // The offline dialog can appear later than the first idle, so the check goes through
        // waitFor instead of being made once.
        assertTrue(waitFor(() -> dialogShows(activity.getString(R.string.net_not_available))));
        assertEquals(0, activity.linkState);

        shadowOf(cm).setActiveNetworkInfo(online);
        // 20 s of app time lets the server probe see the restored network, which sets linkState to
        // 1, resends requests 1 and 2 and shows the reconnection snackbar.
        advance(20_000);
        assertEquals(1, activity.linkState);
        assertTrue(requested(1) && requested(2));
        assertTrue(onScreen(R.string.net_now_available));
    }

    @Test
    public void expiredVersionShowsTheMessageAt25sAndClosesTheTask() {
        // created is read before launch so the offsets are measured from the start. The message
        // must appear between 24.9 and 25.1 s.
        long created = SystemClock.uptimeMillis();
        launch();
        advanceTo(created + 24_900);
        assertFalse(getLatestDialog() instanceof UserMessageDialog);
        advanceTo(created + 25_100);
        assertTrue(getLatestDialog() instanceof UserMessageDialog);
        assertTrue(dialogShows(activity.getString(R.string.version_expired_and_shall_be_closed_dialog_msg)));
        // With the default closure interval the activity finishes between 30.9 and 31.1 s, about 6
        // s after the message.
        advanceTo(created + 30_900);
        assertFalse(activity.isFinishing());
        advanceTo(created + 31_100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedExpiryDateAndIntervalAreReadAndDismissClosesAtOnce() {
        // A stored expiry date and a 2000 ms interval set in remote config move the finish to
        // between 26.9 and 27.1 s, 2 s after the message at 25 s.
        AppPrefs.getAppState().edit().putString("CurrentVersionExpiryDate", "15/Jan/2024").commit();
        AppPrefs.getRemoteConfig().edit().putInt("version_expired_dialog_app_closure_interval", 2000).commit();
        long created = SystemClock.uptimeMillis();
        launch();
        advanceTo(created + 25_100);
        assertTrue(dialogShows(activity.getString(R.string.version_expired_dialog_title)));
        advanceTo(created + 26_900);
        assertFalse(activity.isFinishing());
        advanceTo(created + 27_100);
        assertTrue(activity.isFinishing());

        // A second launch checks that dismissing the message finishes the activity at once,
        // without waiting for the interval.
        controller.pause().stop().destroy();
        created = SystemClock.uptimeMillis();
        launch();
        advanceTo(created + 25_100);
        getLatestDialog().dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void processIntentTargetsAndErrors() {
        launch();
        // Return codes as checked here: 3 for missing data or a missing id, 1 for an unsupported
        // target, 2 for a value that does not parse, 4 for a video or a parked category, and 5 for
        // a category loaded at once.
        assertEquals(3, activity.processIntent(new Intent()));                 // no data
        assertEquals(3, activity.processIntent(link("v/?t=4")));               // no id
        assertEquals(1, activity.processIntent(link("x/?id=1")));              // unsupported target
        // Targets match with any letter case and under several names (v, Vid, VIDEO). The id
        // %2042%20 decodes to " 42 " and is stored trimmed as "42".
        assertEquals(4, activity.processIntent(link("VIDEO/?id=%2042%20&t=3.5")));
        assertEquals("42", activity.pendingVideoId);
        assertEquals(3.5f, activity.pendingStartTime, 0f);
        assertEquals(4, activity.processIntent(link("Vid/?id=a")));
        // A link without t resets the pending start time to 0 rather than keeping the earlier 3.5.
        assertEquals(0f, activity.pendingStartTime, 0f);
        assertEquals(2, activity.processIntent(link("v/?id=a&t=soon")));       // bad start time
        assertEquals(2, activity.processIntent(link("c/?id=music")));          // bad category id

        // pageCount decides the path. At 0 the category is parked and the code is 4, and at 2 it
        // loads at once and the code is 5.
        VideoList.pageCount = 0;
        assertEquals(4, activity.processIntent(link("CATEGORY/?id=8")));       // parked
        assertEquals(8, VideoList.reloadCategoryId);
        VideoList.pageCount = 2;
        assertEquals(5, activity.processIntent(link("Cat/?id=9")));            // loaded
        assertEquals(9, VideoList.loadedCategoryId);
    }

    @Test
    public void loginFailureShowsTheReLoginDialogOnceAtATime() {
        launch();
        String failure = "{\"status\":\"error\",\"code\":4,\"message\":\"no such user\"}";
        // A failed reply to request 3 raises the re-login dialog.
        ApiClient.defaultHandler.handle(failure, 3);
        assertTrue(dialogShows(activity.getString(R.string.login_failure_re_login)));
        Dialog first = getLatestDialog();
        // A second failure while the dialog is showing reuses it instead of stacking another.
        ApiClient.defaultHandler.handle(failure, 3);
        assertSame(first, getLatestDialog());

        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming opens the register screen, and a later failure then gets a new dialog because
        // the first one is closed.
        assertEquals(REGISTER, started(activity));
        ApiClient.defaultHandler.handle(failure, 3);
        assertTrue(getLatestDialog() != first && getLatestDialog().isShowing());
    }

    @Test
    public void immersiveModeStaysAndConfigurationIsFannedOut() {
        launch();
        ArrayList<Configuration> seen = new ArrayList<>();
        MainActivity.configurationEvents.addListener(seen::add);
        // currentActivity holds a reference to the activity in front, and destroy sets the static
        // field itself to null.
        assertSame(activity, ForegroundActivity.currentActivity.get());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // Four events that can bring the system bars back: a pause and resume, the keyboard
        // hiding, a dialog shown and dismissed, and a configuration change.
        Runnable[] causes = {
                () -> controller.pause().resume(),
                () -> KeyboardObserver.observers.keySet().forEach(listener -> listener.onKeyboardVisibilityChanged(false)),
                () -> new DialogBuilder(activity).setMessage("x").show().dismiss(),
                () -> controller.configurationChange(landscape)};
        for (Runnable cause : causes) {
            // Clearing the flags to 0 first makes each cause prove that it restores immersive mode
            // by itself.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            cause.run();
            idle();
            assertEquals(4101, activity.getWindow().getDecorView().getSystemUiVisibility());
        }
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen.get(0).orientation);
        // The configuration change keeps the same activity instance, so the activity handles it
        // without being recreated, and the listener sees the landscape configuration first.
        assertSame(activity, controller.get());

        controller.pause().stop().destroy();
        assertNull(ForegroundActivity.currentActivity);
    }
}
