/*
 * Shows a bottom-sheet search dialog: a query box with history-based suggestions on top and a
 * paged list of matching categories and videos below it. The list reads from the shared
 * SearchResults.current() result set, and the observer registered in the constructor reacts to its
 * changes until onStop removes it. Checks on the busy flag and requests for the next page run
 * under the SearchResults class lock. Clicks are routed through the listener, which must be a
 * MainActivityCallback, so it has to be set before items can act.
 */
package search;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.ArraySet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.content.ApiClient;
import app.content.SearchResults;
import app.content.ResultSet;
import app.content.SearchItem;
import app.content.SearchTree;
import app.content.UserSettings;
import app.content.Video;
import app.content.VideoList;

import app.categories.VideosFragment;
import app.categories.CardAdapter;

import app.listeners.MainActivityCallback;

import prefs.AppPrefs;
import app.dialog.LayoutToggler;
import logging.Logger;
import core.AppContext;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchSheetDialog extends BaseSheetDialog {
    public static final String TAG = SearchSheetDialog.class.getSimpleName();
    
    public SearchView searchView;
    public RecyclerView resultsList;
    public TextView resultsSummary;
    public ProgressBar progressBar;
    
    public boolean wideLayout;
    public ResultsAdapter resultsAdapter;
    
    public Listener listener = null;
    public SuggestionAdapter suggestionAdapter = null;
    
    public interface Listener {}
    
    public SearchSheetDialog(MainActivity activity) {
        super(activity);
        setContentView(R.layout.search_sheet_dialog);
        
        // noinspection ConstantConditions
        searchView = findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        
        // Restores the previous query into the box without submitting it (the false argument), so
        // reopening the sheet does not start a new search.
        ResultSet currentResultSet = SearchResults.current();
        if (currentResultSet != null) {
            searchView.setQuery(currentResultSet.query, false);
        }
        
        // Suggestions are wired only on API level M and above; on older devices suggestionAdapter
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
            // The auto_completion_threshold preference sets how many typed characters are needed
            // before suggestions drop down, defaulting to 1.
            int minToBeginSuggesting = AppPrefs.userPrefs().getInt("auto_completion_threshold", 1);
            SearchView.SearchAutoComplete  searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setThreshold(minToBeginSuggesting);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            ArraySet<String> history = UserSettings.SearchHistory.getSearchPhrases();
            String[] emptyArray = new String[0];
            // A null history falls back to the empty array, so the adapter always receives a
            // non-null array.
            String[] historyArray = history == null ? emptyArray : history.toArray(emptyArray);
            //noinspection ConstantConditions
            suggestionAdapter = new SuggestionAdapter(this, getContext(), historyArray, activity, searchAutoComplete);
            searchAutoComplete.setAdapter(suggestionAdapter);
        }
        
        // noinspection ConstantConditions
        progressBar = findViewById(R.id.searchProgressBar);
        // noinspection ConstantConditions
        resultsSummary = findViewById(R.id.resultsSummary);
        // noinspection ConstantConditions
        resultsList = findViewById(R.id.searchResultsList);
        resultsAdapter = new ResultsAdapter(getContext());
        resultsList.setAdapter(resultsAdapter);
        
        boolean isBusy;
        synchronized (SearchResults.class) {
            isBusy = isSearchBusy();
        }
        
        // The progress bar is shown at once if a search request is already in flight, for example
        // when the sheet is reopened during a search.
        progressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        updateResultsSummary();
        
        Context context = getContext();
        // switchLayout picks the list's layout manager and reports whether the wide layout is in
        // use; onConfigChanged compares against this value.
        wideLayout = LayoutToggler.switchLayout(resultsList);
        // The observer is tied to the context's lifecycle owner and removed again in onStop.
        SearchResults.changes.observe(AppContext.asLifecycleOwner(context), new ResultCallback(0, this));
    }
    
    // Reads the flag at index 5 of ApiClient.busyFlags under the SearchResults lock
    private static boolean isSearchBusy() {
        synchronized (SearchResults.class) {
            boolean[] busyFlags = ApiClient.ongoingRequests;
            // An index past the end of the array counts as not busy, so an array shorter than six
            // entries never reports a running search.
            return 5 >= busyFlags.length ? false : busyFlags[5];
        }
    }
    
    @Override
    public final void onConfigChanged(Configuration newConfig) {
        boolean newWideLayout = Logger.isWideScreen();
        // Acts only when the wide/narrow mode actually flips, so rotations that keep the same mode
        // leave the list untouched.
        if (newWideLayout != wideLayout) {
            Logger.info(TAG, "onConfigurationChanged: Resetting layout-manager to suite " + (newWideLayout ? "Wide-Layout" : "Narrow-Layout"));
            wideLayout = newWideLayout;
            LayoutToggler.switchLayout(resultsList);
            autoSetState();
        }
    }
    
    public final void autoSetState() {
        // Only raises a collapsed sheet to half-expanded when the wide layout has results to show;
        // it never collapses the sheet.
        if (wideLayout && resultsAdapter.getCount() > 0) {
            if (getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                Logger.info(TAG, "autoSetState: Due to wide-layout, state is set to Half-Expanded");
                getBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        }
    }
    
    public final void updateResultsSummary() {
        ResultSet resultSet = SearchResults.current();
        // The summary is hidden until there is something to report: either the search finished,
        // even with no hits, or at least one item arrived.
        boolean show = resultSet != null && (resultSet.complete || resultSet.size() != 0);
    
        String s1;
        String s2;
        if (show) {
            if (resultSet.complete && resultSet.size() == 0) {
                s1 = "לא נמצאו פריטים התואמים לחיפוש";
                s2 = "";
            } else {
                // Videos are counted as total items minus categories; for example categoryCount 2
                // and size 7 give 2 categories and 5 videos, followed by "in total" or "so far"
                // depending on whether the set is complete.
                s1 = "נמצאו " + SearchResults.current().categoryCount + " קטגוריות ו- " + (SearchResults.current().size() - SearchResults.current().categoryCount) + " סרטונים ";
                s2 = resultSet.complete ? "בסך הכל" : "עד כה";
            }
            // Text is only set when shown; when hidden the old text stays in the view but is
            // invisible.
            resultsSummary.setText(s1 + s2);
        }
        
        resultsSummary.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public final void onStop() {
        SearchResults.changes.removeObservers(AppContext.asLifecycleOwner(getContext()));
        super.onStop();
    }
    
    public final class ResultsAdapter extends CardAdapter {
        
        public ResultsAdapter(Context context) {
            // noinspection ConstantConditions
            super(context, R.layout.search_list_category_item, R.layout.search_list_video_item);
        }
        
        @Override
        public final Object getItem(int position) {
            // Assumes a current result set exists; getCount returns 0 otherwise, so the list
            // should not ask for items then.
            return SearchResults.current().get(position);
        }
        
        @Override
        public final boolean onCategoryClick(SearchItem category) {
            if (listener == null) {
                return false;
            }
            MainActivityCallback mainActivityCallback = (MainActivityCallback) listener;
            List<?> subItems = category.children;
            int subCount;
            // Loaded children give the count directly; otherwise the raw JSON "sub" array is
            // counted, and a missing array yields -1, treated as having no subcategories.
            if (subItems != null) {
                subCount = subItems.size();
            } else {
                JSONObject json = category.json;
                JSONArray subArray;
                try {
                    subArray = json.getJSONArray("sub");
                } catch (JSONException e) {
                    e.printStackTrace();
                    subArray = null;
                }
                subCount = subArray != null ? subArray.length() : -1;
            }
            boolean hasSubs = subCount > 0;
            ArrayList<SearchItem> roots = SearchTree.items;
            ArrayList<Integer> path = new ArrayList<>();
            SearchItem cat = category;
            // Builds the index path from the top of the tree down by prepending each level's
            // position. A node whose parent is null, or is absent from its parent's children, is
            // looked up in the root list instead. Example: a category at child 3 of root item 1
            // gives [1, 3]. The walk stops early if a node is found neither way.
            while (cat != null) {
                SearchItem parent = cat.parent;
                int index = parent == null? -2 : parent.getChildren().indexOf(cat);
                if (index >= 0) {
                    path.add(0, index);
                } else if (roots != null) {
                    index = roots.indexOf(cat);
                    if (index >= 0) {
                        path.add(0, index);
                    } else break;
                } else break;
                cat = cat.parent;
            }
            SearchTree.select(category, path.toArray(new Integer[0]));
            // Categories with subcategories open the category browser; leaf categories load their
            // videos into the home fragment, whose view is made visible first.
            if (hasSubs) {
                mainActivityCallback.activity.showCategories();
            } else {
                VideosFragment videosFragment = mainActivityCallback.activity.homeFragment;
                if (videosFragment != null) {
                    View fragmentView = videosFragment.getView();
                    if (fragmentView != null) {
                        videosFragment.getView().setVisibility(View.VISIBLE);
                    }
                }
                VideoList.loadVideos(category.getId(), false);
            }
            mainActivityCallback.dialog.dismiss();
            return true;
        }
        
        @Override
        public final boolean onItemClick(Video video, int position) {
            if (listener == null) {
                return false;
            }
            MainActivityCallback mainActivityCallback = (MainActivityCallback) listener;
            MainActivity mainActivity = mainActivityCallback.activity;
            // Playback only works when a VideosFragment is on screen; otherwise the click is
            // logged, false is returned and the dialog stays open.
            if (mainActivity.currentFragment() instanceof VideosFragment) {
                ((VideosFragment) mainActivity.currentFragment()).requestPlay(video, Float.MIN_VALUE, -1);
                mainActivityCallback.dialog.dismiss();
                return true;
            } else {
                Logger.warn(MainActivity.TAG,
                        "Search-Sheet Video-Clicked: Current fragment (" +
                        mainActivity.currentFragment().getClass().getSimpleName() + ") is not a " +
                        VideosFragment.class.getSimpleName());
            }
            return false;
        }
        
        @Override
        public final boolean loadMoreIfNearEnd(int position) {
            boolean status;
            // Paging fires when the bound row is exactly ten from the end, e.g. position 20 of 30.
            // For lists under ten items it fires at position 0, but only when no search is
            // running. The busy check applies to that second case alone because of operator
            // precedence.
            if (position == SearchResults.current().size() - 10 ||
                    SearchResults.current().size() < 10 && position == 0 &&
                            !isSearchBusy())
            {
                synchronized (SearchResults.class) {
                    ResultSet pending = SearchResults.current;
                    // Re-checked under the lock so two bindings cannot both request the same next
                    // page; a complete set or running request ends with false.
                    if (pending != null && !pending.complete &&
                            !isSearchBusy()) {
                        status = ApiClient.searchVideos(pending.query, pending.limit, pending.offset);
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
            // The progress bar is shown only if the request was actually issued; nothing in this
            // method hides it again.
            if (status) {
                progressBar.setVisibility(View.VISIBLE);
            }
            return status;
        }
        
        @Override
        public final SearchItem getCategoryOf(Video video) {
            // Resolves the video's category by id from the root list of the category tree.
            return SearchTree.lookup(video.getCategoryId(), SearchTree.items);
        }
        
        @Override
        public final boolean onItemLongClick(Video video) {
            VideosFragment.showVideoInfo(video);
            return true;
        }
        
        @Override
        public final boolean isLongPressEnabled() {
            return true;
        }
        
        @Override
        public final int getCount() {
            AbstractCollection<?> result = SearchResults.current();
            return result == null ? 0 : result.size();
        }
    }
}
