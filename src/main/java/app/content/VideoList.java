package app.content;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.BoundedList;
import core.AppContext;
import logging.Logger;
import prefs.AppPrefs;

/** Static entity maintaining the video list for the currently logged in user. */
public final class VideoList {

    /** Category ID used when the videos are reloaded. */
    public static int reloadCategoryId = -1;

    /** Number of pages loaded for the current category. */
    public static int pageCount = 0;

    /** Whether the last loaded page of videos was not full. */
    public static boolean lastPagePartial = false;

    /** Notifies about changes of the loaded video list. */
    public static final MutableLiveData<ChangeRange> videosChanged = new MutableLiveData<>();

    /** Cache storing recent video lists for different categories. */
    public static BoundedList<Integer, List<Video>> cache = new BoundedList<>(30);

    /** Name of this class. */
    public static final String tag = VideoList.class.getSimpleName();

    /** Currently loaded videos. */
    public static List<Video> videos = null;

    /** Category ID selected during the last request. */
    public static int loadedCategoryId = -100;

    /**
     * Parses a raw JSON array of videos and returns it as a list.
     *
     * @param jsonArray The received collection of videos as an array in a raw form.
     * @return A list of constructed video instances or {@code null} if the method failed.
     */
    public static synchronized ArrayList<Video> parseVideos(JSONArray jsonArray) {

        try {

            ArrayList<Video> videoList = new ArrayList<>();
            int numVideos = jsonArray.length();

            // The new list shall be filled with videos:
            for (int i = 0; i < numVideos; i++) {

                // Video only keeps the object. A non-object element makes the whole method return
                // null, never a partial list.
                videoList.add(new Video(jsonArray.getJSONObject(i)));
            }

            return videoList;

        } catch (JSONException error) {

            Logger.warn(tag, "buildVideosList: JSON-Parsing Error: " + error.toString());
            return null;
        }
    }

    /**
     * Returns the size of the incoming video collection.
     *
     * @return Number of videos or 0 if the list is not yet loaded.
     */
    public static synchronized int getVideoCount() {

        return videos == null ? 0 : videos.size();
    }

    /**
     * Requests the next page of videos from the server.
     *
     * @param categoryId ID of requested category.
     * @param onlyIfNeeded When false, no request is made for the loaded category while videos are loaded.
     * @return True if the request was initiated properly.
     *
     * @see #getVideoCount()
     * @see ApiClient#fetchRecentVideos(int, int)
     */
    public static synchronized boolean loadVideos(int categoryId, boolean onlyIfNeeded) {

        // This becomes false when the cache supplied the new category. On a cache miss,
        // loadCachedCategory has reset the paging state, so page 0 is requested.
        boolean categorySwitch = true;

        // If the selected category has changed, the content needs to be loaded:
        if (categoryId != loadedCategoryId) {

            // Try to load the data from cache instead of requesting it from server:
            categorySwitch = !loadCachedCategory(categoryId);

            // When the cached videos were loaded, no request is needed:
            if (!categorySwitch && getVideoCount() > 0)

                return false;

        } else {

            // No more pages when the last one was not full:
            if (lastPagePartial)

                return false;

            // With onlyIfNeeded true, the next page is requested even though videos are loaded.
            if (!onlyIfNeeded && getVideoCount() > 0)

                return false;
        }

        // pageCount is passed as the page to fetch.
        return ApiClient.fetchRecentVideos(categoryId, pageCount);
    }

