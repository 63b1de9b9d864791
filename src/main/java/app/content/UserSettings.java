package app.content;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.ArraySet;

import androidx.lifecycle.MutableLiveData;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import events.EventSource;
import prefs.AppPrefs;
import app.util.DateUtils;

/** User-specific app settings / configurations. */
public final class UserSettings {

    /** A notifier reporting user login/logout status. */
    public static EventSource<Integer> userIdNotifier = new EventSource<>();

    /** A notifier reporting user-set filter changes. */
    public static MutableLiveData<Boolean> filterNotifier = new MutableLiveData<>();

    /** Custom listener processing the modifications of user preferences. */
    public static final SettingsChangeListener settingsListener;

    static {

        // SharedPreferences holds its listeners weakly, so the static field keeps this listener
        // alive; without it the listener could be collected and stop receiving changes.
        SharedPreferences sharedPrefs = AppPrefs.userPrefs();
        settingsListener = new SettingsChangeListener();
        sharedPrefs.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    /** Name of this class. */
    public static final String tag = UserSettings.class.getSimpleName();

    /** Indicates whether a user-related server request is being executed. */
    public static boolean requestPending = false;

    /** Indicates whether a request for a new batch of video recommendations is being executed. */
    public static boolean videosLoading = false;

    /** Indicates whether the user has just changed any filter. */
    public static boolean filtersChanged = false;

    /** Indicates whether any user filter has been succesfully applied to the current video list. */
    public static boolean filtersLoaded = false;

    /**
     * Stores user details in app settings.
     *
     * @param userId User identification code.
     * @param isMale Whether the user's gender is male.
     * @param firstName User first name.
     * @param lastName User last name.
     * @param email User e-mail address.
     * @param pwd User password.
     * @param encryptedPwd User password (encrypted).
     * @param googleId User Google profile ID if logged in with it or null
     */
    @SuppressWarnings("ConstantConditions")
    public static void saveUserLogin(int userId, boolean isMale, String firstName, String lastName, String email, String pwd, String encryptedPwd, String googleId) {

        // This is read before the write, so a change of user can be detected below.
        int oldUserId = UserInfo.getUserId();
        SharedPreferences sharedPrefs = AppPrefs.userPrefs();

        // The plain password is never stored: any old entry is removed and only the encrypted form
        // is kept.
        sharedPrefs.edit()
                .putInt("user_id", userId)
                .putBoolean("user_is_male", isMale)
                .putString("user_first_name", firstName)
                .putString("user_last_name", lastName)
                .putString("user_email", email)
                .remove("user_pwd")
                .putString("user_encrypted_pwd", encryptedPwd)
                .putString("user_google_id", googleId)
                .apply();

        // Fetch user structure if logging in is successful:
        if (userId > 0)

            refreshUserInfo(true);

        // If the user ID has changed, reset the user-specific lists:
        if (userId != oldUserId) {

            // Store the login time:
            String lastLoginTimeStr = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            AppPrefs.userPrefs().edit().putString("LastLoginTime", lastLoginTimeStr).apply();

            // Each per-user list is cleared while holding its class monitor.
            synchronized (WatchHistory.class) {

                WatchHistory.entries.clear();
                WatchHistory.cursor = Long.MAX_VALUE;
                WatchHistory.loaded = false;
                WatchHistory.changes.setValue(null);
            }

            synchronized (SearchResults.class) {

                SearchResults.cache.clear();
                SearchResults.current = null;
                SearchResults.changes.setValue(null);
            }

            // Sends 1 only for a positive ID with an encrypted password, otherwise 0, and only
            // when the user ID changed.
            userIdNotifier.dispatch(userId > 0 && encryptedPwd != null ? 1 : 0);
        }
    }

    /** Resets the data related with any video query. */
    public static void resetVideoData() {

        // Clear the last query state:
        SearchState.query = null;
        SearchState.filtered = null;

        // Request the category tree again:
        ApiClient.executeRequest(ApiClient.mediaUrl, 1, 1, null, null);

        // Reset the video list with the pagination index:
        synchronized (VideoList.class) {

            // The VideoList class monitor is the same lock its static synchronized methods take.
            VideoList.cache.clear();
            VideoList.pageCount = 0;
            VideoList.lastPagePartial = false;
            VideoList.videos = null;
            VideoList.videosChanged.setValue(null);
        }

        synchronized (VideoList.class) {

            // Right after the reset the cache is empty, so loadVideos finds no cached entry and
            // requests page 0 of reloadCategoryId.
            if (VideoList.getVideoCount() <= 0)

                VideoList.loadVideos(VideoList.reloadCategoryId, false);
        }
    }

    /**
     * Shall be called to report user filter setting changes.
     *
     * @param modifiedKey Name of the preference entry that has been modified.
     * @param modifiedValue New value selection of that preference.
     * @return True if a video filter was changed, false otherwise.
     */
    public static boolean setFilterFromSetting(Object modifiedValue, String modifiedKey) {

        // modifiedKey must not be null, and for the three filter keys neither may modifiedValue.
        switch (modifiedKey) {

            case "gender":
                return setVideoFilter("WomenOnly", modifiedValue.equals("female"));

            case "setting_content_containswoman":
                return setVideoFilter("ContainsWoman", modifiedValue.equals("on"));

            case "setting_content_nonreligiousproducers":
                return setVideoFilter("NRP", modifiedValue.equals("on"));

            case "setting_content_videosorder":
                // The value must be a String. The ordering is saved, but it does not count as a
                // filter change.
                AppPrefs.userPrefs().edit().putString("VideosOrderingMethod", (String) modifiedValue).apply();
                return false;

            default:
                return false;
        }
    }

    /**
     * Activates or deactivates the underlying filter upon a user request.
     *
     * @param filterName Name of filter from the loaded list.
     * @param filterState Whether the filter shall be activated or not.
     * @return True if the filter was activated/deactivated, false if it was there/not there anyway.
     */
    public static boolean setVideoFilter(String filterName, boolean filterState) {

        // The set from getStringSet must not be modified, so a copy is edited and written.
        Set<String> filters = AppPrefs.userPrefs().getStringSet("video_filters", null);
        Set<String> modifiedFilters;

        if (filters == null)

            modifiedFilters = new HashSet<>();

        else

            modifiedFilters = new HashSet<>(filters);

        // add and remove report whether the set changed, so nothing is written when the filter is
        // already in the requested state.
        boolean okToApply = filterState ? modifiedFilters.add(filterName) : modifiedFilters.remove(filterName);

        if (okToApply)

            AppPrefs.userPrefs().edit().putStringSet("video_filters", modifiedFilters).apply();

        return okToApply;
    }

    /**
     * Fetches details of the authorized user from the server.
     *
     * @param ignorePending Whether to ignore the current request status.
     * @return True if the server request was initiated, false otherwise.
     */
    public static boolean refreshUserInfo(final boolean ignorePending) {

        if (!isLoggedIn())

            return false;

        // While a request is pending, another is refused unless ignorePending is set. The flag
        // holds whatever sendWithExtras returned.
        if (!ignorePending && requestPending)

            return false;

        return requestPending = ApiClient.sendWithExtras(3, UserInfo.getUserId(), UserInfo.getEncryptedPassword(), null, "info", null);
    }

    /**
     * Tells whether the user has successfully logged in.
     *
     * @return True if the user is authorized, false otherwise.
     */
    public static boolean isLoggedIn() {

        // Both a positive ID and an encrypted password are required.
        return UserInfo.getUserId() > 0 && UserInfo.getEncryptedPassword() != null;
    }

    /**
     * Static entity containing details on the currently logged in user.
     * All values are retrieved from the central app configuration.
     */
    public static final class UserInfo {

        /** Returns the user's selected DB ID (or -1 if not logged in). */
        @SuppressWarnings("ConstantConditions")
        public static int getUserId() {

            return AppPrefs.userPrefs().getInt("user_id", -1);
        }

        /** Returns the user's full name. */
        @SuppressWarnings("ConstantConditions")
        public static String getFullName() {

            String firstName = AppPrefs.userPrefs().getString("user_first_name", "");
            String lastName = AppPrefs.userPrefs().getString("user_last_name", "");

            // Missing parts become empty, and the outer trim drops the lone space, e.g. "Ann" and
            // "" give "Ann".
            return (firstName.trim() + " " + lastName.trim()).trim();
        }

        /** Returns the user's display name. */
        @SuppressWarnings("ConstantConditions")
        public static String getDisplayName() {

            String firstName = AppPrefs.userPrefs().getString("user_first_name", null);
            String lastName = AppPrefs.userPrefs().getString("user_last_name", null);

            // Each missing name is left out; if both are missing, the result is "".
            return firstName != null
                    ? lastName != null ? (firstName.trim() + " " + lastName.trim()).trim() : firstName.trim()
                    : lastName != null ? lastName.trim() : "";
        }

        /** Returns the user's gender selection. */
        @SuppressWarnings("ConstantConditions")
        public static boolean isMale() {

            return AppPrefs.userPrefs().getBoolean("user_is_male", true);
        }

        /** Returns the user's selected e-mail address. */
        @SuppressWarnings("ConstantConditions")
        public static String getEmail() {

            return AppPrefs.userPrefs().getString("user_email", null);
        }

        /** Returns the user's encrypted password. */
        @SuppressWarnings("ConstantConditions")
        public static String getEncryptedPassword() {

            return AppPrefs.userPrefs().getString("user_encrypted_pwd", null);
        }
    }

    /** Keeps track of search phrases typed in by the user. */
    public static final class SearchHistory {

        /** Collection saving search phrases. */
        public static ArraySet<String> phrases;

        /** Inserts a new search phrase to the array list. */
        @SuppressWarnings("ConstantConditions")
        public static void addSearchPhrase(String phrase) {

            // ArraySet requires API level 23:
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)

                return;

            // Do not store anything if the search history is inactive:
            int maxHistorySize = AppPrefs.userPrefs().getInt("max_search_history_size", 20);
            // A stored size of 0 turns the history off.
            if (maxHistorySize == 0)

                return;

            // The stored phrases are loaded first, so that they are kept:
            getSearchPhrases();

            // Add the new phrase taking care of the capacity:
            if (phrases == null)

                phrases = new ArraySet<>();

            else {

                // A phrase that is already present is neither added again nor moved.
                if (phrases.contains(phrase))

                    return;

                // Entries at index 0 are dropped until there is room. ArraySet orders entries by
                // hash code, so index 0 is not necessarily the oldest phrase.
                while (phrases.size() >= maxHistorySize)

                    phrases.removeAt(0);
            }

            phrases.add(phrase);
            saveSearchPhrases();
        }

        /** Returns the currently stored search phrases. */
        public static ArraySet<String> getSearchPhrases() {

            // ArraySet requires API level 23:
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)

                return null;

            // Insert the entries into an array-list and return them:
            if (phrases == null) {

                @SuppressWarnings("ConstantConditions")
                Set<String> settingElements = AppPrefs.appData().getStringSet("last_search_phrases", null);
                // The stored set is read only while phrases is null; later calls return the
                // in-memory set.
                phrases = new ArraySet<>();

                // When the preference value does not exist, an empty set is created:
                if (settingElements != null)

                    for (String phrase : settingElements)

                        phrases.add(phrase);
            }

            return phrases;
        }

        /** Stores recent search phrases in the app configuration. */
        @SuppressWarnings("ConstantConditions")
        public static void saveSearchPhrases() {

            // ArraySet requires API level 23:
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)

                return;

            // Nothing is saved before the phrases have been loaded or created.
            if (phrases == null)

                return;

            // A copy is stored, since an unchanged set instance would not be written again:
            AppPrefs.appData().edit().putStringSet("last_search_phrases", new HashSet<>(phrases)).apply();
        }

        /** Removes a given phrase from the list of stored search phrases. */
        public static void removeSearchPhrase(String searchPhrase) {

            // phrases must already be loaded, e.g. by getSearchPhrases. The set is saved only when
            // something was removed.
            if (phrases.remove(searchPhrase))

                saveSearchPhrases();
        }
    }
}
