/*
 * Runs a search when the user submits a query. The trimmed phrase is stored in search history and
 * the suggestion list is refilled. Then a cached or new result set is chosen and the API is asked
 * for videos. Text changes are ignored.
 */
package search;

import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;

import app.content.ApiClient;
import app.content.ChangeRange;
import app.content.ResultSet;
import app.content.SearchResults;
import app.content.SearchTree;
import app.content.UserSettings;
import app.util.BoundedList;

import java.util.ArrayList;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final SearchSheetDialog sheet;

    public SearchQueryListener(SearchSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        //Nothing
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String text) {
        // Trimming keeps phrases that differ only by outer spaces from becoming separate history
        // and cache entries.
        text = text.trim();
        final SearchSheetDialog sheet = this.sheet;

        UserSettings.SearchHistory.addSearchPhrase(text);
        /* search-view suggestion history will be changed - should be refreshed */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Suggestions are not refreshed below API 23
        } else {
            final ArrayAdapter suggestionAdapter = sheet.suggestionAdapter;
            if (suggestionAdapter != null) {
                suggestionAdapter.clear();
                suggestionAdapter.addAll(UserSettings.SearchHistory.getSearchPhrases());
            }
        }
        boolean request = false;
        synchronized (SearchResults.class){
            // Submitting the query that is already current changes no results and returns false.
            if(SearchResults.current == null || !SearchResults.current.query.equals(text)){
                BoundedList cache = SearchResults.cache;
                int index = cache.indexOfKey(text, false);
                ResultSet rs;
                if (index >= 0) {
                    rs = (ResultSet) ((BoundedList.KeyValue) cache.get(index)).value;
                } else {
                    // A new result set is cached, then filled with local category matches;
                    // categoryCount records how many of its first items came from that search.
                    rs = new ResultSet(text);
                    cache.put(text, rs);
                    ArrayList matches = SearchTree.search(text, SearchTree.items);
                    if (matches != null) {
                        rs.addAll(matches);
                        rs.categoryCount = matches.size();
                    }
                }
                SearchResults.current = rs;
                // Observers get CLEARED before the API request, so the list resets before new
                // results arrive.
                SearchResults.changes.setValue(ChangeRange.CLEARED);
                // The request uses the set's stored limit and offset; its return value decides
                // whether loading is shown.
                request = ApiClient.searchVideos(text, rs.limit, rs.offset);
            }
        }
        // If the request was refused, the progress bar is left as it is and focus stays in the
        // search field.
        if(request){
            /* Start searching */
            sheet.progressBar.setVisibility(View.VISIBLE);
            sheet.searchView.clearFocus();
        }
        return request;
    }
}
