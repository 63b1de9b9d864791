package app.categories;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.BooleanProvider;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.ApiClient;
import app.content.SearchState;
import app.content.SearchTree;
import app.content.UserSettings;
import app.content.VideoList;
import app.content.WatchHistory;
import app.util.BoundedList;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;

/** Shared steps of the videos-screen tests: static state, the app's start, server replies, the player. */
public final class VideosTestSupport {

    /** Sets the static state the videos screen reads, as on a fresh start. */
    public static void reset(boolean loggedIn) {
        // user_id 7 with a password counts as logged in; -1 with no password counts as logged out.
        AppPrefs.userPrefs().edit().putInt("user_id", loggedIn ? 7 : -1)
                .putString("user_encrypted_pwd", loggedIn ? "pw" : null)
                .putString("user_first_name", "Dan").putString("user_last_name", "Levi")
                .remove("video_continue_from_last_pos").remove("video_filters").commit();
        VideoList.videos = null;
        VideoList.pageCount = 0;
        VideoList.lastPagePartial = false;
        VideoList.loadedCategoryId = -100;
        VideoList.reloadCategoryId = -1;
        // A fresh cache bounded at 30 for each test.
        VideoList.cache = new BoundedList<>(30);
        SearchState.query = null;
        SearchState.filtered = null;
        SearchTree.selected = null;
        // Static state outlives each test in the same JVM. Without clearing, settle() would wait
        // on a slot an earlier test left set.
        Arrays.fill(ApiClient.ongoingRequests, false);
        Arrays.fill(ApiClient.pendingTasks, null);
        WatchHistory.entries.clear();
        WatchHistory.loaded = false;
        UserSettings.filtersChanged = false;
        UserSettings.videosLoading = false;
        UserSettings.requestPending = false;
    }

    /** Starts the app's main activity (home shows the videos screen) and lets its first requests end. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the main looper until no tracked server request is still out (blank server: they fail at once). */
    public static void settle() {
        // Give up after 5 s so a request that never ends cannot hang the test.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean ongoing = false;
            // Any slot still set means a request is still out.
            for (boolean b : ApiClient.ongoingRequests) ongoing |= b;
            if (!ongoing) return;
            // A short sleep lets background request threads finish before the looper runs again.
            // An interrupt ends the wait.
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** One video's JSON as the server sends it; YouTube id "yt" + id. */
    public static String video(int id, String title, String duration) {
        // The card shows view 10 + siteView 5 = 15.
        return "{\"id\":" + id + ",\"category_id\":3,\"videoId\":\"yt" + id + "\",\"title\":\"" + title
                + "\",\"description\":\"About " + title + "\",\"duration\":\"" + duration
                + "\",\"view\":10,\"siteView\":5,\"published_at\":\"2024-11-02T06:00:30Z\","
                + "\"banner\":\"file:///none/" + id + ".jpg\",\"womenonly\":\"off\",\"containswoman\":\"off\","
                + "\"nonreligiousproducers\":\"off\"}";
    }

    /** A page of n videos "Video first".. of 5 minutes each. */
    public static String page(int first, int n) {
        StringBuilder sb = new StringBuilder("[");
        // Ids run from first to first + n - 1, with a comma before every entry but the first.
        for (int i = first; i < first + n; i++)
            sb.append(i > first ? "," : "").append(video(i, "Video " + i, "PT5M"));
        return sb.append("]").toString();
    }

    /** Hands a page of videos to the app's default reply handler as request 2 (the video page). */
    public static void deliverPage(String json) {
        // Slot 2 is the video page request.
        ApiClient.defaultHandler.handle(json, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static VideosFragment home(MainActivity activity) {
        return activity.homeFragment;
    }

    /** The card view shown for an adapter position (the list is laid out first). */
    public static View card(VideosFragment f, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is null when the position is not laid out, and itemView then throws.
        RecyclerView.ViewHolder holder = f.videosList.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    /** Taps the banner of a card, as the user does. */
    public static void tap(VideosFragment f, int position) {
        card(f, position).findViewById(R.id.videoBanner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar shown last (its show step runs on the main looper). */
    public static String snackText(android.app.Activity activity) {
        // 400 ms lets the snackbar's show step run before its text view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        android.widget.TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    /** Hands the fragment its player, as YouTubePlayerView does once the IFrame is ready. */
    public static FakePlayer playerReady(VideosFragment f) {
        FakePlayer player = new FakePlayer();
        // The fragment is added as a listener before the ready callback, so every later report
        // reaches it.
        player.listeners.add(f);
        new PlayerLoadedCallback(f).onYouTubePlayer(player);
        return player;
    }

    /** A player that records the calls it gets and passes events to its listeners, as the IFrame would. */
    public static final class FakePlayer implements YouTubePlayer {
        public final List<String> calls = new ArrayList<>();
        public final List<YouTubePlayerListener> listeners = new ArrayList<>();

        /** The player reports the video id, the second it stands at and a new state. */
        public void report(String videoId, float second, PlayerConstants.PlayerState state) {
            // Loops run over copies so a listener may add or remove listeners while being called.
            // The id comes first, then the second, so the state handler sees both.
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onVideoId(this, videoId);
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onCurrentSecond(this, second);
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onStateChange(this, state);
        }

        @Override public void loadVideo(String id, float s) { calls.add("load " + id + " " + s); }
        @Override public void cueVideo(String id, float s) { calls.add("cue " + id + " " + s); }
        @Override public void play() { calls.add("play"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void nextVideo() {}
        @Override public void previousVideo() {}
        @Override public void playVideoAt(int i) {}
        @Override public void setLoop(boolean b) {}
        @Override public void setShuffle(boolean b) {}
        @Override public void mute() {}
        @Override public void unMute() {}
        @Override public void isMutedAsync(BooleanProvider p) {}
        @Override public void setVolume(int v) {}
        @Override public void seekTo(float s) {}
        @Override public void setPlaybackRate(PlayerConstants.PlaybackRate r) {}
        @Override public void toggleFullscreen() {}
        @Override public boolean addListener(YouTubePlayerListener l) { return listeners.add(l); }
        @Override public boolean removeListener(YouTubePlayerListener l) { return listeners.remove(l); }
    }
}
