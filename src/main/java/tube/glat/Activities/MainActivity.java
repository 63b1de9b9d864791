/*
 * Hosts the app's main screen: one fragment container switched between a video list, a category
 * list and settings, plus a bottom app bar and a floating button that toggles between home and
 * categories. onCreate wires the views and starts everything: it schedules a version-expiry check,
 * registers a settings broadcast receiver and a keyboard observer, reads a deep-link intent (video
 * or category), starts the link-state reporter and starts the first data loads when the network is
 * up. Link-state reports then drive reloads, and the two review dialogs hand their results back
 * through the listener methods here. Much of the state is static and shared with other classes
 * (ApiClient.requestTimer, VideoList, KeyboardObserver.observers, DialogBuilder), and onDestroy
 * undoes the registrations that onCreate made.
 */
package tube.glat.Activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.categories.CategoriesFragment;
import app.categories.SettingsFragment;
import app.categories.VideosFragment;

import app.content.ApiClient;
import content.RequestTask;
import app.content.SearchTree;
import app.content.ServerMessageHandler;
import app.content.SettingsChangeListener;
import app.content.UserSettings;
import app.content.VideoList;

import app.dialog.FullscreenHelper;

import app.dialogs.TripleChoiceDialog;
import app.dialogs.UserMessageDialog;
import app.dialogs.WhatsNewDialog;

import app.listeners.ActivityDismissListener;
import app.listeners.ActivityRefresher;
import app.listeners.OnClickDispatcher;
import app.listeners.OnDismissDispatcher;
import app.listeners.ResultDispatcher;

import app.timer.PeriodicTimer;

import prefs.AppPrefs;

import app.callbacks.CallbackDispatcher;

import app.util.DateUtils;

import events.EventSource;

import keyboard.KeyboardObserver;

import logging.LogWriter;
import logging.Logger;

import network.LinkMonitor;

import app.ui.Toaster;

import alert.DialogBuilder;

import clicks.ClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import garvaRio.GlatTube.R;

import tube.glat.Dialogs.ReviewDialog;
import tube.glat.GlatTubeApp;

/**
 * The activity also acts as listener for its own bottom-bar menu, for link-state reports from
 * LinkMonitor.Reporter, for the review dialog and for the three-button rate dialog, so each of
 * those callbacks arrives in one of the methods below.
 */