    /**
     * Processes a list of loaded videos using the previously set filters.
     *
     * @param selectedVideos A list of sequentially numbered video indices.
     * @return Number of videos removed from the list.
     */
    public static int filterVideos(ArrayList<Video> selectedVideos) {

        if (selectedVideos.size() == 0)

            return 0;

        // No filtering is performed if no filters are active:
        Set<String> womenOnlySet = AppPrefs.userPrefs().getStringSet("video_filters", null);
        // Each flag is true while its name is absent from video_filters. When all three names are
        // present, nothing is removed.
        boolean filterWomenOnly = !(womenOnlySet != null && womenOnlySet.contains("WomenOnly"));
        Set<String> withWomenSet = AppPrefs.userPrefs().getStringSet("video_filters", null);
        boolean filterWithWomen = !(withWomenSet != null && withWomenSet.contains("ContainsWoman"));
        Set<String> nonReligiousSet = AppPrefs.userPrefs().getStringSet("video_filters", null);
        boolean filterNonReligious = !(nonReligiousSet != null && nonReligiousSet.contains("NRP"));

        if (!filterWomenOnly && !filterWithWomen && !filterNonReligious)

            return 0;

        int numRemoved = 0;
        // The list is changed in place, and this method takes no lock.
        for (int i = 0; i < selectedVideos.size(); i++) {

            Video video = selectedVideos.get(i);
            boolean removeVideo = false;

            // Load the filter values from the JSON response unless already cached:
            if (filterWomenOnly) {

                boolean womenOnlySelected;

                if (video.womenOnlyLoaded)

                    womenOnlySelected = video.womenOnlyValue;

                else {

                    video.womenOnlyLoaded = true;

                    String womenOnlyStr = AppContext.optString(video.json, "womenonly");
                    // A missing field counts as "on".
                    video.womenOnlyValue = womenOnlySelected = womenOnlyStr == null || womenOnlyStr.equals("on");
                }

                removeVideo = womenOnlySelected;
            }

            // Criteria stop at the first that removes the video, so later values may stay unread.
            if (!removeVideo && filterWithWomen)

                removeVideo = video.isContainsWoman();

            if (!removeVideo && filterNonReligious) {

                boolean nonReligiousSelected;

                if (video.nonReligiousLoaded)

                    nonReligiousSelected = video.nonReligiousValue;

                else {

                    video.nonReligiousLoaded = true;

                    String nonReligiousStr = AppContext.optString(video.json, "nonreligiousproducers");
                    video.nonReligiousValue = nonReligiousSelected = nonReligiousStr == null || nonReligiousStr.equals("on");
                }

                removeVideo = nonReligiousSelected;
            }

            if (!removeVideo)

                continue;

            // Removal shifts later entries down, so i steps back to visit the same index again.
            selectedVideos.remove(i);
            i--;
            numRemoved++;
        }

        return numRemoved;
    }

    /**
     * Fetches data from a buffered list-of-video cache if the selected category already exists.
     *
     * @param categoryId Category ID with respect to the global index to fetch.
     * @return True if cache for selected category is filled-in and replaces the current video collection.
     */
    public static synchronized boolean loadCachedCategory(int categoryId) {

        int newCategoryIndex = cache.indexOfKey(categoryId, true);
        if (newCategoryIndex < 0) {

            // A miss clears the list and paging state; observers get null.
            loadedCategoryId = categoryId;
            pageCount = 0;
            lastPagePartial = false;
            videos = null;
            // LiveData.setValue must run on the main thread, so this method must be called there.
            videosChanged.setValue(null);
            return false;
        }

        List<Video> newVideos = ((BoundedList<Integer, List<Video>>.KeyValue) cache.get(newCategoryIndex)).value;

        loadedCategoryId = categoryId;
        // Pages hold 50 videos. 120 cached videos give lastPagePartial true and pageCount 3; 100
        // give false and 2; 0 gives false and 0.
        lastPagePartial = newVideos.size() % 50 != 0;
        pageCount = newVideos.size() / 50 + (lastPagePartial ? 1 : 0);
        videos = newVideos;
        // A hit notifies CLEARED, while a miss notifies null.
        videosChanged.setValue(ChangeRange.CLEARED);
        return true;
    }

    /**
     * Returns the entry at a given index from the video collection.
     *
     * @param index Zero-based position of the video in the array.
     * @return Video at specified index or {@code null} if the list is empty or the index is out of bound.
     */
    public static synchronized Video getVideo(int index) {

        // The index must not be negative; only the upper bound is checked here.
        if (videos == null) {

            Logger.warn(tag, "getVideo: Video-list is empty");
            return null;

        } else if (index >= videos.size()) {

            Logger.warn(tag, "getVideo: input index (" + index + ") exceeds array-length");
            return null;
        }

        return videos.get(index);
    }
}
