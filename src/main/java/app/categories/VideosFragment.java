package app.categories;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

import app.content.ApiClient;
import app.content.SearchItem;
import app.content.SearchState;
import app.content.SearchTree;
import app.content.UserSettings;
import app.content.Video;
import app.content.VideoList;
import app.content.WatchHistory;
import app.dialog.LayoutToggler;
import app.dialogs.MustRegisterDialog;
import app.dialogs.DialogButtonListener;
import app.dialogs.VideoReportDialog;
import app.listeners.ListDismissListener;
import app.listeners.MainActivityCallback;
import app.listeners.OnClickDispatcher;
import app.listeners.OnDismissDispatcher;
import app.listeners.ResultDispatcher;
import alert.DialogBuilder;
import callbacks.ResultCallback;
import app.bindings.ListenerBinding;
import input.InputUtil;
import app.ui.Toaster;
import prefs.AppPrefs;
import search.HistorySheet;
import search.SearchSheetDialog;
import garvaRio.GlatTube.R;
import time.TimeSpan;
import tube.glat.Activities.MainActivity;
import tube.glat.Dialogs.ReviewDialog;
import logging.Logger;
import app.callbacks.CallbackDispatcher;
import app.youtube.FullScreenHelper;
import callbacks.FullScreenListener;

/**
 * The fragment for displaying the currently-loaded set of videos and searching within them.
 */