@SuppressWarnings("Convert2Diamond")
public class MainActivity extends ForegroundActivity
        implements Toolbar.OnMenuItemClickListener, LinkMonitor.Reporter.LinkStateListener,
        ReviewDialog.ReviewSubmitListener, TripleChoiceDialog.ResultListener {

    public static final String TAG = "MainActivity";

    /**
     * Static, so it outlives any one activity instance; onConfigurationChanged dispatches every
     * new Configuration to it after re-entering immersive mode.
     */
    public static final EventSource<Configuration> configurationEvents = new EventSource<>();
    public CategoriesFragment categoriesFragment = null;
    public VideosFragment homeFragment = null;
    /**
     * Set to true by showCategories and to false by showHome; nothing else here changes it.
     */
    public boolean isCategoriesShown = false;
    public BroadcastReceiver settingsReceiver = null;
    public BottomAppBar bottomAppBar;
    public FloatingActionButton floatingActionButton;
    /**
     * The negative start makes the first back press always count as a first press: with the 1200
     * ms interval in onBackPressed, now - (-1200) is always at least 1200 for any current epoch
     * time.
     */
    public long lastBackPressTime = -1200L;
    /**
     * Set by processIntent for video targets and read once by showHome, which clears it.
     * pendingStartTime is never reset, but it is only used together with a non-null id.
     */
    public String pendingVideoId = null;
    public float pendingStartTime = 0;
    public int searchResultsPosition = -1;
    public DialogBuilder pendingDialog = null;
    /**
     * Integer.MIN_VALUE means no report has arrived yet. onLinkStateChanged uses this to skip the
     * "network available" toast on the first report.
     */
    public int linkState = Integer.MIN_VALUE;

    /**
     * With delayed true this only posts an ActivityRefresher 25 seconds later, carrying
     * isFinished. With delayed false it compares the current time to the expiry date held in app
     * state. Past that date it shows a dialog whose texts come from remote config, with string
     * resources as fallbacks. isFinished picks the closing variant (dismiss listener plus timed
     * finishAndRemoveTask) or a plain notice with no dismiss listener.
     */
    @SuppressWarnings("SameParameterValue")
    public void checkVersionExpiry(boolean delayed, boolean isFinished) {
        if (delayed) {
            // Check again after 25 seconds.
            new Handler().postDelayed(new ActivityRefresher(this, isFinished),
                    25 * 1000);
        }
        else {
            // The stored value must match the pattern day/abbreviated-month/year; the same pattern
            // is applied to the built-in default.
            Date expiryDate = DateUtils.parseDate(
                    AppPrefs.getAppState()
                            .getString("CurrentVersionExpiryDate", "01/Apr/2023"),
                    "dd/MMM/yyyy");
            Date now = new Date();

            // Date.after is strict, so at the exact expiry instant no dialog is shown yet.
            if (now.after(expiryDate)) {

                SharedPreferences appSettings = AppPrefs.getRemoteConfig();
                if (isFinished) {

                    String title = appSettings.getString("version_expired_dialog_title", getString(R.string.version_expired_dialog_title));
                    String message = appSettings.getString("version_expired_and_shall_be_closed_dialog_msg", getString(R.string.version_expired_and_shall_be_closed_dialog_msg));
                    String buttonText = appSettings.getString("version_expired_and_shall_be_closed_dialog_button_text", getString(R.string.version_expired_and_shall_be_closed_dialog_button_text));
                    String redirectAction = appSettings.getString("version_expired_and_shall_be_closed_dialog_button_action",
                            getString(R.string.version_expired_and_shall_be_closed_dialog_button_action));
                    // Defaults to 6000 (100 * 60) when remote config has no value; the number is
                    // passed unchanged as the PeriodicTimer interval.
                    int closeTimeout = appSettings.getInt("version_expired_dialog_app_closure_interval", 100 * 60);
                    ActivityDismissListener dismissListener = new ActivityDismissListener(this, 0);

                    new UserMessageDialog(this,
                            title,
                            message,
                            buttonText,
                            redirectAction,
                            dismissListener
                    ).show();

                    LogWriter logSink;
                    // Reads the shared log sink under the Logger class lock, the same lock
                    // onCreate takes before handing the sink to the link reporter.
                    synchronized (Logger.class) {
                        logSink = Logger.defaultLogSink;
                    }

                    // Close the app once the timeout has passed:
                    new PeriodicTimer(closeTimeout, false, logSink) {
                        @Override
                        public void onTick() {
                            MainActivity.this.finishAndRemoveTask();
                        }
                    }.start();
                }
                else {
                    String title = appSettings.getString("version_expired_dialog_title", getString(R.string.version_expired_dialog_title));
                    String message = appSettings.getString("version_expired_dialog_msg", getString(R.string.version_expired_dialog_msg));
                    String buttonText = appSettings.getString("version_expired_dialog_button_text", getString(R.string.version_expired_dialog_button_text));
                    // Unlike the other keys, this fallback is a literal action string rather than
                    // a string resource.
                    String redirectAction = appSettings.getString("version_expired_dialog_button_action",
                            "GoToStore/App");

                    new UserMessageDialog(this,
                            title,
                            message,
                            buttonText,
                            redirectAction,
                            null
                    ).show();
                }
            }
        }
    }

    /**
     * Result codes of processIntent. The only caller that inspects them, onCreate, compares
     * against INTENT_CategoryShown.
     */
    private static final int INTENT_Unsupported = 1;
    private static final int INTENT_HasErrors = 2;
    private static final int INTENT_NoTarget = 3;
    private static final int INTENT_HasVideo = 4;
    private static final int INTENT_CategoryPending = 4;
    private static final int INTENT_CategoryShown = 5;
    /**
     * A null argument means the intent that started the activity. The URI's last path segment
     * picks the target and the "id" query parameter is required. For example .../video?id=abc&t=30
     * sets pendingVideoId "abc", pendingStartTime 30 and returns INTENT_HasVideo. No data, an
     * empty last segment or a missing id give INTENT_NoTarget. An unknown segment gives
     * INTENT_Unsupported, and any exception gives INTENT_HasErrors.
     */
    public int processIntent(Intent intent) {

        int result = INTENT_Unsupported;

        if (intent == null)
            intent = getIntent();

        Uri data = intent.getData();
        if (data == null)
            return INTENT_NoTarget;

        String target = data.getLastPathSegment();
        if (target != null && !target.isEmpty()) {

            String rawId = data.getQueryParameter("id");
            if (rawId == null)
                return INTENT_NoTarget;

            rawId = rawId.trim();
            // The trimmed id is kept here because rawId is reused below for the "t" parameter.
            String glatTubeId = rawId;
            String msg = "Data on Starting-Intent: " + data.toString() +
                    ". Target: " + target + "/" + rawId;

            try {
                // Matching is case-insensitive, so "Video", "VID" and "v" all reach the video
                // branch.
                switch (target.toLowerCase()) {

                    case "v":
                    case "vid":
                    case "video":
                        rawId = data.getQueryParameter("t");
                        // The "t" parameter is a start time in seconds and may be fractional, e.g.
                        // "t=12.5" gives 12.5; a non-numeric value throws and the intent is
                        // reported as INTENT_HasErrors, with no video id set.
                        pendingStartTime = (rawId != null) ? Float.parseFloat(rawId) : 0;
                        pendingVideoId = glatTubeId;
                        msg += ". Start-Time = " + pendingStartTime + "[sec]";
                        result = INTENT_HasVideo;
                        break;

                    case "c":
                    case "cat":
                    case "category":
                        // The id must be a decimal integer: "abc" throws NumberFormatException,
                        // which the catch below turns into INTENT_HasErrors.
                        int catId = Integer.parseInt(rawId);

                        int pageCount;
                        // pageCount is read under the VideoList class lock, the same lock onCreate
                        // and onLinkStateChanged take around their loadVideos calls.
                        synchronized (VideoList.class) {
                            pageCount = VideoList.pageCount;
                        }
                        // A non-zero page count means the list has already been loaded, so the
                        // category can be loaded straight away.
                        if (pageCount > 0) {
                            VideoList.loadVideos(catId, false);
                            result = INTENT_CategoryShown;
                        }
                        else {
                            // The video list has no pages yet, so the category id is parked in
                            // reloadCategoryId; the startup load later reads reloadCategoryId and opens
                            // this category.
                            VideoList.reloadCategoryId = catId;
                            result = INTENT_CategoryPending;
                        }
                        break;

                    default:
                        Logger.warn(TAG, "processIntent: Non-supported target: " + target);
                }

            }
            catch (Exception e) {
                Logger.warn(TAG, msg);
                Logger.error(TAG, ("processIntent: Error processing intent-data: " + e.toString()));
                e.printStackTrace();
                // This covers parse failures and also any exception raised inside
                // VideoList.loadVideos. The log message is still written below before returning.
                result = INTENT_HasErrors;
            }
            Logger.warn(TAG, msg);
            return result;
        }
        return INTENT_NoTarget;
    }

    /**
     * Both parts are set independently: the bar slides through its own behavior, and the button
     * uses FloatingActionButton show/hide with their built-in animation.
     */
    public void setBottomBarAndFabState(boolean show, boolean showFab) {
        if (show) {
            bottomAppBar
                    .getBehavior()
                    .slideUp(bottomAppBar);
        }
        else {
            bottomAppBar
                    .getBehavior()
                    .slideDown(bottomAppBar);
        }

        if (showFab) {
            floatingActionButton
                    .show();
        }
        else {
            floatingActionButton
                    .hide();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------

    public void showCategories() {
        // Created lazily once and then reused, so the same fragment instance is shown each time
        // categories are opened.
        if (categoriesFragment == null)
            categoriesFragment = new CategoriesFragment();

        isCategoriesShown = true;
        setBottomBarAndFabState(false,  // Hide bottom-bar
                true                    // Show FAB
        );
        // Categories turn the button to 90 degrees and showHome turns it back to 0. The overshoot
        // interpolator and 1000 ms duration set in onCreate stay on the view's animator and apply
        // to these calls.
        floatingActionButton
                .animate()
                .rotation(90)
                .start();

        showFragment(categoriesFragment, null);
    }

    /**
     * Hides every other fragment the manager holds, attaches args only when given, then either
     * shows the fragment if it is already added or replaces the container with it. The commit is
     * asynchronous, and its id is returned. Passing null args leaves any arguments set earlier on
     * that fragment.
     */
    public int showFragment(Fragment fragment, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, 0, 0);

        // Hide every other fragment, then show the requested one (or add it if it is not added yet):
        for (Fragment fragmentToHide : fm.getFragments()) {

            if (fragmentToHide != fragment) {
                transaction.hide(fragmentToHide);
            }
        }

        if (args != null)
            fragment.setArguments(args);

        if (fragment.isAdded()) {
            transaction.show(fragment);
        }
        else {
            // replace removes the fragments now in the container. A cached instance such as
            // homeFragment then counts as not added, and it comes back through this branch next
            // time.
            transaction.replace(R.id.fragment_container, fragment);
        }
        // Immersive mode is re-entered on every switch, since fragment and bar changes can bring
        // the system bars back.
        FullscreenHelper.enterImmersiveMode(this);

        return transaction.commit();
    }

    /**
     * Takes the pending deep-link video, if any, and clears it so it is delivered once. For id
     * "abc" with t=12.5 the fragment gets a Bundle with VideoGlatTubeID "abc" and VideoStartTime
     * 12.5. Without a pending id, null args are passed and the fragment keeps whatever arguments
     * it had.
     */
    public int showHome() {
        String videoId = pendingVideoId;
        pendingVideoId = null;
        float startTime = pendingStartTime;
        Bundle data = null;

        if (homeFragment == null)
            homeFragment = new VideosFragment();

        isCategoriesShown = false;
        setBottomBarAndFabState(true   /* Show bottom-bar */
                , true /* Show FAB */);

        if (videoId != null) {
            data = new Bundle();
            data.putString("VideoGlatTubeID", videoId);
            data.putFloat("VideoStartTime", startTime);
        }

        floatingActionButton
                .animate()
                .rotation(0)
                .start();

        return showFragment(homeFragment, data);
    }

    /**
     * Fragments that implement this get the first say on a back press. Returning false ends the
     * press there; returning true lets the activity's double-press exit logic run.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onLinkStateChanged(Integer newState) {

        // Repeated reports of the same state are ignored, so the work below runs once per change.
        if (linkState == newState.intValue())
            return;

        Logger.warn(TAG, "onLinkStateReport: Inet Link-State Change: " + linkState + " --> " + newState);

        // Any state of zero or below triggers a request to the API root, with a CallbackDispatcher
        // on this activity receiving the result.
        if (newState.intValue() == 0 || newState.intValue() < 0) {
            // Check whether the backend is reachable:
            RequestTask task = new RequestTask(ApiClient.rootUrl, ApiClient.defaultOptions,
                    new CallbackDispatcher(9, this));
            // Runs the task with a single argument, the shared empty parameter map.
            task.execute(new HashMap[]{ApiClient.emptyParams});
        }

        else if (newState.intValue() == 1) {

            // The toast appears only when a previously known state changes to 1, not on the first
            // report after startup.
            if (linkState != Integer.MIN_VALUE) {
                Toaster.makeToast(this, R.string.net_now_available, Snackbar.LENGTH_LONG, Gravity.CENTER).show();
            }

            ArrayList<?> treeEntries = SearchTree.items;
            // A null or empty search tree counts as not loaded and triggers a request to the media
            // URL.
            if ((treeEntries != null ? treeEntries.size() : 0) <= 0)
                ApiClient.executeRequest(ApiClient.mediaUrl, 1, 1, null, null);

            if (VideoList.getVideoCount() <= 0) {
                // Reloads the last loaded category under the VideoList lock, and only when no
                // videos are held.
                synchronized (VideoList.class) {
                    VideoList.loadVideos(VideoList.loadedCategoryId, true);
                }
            }

            UserSettings.refreshUserInfo(false);
        }

        // Any value other than 1 or at most 0 (for example 2) is only recorded here, with no other
        // action.
        linkState = newState;
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    public int pendingReviewType;
    public int pendingReviewRating;
    public String pendingReviewText;
    public String pendingReviewerName;
    public String pendingReviewerAddress;

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onButtonClicked(TripleChoiceDialog.ButtonChoice choice) {
        Logger.info(TAG, "Rate-on-Store Dialog: Choice = " + choice.toString());

        if (choice == TripleChoiceDialog.ButtonChoice.RightButton) {
            // A clipboard failure is caught and reported with a toast, and the store page is still
            // opened afterwards.
            if (!TextUtils.isEmpty(pendingReviewText)) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("SpectroMax User-Review", pendingReviewText);
                    clipboard.setPrimaryClip(clip);
                }
                catch (Exception e) {
                    Logger.error(TAG, "Rate-on-Store Dialog: Failure to copy review to clipboard: " + e.toString());
                    Toaster.toast(this, R.string.error_copying_to_clipboard, Toast.LENGTH_LONG);
                }
            }

            Logger.openAppInStore(this);
            Toaster.toast(this, R.string.attention_to_stars_direction, Toast.LENGTH_LONG);

            SharedPreferences preferences = AppPrefs.getAppState();
            int oldCount = preferences.getInt("UserReview_StoreCount", 0);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next read already sees the new count.
            preferences.edit().putInt("UserReview_StoreCount", oldCount + 1).apply();

        }
        else if (choice == TripleChoiceDialog.ButtonChoice.MidButton) {
            Toaster.toast(this, R.string.thanks_for_feedback, Toast.LENGTH_SHORT);
        }
        else {
            Toaster.toast(this, R.string.appreciate_later_rank_on_store, Toast.LENGTH_LONG);
        }

        //---------------------------------------------------------------------------------------------------------------------------------------

        boolean sent = ApiClient.sendFeedbackEmail(this,
                (pendingReviewType == 1),
                pendingReviewRating,
                pendingReviewText,
                pendingReviewerName,
                pendingReviewerAddress,
                choice.toString());
        // The email result is only logged; neither outcome changes any state here.
        Logger.info(TAG, sent
                        ? /* Log */"User-Review Email: Sent"
                        : /* Log */"User-Review Email: Not Sent"
        );
    }

    /**
     * With sendNow false only the log line runs. Otherwise the count, rating, text, name and
     * address are saved in app state. A type-1 review rated 5 or more is held in the pending
     * fields while the store dialog is shown, and its email is sent later from onButtonClicked.
     * Any other review, for example type 1 rated 4, is thanked and emailed at once with choice
     * "Undefined".
     */
    @Override
    public void onReviewSubmitted(boolean sendNow, int requestType, int rating, String reviewText, String senderName, String senderEmail) {
        // Called when the review dialog is closed.
        Logger.info(TAG, "Review-Dialog was closed: Send=" + sendNow + " (" + rating + ")");

        if (sendNow) {
            SharedPreferences preferences = AppPrefs.getAppState();
            int oldCount = preferences.getInt("UserReview_Count", 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("UserReview_Count", oldCount + 1);
            editor.putInt("UserReview_Rating", rating);
            editor.putString("UserReview_Text", reviewText);
            editor.putString("UserReview_Name", senderName);
            editor.putString("UserReview_Address", senderEmail);
            editor.apply();

            if ((requestType == 1) && rating >= 5) {

                pendingReviewType = requestType;
                pendingReviewRating = rating;
                pendingReviewText = reviewText;
                pendingReviewerName = senderName;
                pendingReviewerAddress = senderEmail;

                final String title = getString(R.string.rate_on_store);
                final String leftButton = getString(R.string.not_now);
                final String midButton = getString(R.string.already_ranked);
                final String rightButton = getString(R.string.take_me_to_store);
                CharSequence msgSpanned;

                String message = getString(R.string.rate_on_store_request);
                // If the message resource is empty the method returns here. No dialog is shown,
                // and since the email for this path is only sent from onButtonClicked, none is
                // sent for this review.
                if (!TextUtils.isEmpty(message)) {
                    // From Android N on, the HTML is converted in legacy mode; older versions use
                    // the single-argument Html.fromHtml.
                    msgSpanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(message);
                }
                else
                    return;

                // The dialog is configured only through its public fields, all set before show;
                // none of them is changed afterwards.
                TripleChoiceDialog rateOnGoogleDialog = new TripleChoiceDialog();
                rateOnGoogleDialog.restoredFromConfig = true;
                rateOnGoogleDialog.animationStyle = R.style.SlideUpWindowAnimation;
                rateOnGoogleDialog.layoutId = R.layout.dialog_rate_on_store;
                rateOnGoogleDialog.backgroundRes = -1;

                rateOnGoogleDialog.titleText = title;
                rateOnGoogleDialog.messageText = msgSpanned;

                rateOnGoogleDialog.leftButtonText = leftButton;
                rateOnGoogleDialog.midButtonText = midButton;
                rateOnGoogleDialog.rightButtonText = rightButton;

                FragmentManager fm = getSupportFragmentManager();
                // Shown through the support FragmentManager under this tag. This activity's
                // onDialogShown and onButtonClicked are the ResultListener methods for it.
                rateOnGoogleDialog.show(fm, "Rate-on-Store-Dialog");
            }
            else {
                Toaster.toast(this, R.string.thanks_for_feedback, Toast.LENGTH_SHORT);

                final boolean sent = ApiClient.sendFeedbackEmail(this,
                        requestType == 1,
                        rating,
                        reviewText,
                        senderName,
                        senderEmail,
                        "Undefined"
                );
                Logger.info(TAG, sent
                                ? /* Log */"User-Review Email: Sent"
                                : /* Log */"User-Review Email: Not Sent"
                );
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // The order matters: a BackPressHandler fragment decides first, then categories and
        // settings return to home, and only then does the double-press exit check run.
        Fragment f = currentFragment();
        if (f instanceof BackPressHandler) {
            if (!((BackPressHandler) f).handleBackPress()) {
                return;

            }
        }
        else if (f instanceof CategoriesFragment || f instanceof SettingsFragment) {
            // Categories and settings go back to home instead of counting toward the exit double
            // press.
            showHome();
            return;

        }

        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 10800 is 800
        // ms later, under 1200, so the activity closes. A press at 11500 instead is 1500 ms later,
        // so the toast is shown again and 11500 is stored.
        long now = new Date().getTime();
        long interval = 1200;
        if ((now - lastBackPressTime) >= interval) {
            lastBackPressTime = now;

            Toaster.makeToast(this, R.string.press_again_for_exit, 1000, Gravity.NO_GRAVITY).show();
            FullscreenHelper.enterImmersiveMode(this);

        }
        else {
            super.onBackPressed();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // super runs first and immersive mode is reapplied before dispatch, so listeners see the
        // updated activity.
        super.onConfigurationChanged(newConfig);
        FullscreenHelper.enterImmersiveMode(this);
        configurationEvents.dispatch(newConfig);
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Setup order: expiry check scheduled, layout inflated, static dialog hooks set, bars
        // wired, observers and receivers registered, intent parsed, link reporter started, loads
        // started, home shown, then register and what's-new checks.
        super.onCreate(savedInstanceState);

        // Only schedules the check 25 seconds later with isFinished true; no expiry dialog appears
        // during creation.
        checkVersionExpiry(true, true);

        setContentView(R.layout.activity_main);

        // Held through a WeakReference, so this static field does not by itself keep a destroyed
        // activity from being garbage-collected.
        DialogBuilder.currentActivity = new WeakReference<>(this);
        DialogBuilder.dismissHandler = new OnDismissDispatcher(0, this);

        //-------------------------------------------------------------------------------------

        bottomAppBar = findViewById(R.id.bottom_app_bar);
        // The bar hides itself while content scrolls, on top of the explicit slide calls in
        // setBottomBarAndFabState.
        bottomAppBar.setHideOnScroll(true);
        bottomAppBar.setNavigationOnClickListener(new ClickListener(3, this));
        bottomAppBar.setOnMenuItemClickListener(this);

        floatingActionButton = findViewById(R.id.fab_categories);
        floatingActionButton.setOnClickListener(new OnClickDispatcher(this, 0));
        // These settings stay on the view's ViewPropertyAnimator and apply to every later rotation
        // started on it.
        floatingActionButton.animate()
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

        // The layout direction is forced to right-to-left whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        //-------------------------------------------------------------------------------------

        KeyboardObserver.Listener keyboardListener = new KeyboardObserver.Listener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {

                Logger.info(TAG, "Keyboard Visible: " + isVisible);
                if (!isVisible) {
                    FullscreenHelper.enterImmersiveMode(MainActivity.this);
                }
            }
        };
        // Replace any observer already registered for this listener:
        if (KeyboardObserver.observers.containsKey(keyboardListener)) {
            KeyboardObserver previousObserver = KeyboardObserver.observers.get(keyboardListener);
            previousObserver.listener = null;
            previousObserver.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(previousObserver);
            KeyboardObserver.observers.remove(keyboardListener);
        }
        // The map is keyed by listener; onDestroy detaches every observer in it and then clears
        // it.
        KeyboardObserver.observers.put(keyboardListener, new KeyboardObserver(this, keyboardListener));

        SharedPreferences appPrefs = AppPrefs.userPrefs();
        // The screen is kept on unless the user has turned the preference off; an unset preference
        // counts as on.
        boolean keepScreenOn = appPrefs.getBoolean("prevent_auto_screen_lock", true);
        if (keepScreenOn) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep the screen from getting dimmed
        }

        // The deferred-setting extra is checked first, so an intent carrying both extras only
        // shows the toast. The screen-lock extra changes the window flag immediately, without a
        // restart.
        settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("SettingChangeWillApplyNextRun")) { // Show Toast Notification on deferred user-settings,
                    Toaster.makeToast(MainActivity.this, R.string.setting_will_apply_next_run, Snackbar.LENGTH_SHORT, Gravity.NO_GRAVITY).show();
                }
                else if (intent.hasExtra("prevent_auto_screen_lock")) {
                    boolean keepScreenOn = intent.getBooleanExtra("prevent_auto_screen_lock",
                            true);

                    Window activityWindow = MainActivity.this.getWindow();
                    if (keepScreenOn)
                        activityWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else
                        activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    Logger.info(TAG, "onReceive: Applied: Prevent Auto Screen-Lock --> " + keepScreenOn);
                }
                else {
                    Logger.warn(TAG, "Unhandled broadcast: " + intent.toString());
                }
            }
        };

        LocalBroadcastManager broadcastHub = GlatTubeApp.getLocalBroadcastManager();
        IntentFilter filter = new IntentFilter("UserSettingChanged");
        // Receives only "UserSettingChanged" actions on the app-wide local broadcast manager;
        // onDestroy unregisters the same receiver.
        broadcastHub.registerReceiver(settingsReceiver, filter);

        // A category target has already started loading its videos.
        boolean isCategoryIntent = (processIntent(null) == INTENT_CategoryShown);

        // Stops a timer left by an earlier instance before starting a new one, so only one
        // link-state reporter runs.
        PeriodicTimer requestTimer = ApiClient.requestTimer;
        if (requestTimer != null) {
            requestTimer.stop();
            ApiClient.requestTimer = null;
        }
        // The new reporter gets this activity as its link-state listener, so its reports arrive in
        // onLinkStateChanged until onDestroy stops it.
        LogWriter logSink;
        synchronized (Logger.class) {
            logSink = Logger.defaultLogSink;
        }
        (ApiClient.requestTimer = new LinkMonitor.Reporter(logSink, this)).start();

        {
            // The package manager returns null when no installer is recorded; the literal "Null"
            // keeps installerId non-null.
            String installerId =
                    getPackageManager().getInstallerPackageName(getPackageName());
            if (installerId == null)
                installerId = "Null";
            ServerMessageHandler.installerId = installerId;
        }

        // Without a connection these loads are skipped here, and they run instead when the
        // reporter later reports state 1.
        if (ApiClient.isNetworkConnected(null)) {
            ArrayList<?> treeEntries = SearchTree.items;
            if ((treeEntries != null ? treeEntries.size() : 0) <= 0)
                ApiClient.executeRequest(ApiClient.mediaUrl, 1, 1, null, null);

            // When the intent parked a category in reloadCategoryId, this call is the one that
            // opens it. When the category was already loaded by processIntent, this call is
            // skipped.
            if (!isCategoryIntent) {
                synchronized (VideoList.class) {
                    if (VideoList.getVideoCount() <= 0)
                        VideoList.loadVideos(VideoList.reloadCategoryId, false);
                }
            }

            UserSettings.refreshUserInfo(false);
        }
        // Scheduled whether or not the network is connected.
        ServerMessageHandler.scheduleFetch(180, 15);

        //-------------------------------------------------------------------------------------

        UserSettings.userIdNotifier.addListener(new ResultDispatcher(0, this));

        // A re-created activity keeps the restored home fragment, with its saved list and player state.
        if (currentFragment() instanceof VideosFragment)
            homeFragment = (VideosFragment) currentFragment();
        // This first showHome also delivers any video id that processIntent stored from the
        // launching intent.
        showHome();

        // The register screen is started on top of the main screen, which has already been set up.
        if (!UserSettings.isLoggedIn())
            openRegister();

        boolean showWhatsNew;
        // Any failure while checking or showing the dialog is logged and treated as not shown, so
        // onCreate still completes.
        try {
            showWhatsNew = WhatsNewDialog.shouldShowWhatsNew();
            if (showWhatsNew)
                WhatsNewDialog.showDialog(this, true);
        }
        catch (Exception e) {
            showWhatsNew = false;
            Logger.error(WhatsNewDialog.TAG, "showIfRequired: Error: " + e.toString());
        }

        if (showWhatsNew)
            Logger.info(TAG, "Whats-New-Dialog is shown");
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    public void openRegister() {
        // Launches registration as a separate activity, leaving this one in the back stack.
        startActivity(new Intent(this, RegisterActivity_GSI.class));
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {

        // Undoes the static registrations from onCreate, so a later instance starts with no stale
        // timer, receiver or observers.
        PeriodicTimer requestTimer = ApiClient.requestTimer;
        if (requestTimer != null) {
            requestTimer.stop();
            ApiClient.requestTimer = null;
        }

        LocalBroadcastManager broadcastHub = GlatTubeApp.getLocalBroadcastManager();
        broadcastHub.unregisterReceiver(settingsReceiver);

        EventSource<Integer> userIdNotifier = UserSettings.userIdNotifier;
        // Clears every listener on the shared notifier, not just the one this activity added,
        // while holding the notifier's lock.
        synchronized (userIdNotifier) {
            userIdNotifier.listeners.clear();
        }

        SettingsChangeListener settingsListener = UserSettings.settingsListener;
        if (settingsListener != null) {
            AppPrefs.userPrefs().unregisterOnSharedPreferenceChangeListener(settingsListener);
        }

        // Observers are detached inside the loop and the map is cleared only afterwards, because
        // removing entries while iterating keySet would throw ConcurrentModificationException.
        for (KeyboardObserver.Listener listener : KeyboardObserver.observers.keySet()) {
            KeyboardObserver observer = KeyboardObserver.observers.get(listener);
            observer.listener = null;
            observer.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(observer);
        }
        KeyboardObserver.observers.clear();

        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, since returning from another activity or dialog can bring the
        // system bars back.
        FullscreenHelper.enterImmersiveMode(this);
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The id is cleared first so that a leftover id cannot trigger showHome. Only a video
        // target switches to home; category targets just load videos and leave the current
        // fragment in place.
        pendingVideoId = null;
        processIntent(intent);

        if (pendingVideoId != null)
            showHome();
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    public Fragment currentFragment() {
        // Returns the fragment the manager holds in the container. Because showFragment commits
        // asynchronously, right after a switch this can still be the previous fragment.
        return getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Bottom-bar menu clicks are handled only when the current fragment implements the toolbar
        // listener; otherwise the click is reported as unhandled.
        Fragment currentFragment = currentFragment();
        if (currentFragment instanceof Toolbar.OnMenuItemClickListener) {
            return ((Toolbar.OnMenuItemClickListener) currentFragment).onMenuItemClick(item);
        }
        else
            return false;
    }

    // Marks the given view as selected.
    public void setSelected(View view) {
        view.setSelected(true);
    }

    //---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDialogShown(TripleChoiceDialog dialog) {
        // Enlarge the text of the right button.
        View dialogView = dialog.contentView;
        // With no content view nothing changes. Otherwise the three buttons are looked up inside
        // ButtonsLayout, and only the right one has its text set to 18, which setTextSize treats
        // as scaled pixels.
        WeakReference[] buttons;
        if (dialogView == null) {
            buttons = null;
        }
        else {
            ViewGroup buttonsLayout = dialogView.findViewById(R.id.ButtonsLayout);
            buttons = new WeakReference[]{
                    new WeakReference<>((Button) buttonsLayout.findViewById(R.id.LeftButton)),
                    new WeakReference<>((Button) buttonsLayout.findViewById(R.id.MidButton)),
                    new WeakReference<>((Button) buttonsLayout.findViewById(R.id.RightButton))};
        }
        if (buttons == null)
            return;

        for (WeakReference reference : buttons) {
            Button button = (Button) reference.get();
            if (button != null && button.getId() == R.id.RightButton) {
                button.setTextSize(18);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
}
