package app.content;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtils;
import logging.Logger;

/** Handles the replies of the server requests sent without a handler of their own, by request ID. */
public final class DefaultResponseHandler implements ApiClient.ResponseHandler {

    public static final String tag = DefaultResponseHandler.class.getSimpleName();

    @Override
    public Object handle(String response, int requestId) {

        // A null response is logged here and still passed to its case. Cases 2, 4 and 5 then
        // publish an empty change so the loading bar is hidden.
        if (response == null)

            Logger.warn(tag, "Request " + requestId + ": no response");

        try {

            switch (requestId) {

                // Category tree (a JSON array of the top-level categories):
                case 1:
                    if (response != null) {

                        JSONArray roots = new JSONArray(response);
                        ArrayList<SearchItem> items = new ArrayList<>();
                        for (int i = 0; i < roots.length(); i++)

                            items.add(new SearchItem(roots.getJSONObject(i), null));

                        // Top-level categories have no parent, and their children are read only on
                        // demand.
                        SearchTree.load(items);
                    }
                    break;

                // A page of videos (a JSON array) for the loaded category:
                case 2:
                    addVideos(response);
                    break;

                // User info (status and user object, holding the user's settings):
                case 3:
                    // Cleared before the response is checked, so a failed request also ends the
                    // pending state.
                    UserSettings.requestPending = false;
                    if (response != null)

                        applyUserInfo(new JSONObject(response));

                    break;

                // A page of watch history (a JSON array of records):
                case 4:
                    addHistory(response);
                    break;

                case 5:
                    if (response != null)

                        ApiClient.loadSearchResults(response);

                    // A failed search is published as no change, so that the loading bar is hidden:
                    else if (SearchResults.current() != null)

                        SearchResults.changes.setValue(new ChangeRange(SearchResults.current().size(), 0));

                    break;

                // Server messages (a JSON array):
                case 6:
                    if (response != null) {

                        JSONArray messages = new JSONArray(response);
                        for (int i = 0; i < messages.length(); i++)

                            ServerMessageHandler.processMessage(new ServerMessage(messages.getJSONObject(i)));
                    }
                    break;

                default:
                    if (response != null)

                        ApiClient.handleJsonResponse(response, tag);

                    break;
            }

        } catch (JSONException error) {

            // The parsing error is logged only when handleJsonResponse returns false for the same
            // reply.
            if (!ApiClient.handleJsonResponse(response, tag))

                Logger.error(tag, "Request " + requestId + ": JSON-Parsing Error: " + error);
        }

        // Always returns "OK", whatever the outcome.
        return "OK";
    }

    /** Appends the received page of videos, less those the user's filters exclude, to the video list. */
    private static void addVideos(String response) throws JSONException {

        // The class lock makes the counts before and after cover only this page.
        synchronized (VideoList.class) {

            int prevCount = VideoList.getVideoCount();
            try {

                // A null response adds nothing. A malformed one throws JSONException after the
                // finally block has published an empty change.
                ArrayList<Video> page = response == null ? null : VideoList.parseVideos(new JSONArray(response));
                if (page != null) {

                    // Counted before filtering, so a page of 50 received videos is not partial
                    // even if the filters removed some.
                    int received = page.size();
                    VideoList.filterVideos(page);
                    if (VideoList.videos == null)

                        VideoList.videos = new ArrayList<>();

                    // The list is cached with its first page; later pages are added to the same list:
                    if (VideoList.pageCount == 0)

                        VideoList.cache.put(VideoList.loadedCategoryId, VideoList.videos);

                    VideoList.videos.addAll(page);
                    VideoList.pageCount++;
                    // A page with fewer than 50 videos received, e.g. 37, marks the last page.
                    VideoList.lastPagePartial = received < 50;
                }

            } finally {

                // Published even when the request failed, so that the loading bar is hidden:
                VideoList.videosChanged.setValue(new ChangeRange(prevCount, VideoList.getVideoCount() - prevCount));
            }
        }
    }

    /** Applies the user's settings received from the server. */
    private static void applyUserInfo(JSONObject json) throws JSONException {

        // getString throws when "status" is missing, and the JSONException reaches handle()'s
        // catch.
        if (json.getString("status").equalsIgnoreCase("error")) {

            ApiClient.logStatusResponse(json, tag);
            // Listeners receive -1 in place of a user ID.
            UserSettings.userIdNotifier.dispatch(-1);
            return;
        }

        JSONObject user = json.getJSONObject("user");
        boolean filtersChanged = false;

        // The filters are set as loaded ones, not as the user's changes, and the videos are reloaded once:
        UserSettings.filtersLoaded = true;
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {

            String key = keys.next();
            // |= keeps the flag true once any setting reports a change, and every key is still
            // processed.
            filtersChanged |= UserSettings.setFilterFromSetting(user.getString(key), key);
        }
        UserSettings.filtersLoaded = false;

        if (filtersChanged)

            UserSettings.resetVideoData();

        // Notified even when no filter changed.
        UserSettings.filterNotifier.setValue(true);
    }

    /** Appends the received page of watch history. */
    private static void addHistory(String response) throws JSONException {

        synchronized (WatchHistory.class) {

            // The class lock makes the sizes before and after cover only this page.
            int prevSize = WatchHistory.size();
            try {

                JSONArray records = response == null ? null : new JSONArray(response);
                for (int i = 0; records != null && i < records.length(); i++) {

                    JSONObject record = records.getJSONObject(i);
                    // The cursor only moves down. Records 120 and 95 leave it at 95, or lower if
                    // it already was.
                    WatchHistory.cursor = Math.min(WatchHistory.cursor, record.getLong("id"));

                    WatchHistory.Entry entry = new WatchHistory.Entry();
                    entry.video = new Video(record.getJSONObject("video"));
                    entry.watchedAt = DateUtils.parseDate(record.getString("watched_at"), "yyyy-MM-dd HH:mm:ss");
                    // A missing start_time counts as 0 seconds.
                    entry.seconds = (float) record.optDouble("start_time", 0);

                    // A video already listed (watched since the history was loaded) keeps its newer entry:
                    if (WatchHistory.entries.indexOfKey(entry.video.getId(), false) < 0)

                        WatchHistory.entries.put(entry.video.getId(), entry);
                }

                // An empty array also marks the history as loaded; a null response does not.
                if (records != null)

                    WatchHistory.loaded = true;

            } finally {

                // Published even when the request failed, so that the loading bar is hidden:
                WatchHistory.changes.setValue(new ChangeRange(prevSize, WatchHistory.size() - prevSize));
            }
        }
    }
}