public class VideosFragment extends androidx.fragment.app.Fragment implements SearchView.OnQueryTextListener, Toolbar.OnMenuItemClickListener,
        MainActivity.BackPressHandler, YouTubePlayerListener, FullScreenListener
{
    public static final String TAG;

    static {
        TAG = VideosFragment.class.getSimpleName();
    }


    /**
     * The activity which hosts the fragment.
     */
    public MainActivity mainActivity = null;


    //region PLAYER-RELATED MEMBER FIELDS
    /**
     * The YouTube player and its controller.
     */
    public YouTubePlayerView playerView;
    public FullScreenHelper fullScreenHelper;
    public YouTubePlayer playerController = null;
    public boolean playerInitDone = false;
    public YouTubePlayerTracker currentPlayback = null;
    public boolean fullscreenRequested = false;
    public boolean fullscreenCodeInitiated = false;

    public int historyScrollPosition = -1; //<-- Used for positioning the History-Dialog
    //endregion PLAYER-RELATED MEMBER FIELDS


    //region RESOURCES FOR DISPLAYING RESULTS AND AUXILIARY UI
    /**
     * Main layout/UI elements for this fragment.
     */
    public RecyclerView videosList;
    public ProgressBar loadingBar;
    public TextView noVideosMsg;
    public View playerCover;
    public ImageView coverActionIcon;

    public VideoListAdapter adapter;
    public BlankClickListener listClickListener;

    public Bundle savedState = null;
    public boolean isWideLayout;
    //endregion RESOURCES FOR DISPLAYING RESULTS AND AUXILIARY UI


    //region RESOURCES FOR VIDEO DATA TRACKING AND DISPATCHING
    /**
     * The currently shown category, and the currently playing (or paused) video with its list position.
     */
    public SearchItem currentCategory = null;
    public Video currentVideo = null;
    public int listPosition = -1;
    public boolean playerErrored = false;
    //endregion RESOURCES FOR VIDEO DATA TRACKING AND DISPATCHING


    //region RESOURCES FOR HANDLING PENDING PLAYER-REQUESTS
    public Video pendingVideo = null;
    public float pendingStartTime = Float.MIN_VALUE;
    public int pendingPosition = -1;
    //endregion RESOURCES FOR HANDLING PENDING PLAYER-REQUESTS


    /**
     * Listener registered for search-result updates.
     */
    public ResultDispatcher dataListener = null;

    /**
     * Whether the not-logged-in dialog was already shown.
     */
    public boolean loginDialogShown = false;


    /**
     * Called automatically to create UI elements upon fragment instantiation.
     * @return The root view of the fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_videos, container, false);

        //Create views and objects for displaying list:
        boolean[] loadingStates = ApiClient.ongoingRequests;
        // The loading flag at index 2 is read only if the array is long enough. A shorter array
        // counts as "not loading".
        boolean loading = 2 < loadingStates.length && loadingStates[2];
        boolean empty = false;
        if (SearchState.count() <= 0) {
            boolean lastPagePartial;
            synchronized (VideoList.class) {
                lastPagePartial = VideoList.lastPagePartial;
            }
            // The "no videos" message is shown only when nothing matched, the last page came back
            // partial (the server has no more), and no load is still running.
            empty = lastPagePartial && !loading;
        }

        loadingBar = root.findViewById(R.id.videosLoadingBar);
        loadingBar.setVisibility(loading ? VISIBLE : GONE);

        noVideosMsg = root.findViewById(R.id.no_videos_msg);
        noVideosMsg.setVisibility(empty ? VISIBLE : GONE);


        playerCover = root.findViewById(R.id.player_cover);
        coverActionIcon = playerCover.findViewById(R.id.cover_action_icon);


        //Get main-activity's toolbar menu:
        inflateToolbarMenu(R.menu.videos_nav_menu);


        listClickListener=new BlankClickListener();

        //Create the adapter to manage video-view population:
        adapter = new VideoListAdapter(mainActivity);

        //Get and prepare RecyclerView to display videos list:
        videosList = root.findViewById(R.id.videosList);
        videosList.setAdapter(adapter);
        videosList.setOnClickListener(listClickListener);
        isWideLayout = LayoutToggler.switchLayout(videosList);

        videosList.addOnScrollListener(new ScrollVisibilityListener(this));


        //Register video-updates listener:
        VideoList.videosChanged.observe(getViewLifecycleOwner(), new ResultObserver(this));


        //Get-and-initialize YouTube player:
        playerView = root.findViewById(R.id.youtube_player_view);
        if (playerView != null) {
            getViewLifecycleOwner().getLifecycle().addObserver(playerView);
            playerInitDone = false;
        }


        //Setup player configuration:
        IFramePlayerOptions.Builder optionsBuilder = new IFramePlayerOptions.Builder();
        optionsBuilder.controls(1);
        optionsBuilder.rel(0);
        optionsBuilder.ivLoadPolicy(3);
        optionsBuilder.ccLoadPolicy(1);
        IFramePlayerOptions options = optionsBuilder.build();

        //Initialize player-view manually with the configuration options specified above:
        if (playerView.getEnableAutomaticInitialization()) {
            throw new IllegalStateException("YouTubePlayerView: If you want to initialize this view manually, you need to set 'enableAutomaticInitialization' to false");
        }
        playerView.initialize(this, true, options);

        //Add the (custom) player-init-callback, or call it right away if the player is already ready:
        PlayerLoadedCallback initListener = new PlayerLoadedCallback(this);
        // If the player is already initialized, the listener is called at once. Otherwise it is
        // queued, so it is never registered too late and missed.
        playerView.getYouTubePlayerWhenReady(initListener);

        //Listen for full-screen changes:
        (fullScreenHelper = new FullScreenHelper(playerView)).listeners.add(this);


        //Register for search-result updates:
        SearchTree.observable.addListener(dataListener = new ResultDispatcher(2, this));

        //Done:
        return root;
    }

    public final void inflateToolbarMenu(@MenuRes int menu) {
        BottomAppBar toolbar = mainActivity.bottomAppBar;
        // A menu id of 0 keeps the current menu and only rewires the search view.
        if (menu != 0) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menu);
        }

        MenuItem searchItem = mainActivity.bottomAppBar.getMenu().findItem(R.id.videos_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView)searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(new OnClickDispatcher(this, 3));
            searchView.setOnCloseListener(new CallbackDispatcher(12, this));

            boolean filtering;
            synchronized (SearchState.class) {
                filtering = SearchState.filtered != null;
            }
            // An active filter shows the search view expanded again with its query, after
            // recreation or after a menu swap.
            if (filtering) {
                searchItem.expandActionView();
                String query;
                synchronized (SearchState.class) {
                    query = SearchState.query;
                }
                searchView.setQuery(query, false);

                InputUtil.hideKeyboard(mainActivity);
            }
        }
    }


    //region ACTIVITY AND UI LIFE-CYCLE CALLBACKS
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof MainActivity)) {
            throw new UnsupportedOperationException("This fragment must be attached to a 'MainActivity' activity!");
        }

        mainActivity = (MainActivity) context;
    }

    @Override
    public final void onResume() {
        super.onResume();

        //Update video filters if needed:
        if (UserSettings.isLoggedIn() && UserSettings.filtersChanged && !UserSettings.videosLoading) {
            // With a null default, this assumes the "video_filters" set has already been stored
            // once the filters are changed.
            Set<String> filters = AppPrefs.userPrefs().getStringSet("video_filters", null);
            final boolean containsWomen = filters.contains("ContainsWoman");
            final boolean nonReligious = filters.contains("NRP");
            ResultCallback callback = new ResultCallback(5);
            Object[] params = {"setting_content_containswoman", (containsWomen ? "on" : "off"),
                    "setting_content_nonreligiousproducers", (nonReligious ? "on" : "off")};
            UserSettings.videosLoading = ApiClient.updateUser(UserSettings.UserInfo.getUserId(),
                    UserSettings.UserInfo.getEncryptedPassword(), callback, params);
        }

        //Play requested video (if requested from different activity):
        final Bundle args = getArguments();
        // Video arguments are used only once. They are removed, and the bundle is then cleared, so
        // returning to this fragment does not replay the same video.
        if (args != null && args.containsKey("VideoGlatTubeID")) {
            String glatTubeId = args.getString("VideoGlatTubeID");
            // An empty id is ignored, but the arguments are still cleared below.
            if (!glatTubeId.isEmpty()) {
                final float startTime = args.containsKey("VideoStartTime") ? args.getFloat("VideoStartTime") : 0.0f;
                ApiClient.postRequest(101, new ServerResponseHandler(this, startTime), "video", "id", glatTubeId);

                //Remove it from the arguments:
                args.remove("VideoGlatTubeID");
                args.remove("VideoStartTime");
            }
        }

        //Clear the arguments:
        if(args!=null) args.clear();

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        //Save list's current scrolling state:
        Parcelable listState = videosList.getLayoutManager().onSaveInstanceState();
        outState.putParcelable("list_view_state", listState);

        //Save current player state & data:
        int playerVisibility = playerView.getVisibility();
        outState.putInt("video_player_visibility", playerVisibility);
        // Playback details are saved only while the player is shown. onViewStateRestored restores playback based on
        // this same visibility value.
        if (playerVisibility == VISIBLE && currentPlayback != null) {
            outState.putSerializable("video_player_state", currentPlayback.getState());
            outState.putString("video_id", currentPlayback.getVideoId());
            outState.putFloat("playing_time", currentPlayback.getCurrentSecond());
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        //Stop listening for new videos:
        VideoList.videosChanged.removeObservers(getViewLifecycleOwner());
        synchronized (SearchTree.observable) {
            SearchTree.observable.listeners.remove(dataListener);
        }

        //Update watch-history (if needed):
        if (currentPlayback != null && currentPlayback.getState() == PlayerState.PLAYING) {
            updateWatchHistory();
        }

        //Clean-up YouTube player:
        if (!playerInitDone) {
            playerView.release();
        }
        // The released player is not used again: until the new view's player is ready, a play
        // request waits for it.
        playerController = null;
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        Parcelable listState = savedInstanceState.getParcelable("list_view_state");
        if (listState != null) {
            videosList.getLayoutManager().onRestoreInstanceState(listState);
        }

        //Restore player's state only if player was visible:
        int playerVisibility = savedInstanceState.getInt("video_player_visibility", GONE);
        if (playerVisibility != VISIBLE) {
            return;
        }

        // The controller may not exist yet after recreation. The bundle is then kept in savedState
        // so the state can be restored once the player is ready.
        if (playerController == null) {
            //Show the player before its state is restored:
            showPlayerView(true);

            //Keep the state for restoring later:
            this.savedState = savedInstanceState;
        }
        else {
            //Otherwise, restore playing state immediately:
            restorePlayerState(savedInstanceState);
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        Logger.info(TAG, "onConfigurationChanged: " + config.toString());
        isWideLayout = LayoutToggler.switchLayout(videosList);

        // Wide layouts always go full screen. Narrow layouts return to whatever the user last
        // chose.
        if (isPlayerVisible()) {
            if (isWideLayout) {
                setFullScreen(true, false);
            }
            else {
                setFullScreen(fullscreenRequested, false);
            }
        }
    }
    //endregion ACTIVITY AND UI LIFE-CYCLE CALLBACKS


    //region SEARCH AND FILTER METHODS
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final boolean onQueryTextSubmit(String query) {
        setFilter(query);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setFilter(String query) {
        synchronized (SearchState.class) {
            SearchState.query = query;

            if (query == null) {
                SearchState.filtered = null;
            }
            else {
                // The existing filtered list is cleared and reused rather than replaced, so
                // anything holding SearchState.filtered sees the new results. A null query ends
                // filtering entirely, and an empty query matches every video.
                ArrayList<Video> filtered = SearchState.filtered;
                if (filtered == null) {
                    SearchState.filtered = new ArrayList<>();
                } else {
                    filtered.clear();
                }

                // Matching is case-insensitive with Locale.ROOT, so the result does not depend on
                // the device language.
                query = query.toLowerCase(Locale.ROOT);
                List<Video> videos;
                synchronized (VideoList.class) {
                    videos = VideoList.videos;
                }
                for (final Video video : videos) {
                    // If a video's title or description is missing or unreadable, the video is
                    // logged and left out. The rest of the list is still filtered.
                    try {
                        if (video.getTitle().toLowerCase(Locale.ROOT).contains(query) || video.getDescription().toLowerCase(Locale.ROOT).contains(query)) {
                            SearchState.filtered.add(video);
                        }
                    }
                    catch (Exception e) {
                        Logger.error("c", "setFilter: Error filtering video " + video.toString());
                    }
                }
            }
        }
        // Called outside the SearchState lock, after the filtered list is complete, so the adapter
        // never rebinds from a half-built list.
        adapter.notifyDataSetChanged();
    }
    //endregion SEARCH AND FILTER METHODS


    //region TOOL AND OVERFLOW-MENUS METHODS
    @Override
    public final boolean handleBackPress()
    {
        Logger.info(TAG, "Back pressed");
        // Each back press undoes one level: the open search bar, then the active filter, then full
        // screen or the visible player. Returning false consumes the press, and true lets the
        // activity handle it.
        if (closeSearch()) {
            InputUtil.hideKeyboard(mainActivity);
            mainActivity.floatingActionButton.show();
            Toaster.makeToast(mainActivity, R.string.search_cleared, Snackbar.LENGTH_SHORT, Gravity.NO_GRAVITY).show();
            return false;
        }

        boolean filtering;
        synchronized (SearchState.class) {
            filtering = SearchState.filtered != null;
        }
        if (filtering) {
            setFilter(null);
            mainActivity.floatingActionButton.show();
            Toaster.makeToast(mainActivity, R.string.search_cleared, Snackbar.LENGTH_SHORT, Gravity.NO_GRAVITY).show();
            return false;
        }

        //Otherwise hide player-view if visible:
        if (isPlayerVisible()) {
            // The video is paused before the view changes. Leaving full screen resumes it only if
            // it was playing, buffering or cued before, and a hidden player stays paused.
            if (playerController != null) {
                playerController.pause();
            }
            if (fullScreenHelper.isFullScreen) {
                boolean wasPlaying = playerController != null && currentPlayback != null &&
                        (currentPlayback.getState() == PlayerState.PLAYING || currentPlayback.getState() == PlayerState.BUFFERING
                        || currentPlayback.getState() == PlayerState.VIDEO_CUED);
                setFullScreen(false, true);

                if (wasPlaying) playerController.play();
            }
            else {
                showPlayerView(false);
            }
            return false;
        }

        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshVideos() {}

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.app_settings:
                MainActivity activity = mainActivity;
                activity.setBottomBarAndFabState(false, false);
                activity.showFragment(new SettingsFragment(), null);
                break;

            case R.id.app_share:
                shareApp();
                break;

            case R.id.category_info:
                DialogBuilder dlgBuilder = new DialogBuilder();
                String catName = (currentCategory == null) ? "\u05e0\u05d5\u05e1\u05e4\u05d5 \u05dc\u05d0\u05d7\u05e8\u05d5\u05e0\u05d4" : currentCategory.getName();
                String dialogTitle = getResources().getString(R.string.category_info) + " " + catName;
                dlgBuilder.setTitle(dialogTitle);
                dlgBuilder.setMessage(VideoList.getVideoCount() + " \u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05dd \u05e0\u05d8\u05e2\u05e0\u05d5");
                dlgBuilder.show();
                break;

            case R.id.category_share:
                if (currentCategory == null) {
                    shareApp();
                    break;
                }
                try {
                    String shareSubject = "\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05dd \u05de\u05d5\u05de\u05dc\u05e6\u05d9\u05dd \u05d1\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea";
                    String shareMessage = "\u05db\u05d3\u05d0\u05d9 \u05dc\u05e6\u05e4\u05d5\u05ea \u05d1\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05dd \u05e9\u05d1\u05e7\u05d8\u05d2\u05d5\u05e8\u05d9\u05d9\u05ea '" + currentCategory.getName() + "':\r\n"
                            + "\nhttps://app.example/c/?id=" + currentCategory.getId()
                            + "\r\n\n*** \u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea - \u05ea\u05d5\u05db\u05df \u05db\u05e9\u05e8 \u05d5\u05de\u05d5\u05d2\u05df ***";
                    Logger.share(shareSubject, shareMessage, mainActivity, "\u05e9\u05d9\u05ea\u05d5\u05e3 \u05e7\u05d8\u05d2\u05d5\u05e8\u05d9'\u05d4 \u05d1\u05d0\u05de\u05e6\u05e2\u05d5\u05ea...");
                }
                catch (Exception e) {
                    Logger.error(TAG, "shareCategory: Error: " + e.toString());
                }
                break;

            case R.id.watch_history:
                // With an empty history, the dialog opens only if the history is still loading for
                // a logged-in user. Otherwise a "no history" toast is shown instead.
                if (WatchHistory.size() == 0) {
                    boolean historyLoaded;
                    synchronized (WatchHistory.class) {
                        historyLoaded = WatchHistory.loaded;
                    }
                    if (historyLoaded || !UserSettings.isLoggedIn()) {
                        Toaster.makeToast(mainActivity, R.string.no_history, Snackbar.LENGTH_LONG, Gravity.CENTER).show();
                        break;
                    }
                }

                HistorySheet dlg = new HistorySheet(mainActivity);
                dlg.listener = new ListenerBinding(4, this, dlg);

                if (WatchHistory.size() > 0) {
                    // Scrolls back to where the history list was left, only on phones, and only if that
                    // index is still in range.
                    if (!Logger.isTablet() && historyScrollPosition >= 0 && historyScrollPosition < WatchHistory.size()) {
                        dlg.recyclerView.scrollToPosition(historyScrollPosition);
                    }
                    else dlg.getBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                }

                dlg.setOnShowListener(new DialogShowListener(this));
                dlg.setOnDismissListener(new DialogDismissListener(this, dlg));
                dlg.show();
                break;

            case R.id.video_block:
                final Video video = currentVideo;
                if (video == null) {
                    break;
                }

                dlgBuilder = new DialogBuilder();
                dlgBuilder.setTitle(R.string.title_block_video);
                String title = null;
                // Blank titles fall back to the generic confirmation text. The title is inserted
                // as HTML without escaping.
                if (video.getTitle() != null && !video.getTitle().isEmpty()) {
                    title = video.getTitle().trim();
                }
                Spanned spanned = Html.fromHtml((title == null
                        ? getString(R.string.sure_to_block_video)
                        : "\u05d4\u05d0\u05dd \u05dc\u05de\u05e0\u05d5\u05e2 \u05d0\u05ea \u05d4\u05e6\u05d2\u05ea \u05d4\u05e1\u05e8\u05d8\u05d5\u05df <font color=\"#018786\"><i>"
                                + title + "</i></font> \u05e2\u05d1\u05d5\u05e8\u05da?")
                        + "<br><br><font color=\"#AE5E0F\"><b>"
                        + getString(R.string.op_is_irreversible) + "</b></font>");
                dlgBuilder.setMessage(spanned);
                BlockVideoDialogListener blockListener = new BlockVideoDialogListener(this, video);
                dlgBuilder.setPositiveButton(R.string.block_video, blockListener);
                dlgBuilder.setNegativeButton(R.string.cancel, new DialogButtonListener(2));
                dlgBuilder.show();
                break;

            case R.id.video_report:
                VideoReportDialog reportDlg = new VideoReportDialog(mainActivity);
                reportDlg.video = currentVideo;
                if (currentPlayback != null) {
                    reportDlg.videoDuration = currentPlayback.getVideoDuration();
                    reportDlg.refTime = currentPlayback.getCurrentSecond();

                }

                reportDlg.show();
                break;

            case R.id.video_share:
                if (currentVideo == null) {
                    break;
                }
                try {
                    String shareSubject = "\u05e1\u05e8\u05d8\u05d5\u05df \u05de\u05d5\u05de\u05dc\u05e5 \u05d1\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea";
                    String shareMessage = "\u05db\u05d3\u05d0\u05d9 \u05dc\u05e6\u05e4\u05d5\u05ea \u05d1\u05e1\u05e8\u05d8\u05d5\u05df '" + currentVideo.getTitle() + "':\r\n"
                            + "\nhttps://app.example/v/?id=" + currentVideo.getId()
                            + "\r\n\n*** \u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea - \u05ea\u05d5\u05db\u05df \u05db\u05e9\u05e8 \u05d5\u05de\u05d5\u05d2\u05df ***";
                    Logger.share(shareSubject, shareMessage, mainActivity, "\u05e9\u05d9\u05ea\u05d5\u05e3 \u05e1\u05e8\u05d8\u05d5\u05df \u05d1\u05d0\u05de\u05e6\u05e2\u05d5\u05ea...");
                }
                catch (Exception e) {
                    Logger.error(TAG, "shareVideo: Error: " + e.toString());
                }
                break;

            case R.id.video_info:
                showVideoInfo(currentVideo);
                break;

            case R.id.videos_search:
                SearchSheetDialog searchSheet = new SearchSheetDialog(mainActivity);
                searchSheet.listener = new MainActivityCallback(mainActivity, searchSheet);
                searchSheet.setOnDismissListener(new ListDismissListener(mainActivity, searchSheet));
                searchSheet.show();
                break;

            case R.id.rate_and_review:
                //Don't show if already shown:
                androidx.fragment.app.FragmentActivity hostActivity = mainActivity;
                // A review dialog that is already showing is not opened a second time.
                if (hostActivity.getSupportFragmentManager().findFragmentByTag("Review-Dialog") != null) {
                    break;
                }

                String userEmail = UserSettings.UserInfo.getEmail();
                final SharedPreferences dlgPrefs = AppPrefs.appData();
                // Earlier review answers are taken from preferences. The rating starts at 3, and
                // the name and address fall back to the user's profile.
                final int reviewRating = dlgPrefs.getInt("UserReview_Rating", 3);
                final String reviewText = dlgPrefs.getString("UserReview_Text", "");
                final String reviewName = dlgPrefs.getString("UserReview_Name", UserSettings.UserInfo.getDisplayName());
                final String reviewAddress = dlgPrefs.getString("UserReview_Address", (userEmail == null) ? "" : userEmail);
                FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
                ReviewDialog reviewDlg = new ReviewDialog();
                reviewDlg.customTexts = true;
                reviewDlg.windowAnimationsRes = R.style.TranslatedScaleWindowAnimation;
                reviewDlg.layoutRes = R.layout.dialog_review;
                reviewDlg.backgroundRes = -1;
                reviewDlg.titleText = "";
                reviewDlg.prefaceText = "";
                reviewDlg.starCount = 0;
                reviewDlg.reviewHint = "";
                reviewDlg.nameHint = "";
                reviewDlg.emailHint = "";
                reviewDlg.prefillFields = true;
                reviewDlg.initialRating = reviewRating;
                reviewDlg.initialReview = reviewText;
                reviewDlg.initialUserName = reviewName;
                reviewDlg.initialEmail = reviewAddress;
                reviewDlg.show(fragmentManager, "Review-Dialog");
                break;

            default:
                Logger.warn(TAG, "onMenuItemClick: Item #" + item.getItemId()
                        + " ('" + item.getTitle() + "') is not supported");
                return false;
        }
        return true;
    }

    //Shows a dialog with the video's description:
    public static void showVideoInfo(Video video) {
        DialogBuilder dlgBuilder = new DialogBuilder();
        dlgBuilder.setTitle(R.string.video_info);
        String msg;
        if (video != null && video.getDescription() != null) {
            msg = video.getDescription().trim();
        }
        else {
            msg = null;
        }
        // A blank or whitespace-only description shows the "no info" message instead.
        if (msg != null && !msg.isEmpty()) {
            dlgBuilder.setMessage(Html.fromHtml(msg));
        }
        else {
            dlgBuilder.setMessage(R.string.no_info_for_video);
        }
        dlgBuilder.show();
    }

    //Shares a recommendation of the app:
    public final boolean shareApp() {
        String actionVerb = UserSettings.UserInfo.isMale() ? "\u05de\u05de\u05dc\u05d9\u05e5" : "\u05de\u05de\u05dc\u05d9\u05e6\u05d4";
        try {
            String shareSubject = "\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05dd \u05de\u05d5\u05de\u05dc\u05e6\u05d9\u05dd \u05d1\u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea";
            String shareMessage = "\u05d0\u05e0\u05d9 " + actionVerb
                    + " \u05d1\u05d7\u05d5\u05dd \u05e2\u05dc \u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d9\u05ea \u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea, \u05e9\u05de\u05db\u05d9\u05dc\u05d4 \u05ea\u05d5\u05db\u05df \u05de\u05e1\u05d5\u05e0\u05df \u05dc\u05d2\u05d1\u05e8\u05d9\u05dd \u05dc\u05e0\u05e9\u05d9\u05dd \u05d5\u05dc\u05d9\u05dc\u05d3\u05d9\u05dd."
                    + "\r\n\u05e7\u05d9\u05e9\u05d5\u05e8 \u05de\u05d4\u05d9\u05e8: https://app.example"
                    + "\r\n\r\n*** \u05e1\u05e8\u05d8\u05d5\u05e0\u05d9\u05ea - \u05ea\u05d5\u05db\u05df \u05db\u05e9\u05e8 \u05d5\u05de\u05d5\u05d2\u05df ***";
            Logger.share(shareSubject, shareMessage, mainActivity,
                    "\u05e9\u05d9\u05ea\u05d5\u05e3 \u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9'\u05d4 \u05d1\u05d0\u05de\u05e6\u05e2\u05d5\u05ea...");
        }
        catch (Exception e) {
            Logger.error(TAG, "shareApp: Error: " + e.toString());
            return false;
        }
        return true;
    }
    //endregion TOOL AND OVERFLOW-MENUS METHODS


    //region METHODS FOR VIDEO-LIST
    /**
     * Programmatically closes the search top-bar and resets the search state.
     * @return {@code true} if the search bar was open (and needed closing), and {@code false} if it was already closed.
     */
    public final boolean closeSearch()
    {
        MenuItem searchItem = mainActivity.bottomAppBar.getMenu().findItem(R.id.videos_search);
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            setFilter(null);

            searchItem.collapseActionView();
            ((SearchView)searchItem.getActionView()).setQuery(null, false);
            return true;
        }

        return false;
    }


    /**
     * The adapter used for population of the videos-list {@link RecyclerView} of this fragment.
     */
    public final class VideoListAdapter extends CategoryListAdapter {

        //region INITIALIZATION METHOD
        public VideoListAdapter(MainActivity activity) {
            super(activity, R.layout.videos_list_item);
        }
        //endregion INITIALIZATION METHOD


        //region IMPLEMENTATION OF SUPER-CLASS ABSTRACT METHODS
        @Override
        public final boolean isLongPressEnabled() {
            return true;
        }

        @Override
        public final int getCount() {
            return SearchState.count();
        }

        @Override
        public final Object getItem(final int position) {
            Video video;
            synchronized (SearchState.class) {
                ArrayList<Video> filtered = SearchState.filtered;
                // Positions past the end of the filtered list give null instead of throwing. The
                // filtered list can shrink between the count query and this lookup.
                video = (filtered == null) ?
                        VideoList.getVideo(position) :
                        (position >= filtered.size()) ?
                                null : SearchState.filtered.get(position);
            }
            return video;
        }

        @Override
        public final void bindVideoViewHolder(CardAdapter.VideoViewHolder holder, Video video, int pos) {
            //Base-class implementation:
            super.bindVideoViewHolder(holder, video, pos);

            //Now highlight currently-viewed video:
            View itemView = holder.itemView;
            // Videos are compared by reference here. The highlight only shows for the exact Video
            // object last played, and only while the player is visible.
            itemView.setBackgroundResource((isPlayerVisible() && video == currentVideo) ?
                    R.drawable.videos_list_playing_item_bckg : R.drawable.videos_list_default_item_bckg);
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(),
                    itemView.getPaddingRight(), Logger.dpToPx(10.0f));
        }

        @Override
        public final boolean onItemClick(Video video, int pos)
        {
            requestPlay(video, Float.MIN_VALUE, pos);
            return true;
        }

        @Override
        public final boolean onItemLongClick(Video video) {
            showVideoInfo(video);
            return true;
        }

        @Override
        public final SearchItem getCategoryOf(Video video) {
            int categoryId = video.getCategoryId();
            // The category already on hand is reused when its id matches the video's category.
            // Otherwise the category is looked up by id with the default sort.
            SearchItem catItem = currentCategory == null ? SearchTree.selected : currentCategory;
            return (catItem == null || catItem.getId() != categoryId) ?
                    SearchTree.lookup(categoryId, SearchTree.items) : catItem;
        }

        @Override
        public final boolean loadMoreIfNearEnd(int pos) {
            boolean loaded = false;
            boolean filtering;
            synchronized (SearchState.class) {
                filtering = SearchState.filtered != null;
            }
            if (!filtering) {
                int totalVideos = VideoList.getVideoCount();
                // More videos load when the item five from the end is bound. If fewer than five
                // videos are loaded, they load when the first item is bound, because totalVideos -
                // 5 would be negative and no row would ever match. No paging happens while a
                // filter is active, because filtered positions do not match positions in the full
                // list.
                if (pos == totalVideos - 5 || totalVideos < 5 && pos == 0) {
                    synchronized (VideoList.class) {
                        loaded = VideoList.loadVideos(VideoList.loadedCategoryId, true);
                    }
                }
            }
            return loaded;
        }
        //endregion IMPLEMENTATION OF SUPER-CLASS ABSTRACT METHODS
    }
    //endregion METHODS FOR VIDEO-LIST


    //region YOUTUBE PLAYER CALLBACKS/LISTENERS
    @Override
    public final void onApiChange(@NonNull YouTubePlayer player) {
        Logger.warn(TAG, "YT: API Change");
    }

    @Override
    public final void onCurrentSecond(@NonNull YouTubePlayer player, float value) {}


    @Override
    public final void onError(@NonNull YouTubePlayer player, @NonNull PlayerConstants.PlayerError error) {
        Logger.error(TAG, "YT: Player Error: " + error.toString());

        playerErrored = true;

        coverActionIcon.setImageResource(R.drawable.ic_error_red_72dp);
        playerCover.setVisibility(VISIBLE);

        String errMsg = getString(R.string.playing_error).replace("err_num", String.valueOf(error.ordinal()));
        Snackbar.make(mainActivity.findViewById(android.R.id.content), errMsg, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public final void onReady(@NonNull YouTubePlayer player) {
        Logger.info(TAG, "YT: Player ready");
    }

    @Override
    public final void onVideoDuration(@NonNull YouTubePlayer player, float value) {}



    @Override
    public final void onStateChange(@NonNull YouTubePlayer player,
                        @NonNull PlayerState state) {
        Logger.info(TAG, "YT: Player State = " + state.toString());

        if (state == PlayerState.PAUSED) {
            coverActionIcon.setImageResource(R.drawable.ic_play_96dp);
            playerCover.setVisibility(VISIBLE);
        }
        else if (state != PlayerState.ENDED) {
            // After an error, the error cover stays visible even if the player reports a new
            // state. playVideo resets the error flag.
            if (!playerErrored) {
                playerCover.setVisibility(GONE);
            }
        }
        else {
            coverActionIcon.setImageResource(R.drawable.ic_replay_96dp);
            playerCover.setVisibility(VISIBLE);
        }

        //Update watch progress:
        if ((state == PlayerState.PAUSED || state == PlayerState.ENDED) && currentPlayback.getCurrentSecond() > 0.0f) {
            updateWatchHistory();
        }
    }



    @Override
    public final void onPlaybackQualityChange(@NonNull YouTubePlayer player,
                        @NonNull PlayerConstants.PlaybackQuality playbackQuality) {
        Logger.info(TAG, "YT: Playback Quality = " + playbackQuality.toString());
    }


    @Override
    public final void onPlaybackRateChange(@NonNull YouTubePlayer player,
                        @NonNull PlayerConstants.PlaybackRate playbackRate) {
        Logger.info(TAG, "YT: Playback Rate = " + playbackRate.toString());
    }


    @Override
    public final void onVideoLoadedFraction(@NonNull YouTubePlayer player, float value) {}


    @Override
    public final void onVideoId(@NonNull YouTubePlayer player, @NonNull String videoId) {
        Logger.info(TAG, "YT: Video-ID = " + videoId);

        //Put YouTube-player in full-screen mode on wide layouts:
        if (isWideLayout) setFullScreen(true, false);
    }
    //endregion YOUTUBE PLAYER CALLBACKS/LISTENERS


    //region OTHER HELPER METHODS
    /**
     * Switches the YouTube-player into or out of full-screen mode.
     * @param fullScreen Set to {@code true} for full-screen, or to {@code false} for leaving full-screen.
     * @param userInitiated Set to {@code true} if the change should be treated as a UI-initiated one.
     * @return {@code false} if {@link YouTubePlayerView} was already in the desired state and thus nothing was done.
     * @throws IllegalStateException If {@link YouTubePlayerView} is not initialized.
     */
    public final boolean setFullScreen(boolean fullScreen, boolean userInitiated)
    {
        if (playerView == null) {
            throw new IllegalStateException("Player-View has not been initialized yet");
        }
        // Nothing is done when the view is already in the target mode. Otherwise
        // fullscreenCodeInitiated would be set while no enter/exit callback follows to clear it, and
        // the next real user change would be misread.
        if (fullScreenHelper.isFullScreen == fullScreen) {
            return false;
        }

        // The flag is true when the switch comes from code. The full-screen
        // callbacks onEnterFullScreen() and onExitFullScreen() read it to tell whether the user or this code changed the mode.
        // Only a user change updates fullscreenRequested, and each callback clears the flag after
        // one use.
        fullscreenCodeInitiated = !userInitiated;
        if (fullScreen) {
            fullScreenHelper.enterFullScreen();
        }
        else {
            fullScreenHelper.exitFullScreen();
        }

        return true;
    }

    /**
     * Plays a video that has been selected from the list or the history-dialog.
     * Determines the start-time based on history data and user settings.
     * @param selectedItem The video
     * @param position The position of the video in the adapter
     * @return {@code true} if the video was started or {@code selectedItem} is {@code null}; {@code false} if the player is not initialized yet.
     */
    public final boolean resumeOrPlay(@Nullable Video selectedItem, int position)
    {
        //Play requested video if player already initialized:
        if (playerController != null) {

            //Check if video should be replayed or continued from last history-position:
            if (selectedItem != null) {
                float startTime = 0.0f;
                // The preference defaults to continuing from the last position. When it is off,
                // playback always starts at 0.
                boolean beginFromStart = !AppPrefs.userPrefs().getBoolean("video_continue_from_last_pos", true);

                if (!beginFromStart) {
                    int gtId = selectedItem.getId();
                    int historyIndex;
                    synchronized (WatchHistory.class) {
                        historyIndex = WatchHistory.entries.indexOfKey(gtId, false);
                    }
                    if (historyIndex >= 0) {
                        startTime = ((WatchHistory.Entry) WatchHistory.entryAt(historyIndex).value).seconds;
                        TimeSpan duration = selectedItem.getDuration();
                        // If the duration is missing, the saved position is used without the
                        // near-end check.
                        if (duration == null)  {
                            Logger.error(TAG, "playVideo: Failed to parse video-duration from JSON: " + selectedItem.toString());
                        }
                        else {
                            float duration_seconds = duration.getTotalMillis() / 1000.0f;
                            // Close to the end, the video restarts instead of resuming. For
                            // example, with a 300 s duration, a saved 295 s position and the
                            // default 10 s threshold, 5 < 10, so it starts at 0. With a saved 280
                            // s position, 20 ≥ 10, so it resumes at 280.
                            if (duration_seconds - startTime < AppPrefs.userPrefs().getInt("video_last_pos_to_end_threshold", 10)) {
                                Logger.info(TAG, "playVideo: GT-ID = " + selectedItem.getId() + ", Duration/Start-Time = "
                                        + duration_seconds + '/' + startTime + "[sec]  ==>  Restart");
                                startTime = 0.0f;
                            }
                        }
                    }
                }

                //Play the requested video:
                return startPlayback(selectedItem, startTime, position);
            }

            //Null selection is not treated as a problem:
            return true;
        }

        //Player hasn't been initialized:
        return false;
    }

    /**
     * Starts playing a {@link Video} in the player and shows the player-view.
     * Also updates the adapter's highlighting if needed.
     * @param video The {@link Video} to play.
     * @param startTime The timestamp of the desired start-location within video (in seconds).
     * @param position Position in {@link RecyclerView} that the specified video is displayed in (for highlighting updates).
     * @return {@code false} if the player is not initialized yet, else {@code true}.
     */
    public final boolean startPlayback(Video video, float startTime, int position)
    {
        if (playerController == null) {
            return false;
        }
        Logger.info(TAG, "playVideo: GT-ID = " + video.getId() + ", Start-Time = " + startTime + "[sec]");
        // Videos are compared by their id, not by object identity. Re-selecting the same video
        // while it is visible and healthy only shows a toast. After a player error the same video
        // is loaded again.
        boolean videoChanged = currentVideo == null || currentVideo.getId() != video.getId();

        //Update watch-history if needed (before loading the new video):
        if (videoChanged) {
            //Save progress (if any) and report the watch start:
            boolean isPlaying = currentVideo != null && currentPlayback != null && currentPlayback.getState() == PlayerState.PLAYING;
            // The outgoing video's position is saved only if it was actually playing. Paused or
            // ended positions were already saved by the state callback onStateChange(), so they are not sent
            // again here.
            saveWatchProgress(isPlaying ? currentVideo : null, isPlaying ? currentPlayback.getCurrentSecond() : 0.0f, video, startTime);

            //Increment the video's cached view-count:
            long viewCount = video.updatedAt;
            // A negative count means it has not yet been read from the JSON. If that read fails,
            // -1 is stored and the increment below makes it 0. For example, siteView 41 in the
            // JSON is cached as 41 and shown as 42.
            if (viewCount < 0L) {
                try {
                    viewCount = video.json.getLong("siteView");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    viewCount = -1L;
                }
                video.updatedAt = viewCount;
            }
            video.updatedAt = viewCount + 1L;

            //Update highlighting:
            if (listPosition >= 0 && listPosition < adapter.getItemCount()) {
                adapter.notifyItemRangeChanged(listPosition, 1, null);   // <-- Previous item
            }
            if (position >= 0 && position < adapter.getItemCount()) {
                adapter.notifyItemRangeChanged(position, 1, null);  // <-- New item
            }
        }

        //If video already displayed then just continue playback:
        else if (isPlayerVisible() && !playerErrored) {
            Toaster.makeToast(mainActivity, R.string.video_already_playing, Snackbar.LENGTH_SHORT, Gravity.CENTER).show();
            return true;
        }

        //Load the video in the player:
        playVideo(video, startTime, position);
        return true;
    }

    /**
     * Attempts to start video playback, or stores it as a pending playback request if the player was not initialized yet.
     * @param selectedItem The {@link Video} to play.
     * @param startTime The start time in seconds, or {@link Float#MIN_VALUE} for choosing it from the watch-history.
     * @param position The position of the video in the adapter.
     * @return {@code true} if the playback was at least initiated, else {@code false}.
     */
    public final boolean requestPlay(Video selectedItem, float startTime, int position)
    {
        //If user not logged in, ask them to do so (once), then abort the request:
        if (!UserSettings.isLoggedIn()) {
            // The login prompt is shown at most once per fragment instance. Later taps by a
            // logged-out user are rejected silently.
            if (!loginDialogShown) {
                MustRegisterDialog loginDialog = new MustRegisterDialog(requireActivity(),
                        new OnDismissDispatcher(2, this));
                loginDialog.show();
                loginDialogShown = true;
            }
            return false;
        }

        //Continue for logged-in users:
        if (startTime == Float.MIN_VALUE ? resumeOrPlay(selectedItem, position) : startPlayback(selectedItem, startTime, position)) {
            pendingVideo = null;
            return true;
        }

        //Store details of requested video if player-failed to launch:
        pendingVideo = selectedItem;
        pendingPosition = position;
        pendingStartTime = startTime;

        //Inform user that video is to be played shortly:
        Toaster.makeToast(mainActivity, R.string.player_preparing, Snackbar.LENGTH_LONG, Gravity.NO_GRAVITY).show();
        return false;
    }

    /**
     * Scrolls the list to the video, shows the player-view and loads the video in the player.
     * @param video The {@link Video} to play.
     * @param startTime The start time in seconds.
     * @param position The position of the video (within the {@link RecyclerView}).
     */
    public final void playVideo(@NonNull Video video, float startTime, int position)
    {
        //Auto-scroll to the current (now active) video:
        LinearLayoutManager manager = (LinearLayoutManager)videosList.getLayoutManager();
        if (manager != null) {
            // Jumps to the item with no offset. Clearing the pending saved scroll state keeps a
            // restored scroll position from overriding this jump.
            manager.scrollToPositionWithOffset(position, 0);
        }

        //Start playing the YouTube-video by its ID and time-offset, saving the current video:
        currentVideo = video;
        listPosition = position;
        playerErrored = false;

        showPlayerView(true);
        playerController.loadVideo(video.getVideoId(), startTime);
    }


    /**
     * Updates watch-history of the currently-playing video,
     * using the current time-index from {@link #currentPlayback}.
     */
    public final void updateWatchHistory()
    {
        //Abort immediately if no video is currently playing:
        if (currentVideo == null || currentVideo.getId() == -1 || currentPlayback == null) {
            return;
        }
        // Guards against the player and the fragment pointing at different videos; saving here
        // would record one video's position against another video's id, so the update is dropped
        // and logged instead.
        if (!currentVideo.getVideoId().equals(currentPlayback.getVideoId())) {
            Logger.error(TAG, "updateWatchHistory: CRITICAL: Player and Fragment-Data are Out-of-Sync: Player Video-ID = "
                    + currentPlayback.getVideoId() + "  |  Cur-Video-ID = " + currentVideo.getVideoId());
            return;
        }

        //Save progress on video and send update to the server:
        saveWatchProgress(null, 0.0f, currentVideo, currentPlayback.getCurrentSecond());
    }

    /**
     * Saves watch-progress in {@link WatchHistory} and reports it to the server.
     * @param previousVideo The video that was playing before (or {@code null} if none).
     * @param previousTime The stop time (in seconds) of the previous video.
     * @param newVideo The video that plays now.
     * @param currentTime The start time (in seconds) of the current video.
     */
    public static void saveWatchProgress(@Nullable Video previousVideo, float previousTime, @NonNull Video newVideo, float currentTime) {
        if (previousVideo != null) {
            WatchHistory.saveProgress(previousVideo, previousTime);
        }
        WatchHistory.saveProgress(newVideo, currentTime);
        if (previousVideo != null) {
            // Times are sent as whole seconds rounded down. For example, 95.8 s is sent as "95".
            // Local history is saved before the server is told, for both videos.
            ApiClient.updateWatchHistory("prev_vid", String.valueOf(previousVideo.getId()),
                "stop_time", String.valueOf((int) Math.floor(previousTime)),
                "vid", String.valueOf(newVideo.getId()),
                "start_time", String.valueOf((int) Math.floor(currentTime)));
        }
        else {
            ApiClient.updateWatchHistory("vid", String.valueOf(newVideo.getId()),
                "start_time", String.valueOf((int) Math.floor(currentTime)));
        }
    }

    public final boolean isPlayerVisible() {
        return playerView != null && playerView.getVisibility() == VISIBLE;
    }

    public final void showPlayerView(boolean shouldShow)
    {
        if (shouldShow) {
            playerView.setVisibility(VISIBLE);
            // Wide layouts show the player straight in full screen. The bar and button are hidden
            // while it is in full screen.
            if (isWideLayout) setFullScreen(true, false);

            //Update main-toolbar/FAB visibility (hidden while in full-screen):
            boolean videoPlaying = !fullScreenHelper.isFullScreen;
            mainActivity.setBottomBarAndFabState(videoPlaying, videoPlaying);

            //Inflate the player's toolbar menu:
            inflateToolbarMenu(R.menu.video_nav_menu);
        }
        else {
            playerView.setVisibility(GONE);
            mainActivity.setBottomBarAndFabState(true, true);

            //Inflate the videos-list toolbar menu:
            inflateToolbarMenu(R.menu.videos_nav_menu);
        }
    }

    public final void restorePlayerState(@Nullable Bundle savedState)
    {
        if (savedState == null) {
            return;
        }
        if (playerController == null) {
            return;
        }

        PlayerState state = (PlayerState) savedState.getSerializable("video_player_state");
        // Only states with a meaningful position are restored. An ended, unstarted or unknown
        // player is left alone so it does not reload a video the user had already finished or
        // never started.
        if (state == PlayerState.UNKNOWN || state == PlayerState.UNSTARTED || state == PlayerState.ENDED) {
            return;
        }
        // A cued video is only cued again, which keeps it from auto-playing after recreation.
        // Playing, paused and buffering states load it with playback, and a paused one is paused
        // again right after.
        if (state == PlayerState.VIDEO_CUED) {
            playerController.cueVideo(
                    savedState.getString("video_id"),
                    savedState.getFloat("playing_time"));
        }
        else {
            playerController.loadVideo(
                    savedState.getString("video_id"),
                    savedState.getFloat("playing_time"));
            if (state == PlayerState.PAUSED) {
                playerController.pause();
            }
        }
    }
    //endregion OTHER HELPER METHODS


    @Override
    public final void onEnterFullScreen() {
        Logger.info(TAG, "YT: Enter Full-Screen. UI-Initiated: " + !fullscreenCodeInitiated);
        // A code-triggered switch only consumes the flag. Only a user-triggered switch changes
        // fullscreenRequested, which onConfigurationChanged uses to restore the user's choice on
        // narrow layouts.
        if (fullscreenCodeInitiated) {
            fullscreenCodeInitiated = false;
        }
        else {
            fullscreenRequested = true;
        }

        //Update main-toolbar/FAB visibility:
        mainActivity.setBottomBarAndFabState(false, false);
    }

    @Override
    public final void onExitFullScreen() {
        Logger.info(TAG, "YT: Exit Full-Screen. UI-Initiated: " + !fullscreenCodeInitiated);
        // Same rule as on entering full screen: a code-triggered exit only resets the flag, and a
        // user-triggered exit clears the remembered request.
        if (fullscreenCodeInitiated) {
            fullscreenCodeInitiated = false;
        }
        else {
            fullscreenRequested = false;
        }

        //Update main-toolbar/FAB visibility:
        mainActivity.setBottomBarAndFabState(true, true);
    }
}
