package app.content;

import java.util.ArrayList;
import java.util.List;

/** The results of one search phrase: the matching categories first, then the videos received page by page. */
public final class ResultSet extends ArrayList<Object> {

    public final String query;

    /** Videos per page. */
    public int limit = 50;

    /** Index of the next page to request. */
    public int offset = 0;

    /** Whether the last page has been received. */
    public boolean complete = false;

    /** Number of matching categories at the start of the list. */
    public int categoryCount = 0;

    public ResultSet(String query) {

        this.query = query;
    }

    /** Appends a received page of videos. */
    public void setVideos(List<Video> videos) {

        addAll(videos);
        // offset counts pages, not items: after two pages it is 2.
        offset++;
        // A full page of exactly 50 leaves complete false even when no more videos exist.
        complete = videos.size() < limit;
    }
}
