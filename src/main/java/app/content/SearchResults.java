package app.content;

import androidx.lifecycle.MutableLiveData;

import app.util.BoundedList;

/** The active server search and the recent ones. The class object is their lock. */
public final class SearchResults {

    public static final String logTag = SearchResults.class.getSimpleName();

    /** The active search, or null. */
    public static ResultSet current = null;

    /** Recent searches by phrase. */
    public static final BoundedList<String, ResultSet> cache = new BoundedList<>(20);

    /** Publishes the changes of the active search's results. */
    public static final MutableLiveData<ChangeRange> changes = new MutableLiveData<>();

    /**
     * Reads current under the class lock that guards the search state.
     */
    public static synchronized ResultSet current() {

        return current;
    }
}
