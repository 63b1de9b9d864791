package app.content;

import java.util.ArrayList;

/** The local text filter over the loaded videos. */
public final class SearchState {

    /** The filter text, or null when no filter is active. */
    public static String query = null;

    /** The loaded videos that match the filter, or null when no filter is active. */
    public static ArrayList<Video> filtered = null;

    /** Number of videos shown: the matching ones while filtering, otherwise all loaded ones. */
    public static synchronized int count() {

        // With an active filter that matches nothing, this is 0 even when videos are loaded.
        return filtered != null ? filtered.size() : VideoList.getVideoCount();
    }
}
