/*
 * Each test starts MainActivity signed in and feeds the category tree TREE to
 * ApiClient.defaultHandler as request 1. It then opens a SearchSheetDialog from the videos menu.
 * Typing and submitting a phrase finds matching categories from that tree, sends request 5, and
 * shows results. The tests answer request 5 with reply(5, videos(...)) and check suggestions, the
 * results summary, the rows, taps and long presses, rotation and paging. SearchResults,
 * SearchTree, VideoList and AppPrefs are static state read directly by the assertions, and the
 * controller is taken to destroy after each test.
 */
package search;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import app.categories.CategoriesFragment;
import app.categories.VideosFragment;
import app.content.ApiClient;
import app.content.ResultSet;
import app.content.SearchResults;
import app.content.SearchTree;
import app.content.VideoList;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static search.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class SearchSheetTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The app is started signed in, and the category tree is received. */
    @Before
    public void begin() {
        controller = start(true);
        activity = controller.get();
        ApiClient.defaultHandler.handle(TREE, 1);
    }

    /** Opens the sheet from the videos screen's menu. */
    private SearchSheetDialog openSheet() {
        pick(activity, R.id.videos_search);
        return (SearchSheetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a reply for a phrase with count videos in category 3. Their ids start at 100 and
     * their titles are "Kitten 0", "Kitten 1" and so on.
     */
    private static String videos(String phrase, int count) {
        StringBuilder sb = new StringBuilder("{\"phrase\":\"" + phrase + "\",\"videos\":[");
        for (int i = 0; i < count; i++)
            sb.append(i > 0 ? "," : "").append(video(100 + i, 3, "Kitten " + i));
        return sb.append("]}").toString();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    @Test
    public void menuSearchRestoresQuerySubmitsAndShowsResults() {
        // Stored phrases become the suggestion list when the sheet opens.
        AppPrefs.appData().edit().putStringSet("last_search_phrases", new HashSet<>(Arrays.asList("dogs"))).commit();
        // The phrase of the current result set is restored into the search box.
        SearchResults.current = new ResultSet("earlier");
        SearchSheetDialog sheet = openSheet();
        assertTrue(sheet.isShowing());
        assertEquals("earlier", sheet.searchView.getQuery().toString());
        assertEquals("dogs", sheet.suggestionAdapter.getItem(0));

        // Submitting a phrase shows the progress bar and adds the phrase to the stored set before
        // any reply arrives.
        sheet.searchView.setQuery("cat", true);
        assertEquals(View.VISIBLE, sheet.progressBar.getVisibility());
        assertTrue(AppPrefs.appData().getStringSet("last_search_phrases", null).contains("cat"));

        reply(5, videos("cat", 2));
        assertEquals(View.GONE, sheet.progressBar.getVisibility());
        // "cat" matches one category in the tree ("Cats"), so row 0 is that category. The two
        // videos follow in rows 1 and 2, which puts "Kitten 1" in row 2.
        assertEquals("נמצאו 1 קטגוריות ו- 2 סרטונים בסך הכל", sheet.resultsSummary.getText().toString());
        assertEquals("Cats", ((TextView) row(sheet.resultsList, 0).findViewById(R.id.categoryName)).getText().toString());
        assertEquals("Kitten 1", ((TextView) row(sheet.resultsList, 2).findViewById(R.id.videoTitle)).getText().toString());
    }

    @Test
    public void suggestionsArePickedAndDeleted() {
        AppPrefs.appData().edit().putStringSet("last_search_phrases", new HashSet<>(Arrays.asList("dogs", "cats"))).commit();
        SearchSheetDialog sheet = openSheet();
        // A row is built with a throwaway parent so its buttons can be clicked directly.
        View row = sheet.suggestionAdapter.getView(0, null, new FrameLayout(activity));
        // HashSet order is not fixed, so the test reads which phrase row 0 holds instead of
        // assuming it.
        String deleted = ((TextView) row.findViewById(R.id.suggestion_text)).getText().toString();

        // The list is refilled with clear() and addAll(): the adapter's list must be growable.
        row.findViewById(R.id.delete_suggestion_button).performClick();
        // Deleting removes the phrase both from the adapter and from the stored set.
        assertEquals(1, sheet.suggestionAdapter.getCount());
        assertFalse(AppPrefs.appData().getStringSet("last_search_phrases", null).contains(deleted));

        row = sheet.suggestionAdapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.suggestion_text).performClick();
        // Tapping the remaining suggestion puts it into the search box.
        assertEquals(deleted.equals("dogs") ? "cats" : "dogs", sheet.searchView.getQuery().toString());
    }

    @Test
    public void categoryResultsLoadTheLeafsVideosOrOpenTheTree() {
        SearchSheetDialog sheet = openSheet();
        sheet.searchView.setQuery("cat", true);
        // The category row can be tapped before request 5 is answered, since category matches come
        // from the tree already received.
        row(sheet.resultsList, 0).performClick();
        idle();
        assertFalse(sheet.isShowing());
        // "Cats" is a leaf at path {0, 0}, so tapping it loads its videos (category 3) and closes
        // the sheet.
        assertEquals(3, VideoList.loadedCategoryId);
        assertEquals("Cats", SearchTree.selected.getName());
        assertArrayEquals(new Integer[]{0, 0}, SearchTree.selectionPath);

        pick(activity, R.id.videos_search);
        sheet = (SearchSheetDialog) ShadowDialog.getLatestDialog();
        sheet.searchView.setQuery("anim", true);
        row(sheet.resultsList, 0).performClick();
        idle();
        assertFalse(sheet.isShowing());
        // "anim" matches the entry at path {0}. Tapping it opens the category tree in
        // CategoriesFragment instead of loading videos.
        assertTrue(activity.currentFragment() instanceof CategoriesFragment);
        assertArrayEquals(new Integer[]{0}, SearchTree.selectionPath);
    }

    @Test
    public void videoResultsShowInfoOnLongPressAndPlayOnTap() {
        SearchSheetDialog sheet = openSheet();
        sheet.searchView.setQuery("kit", true);
        reply(5, videos("kit", 1));
        View banner = row(sheet.resultsList, 0).findViewById(R.id.videoBanner);
        assertTrue(banner.performLongClick());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("About Kitten 0"));

        // The bar and button are hidden first, so showing them again after the tap can be
        // observed.
        activity.setBottomBarAndFabState(false, false);
        banner.performClick();
        idle();
        assertFalse(sheet.isShowing());
        VideosFragment videos = (VideosFragment) activity.currentFragment();
        assertEquals(100, videos.pendingVideo.getId());
        // As from the history, the video waits as pendingVideo with a start time of
        // Float.MIN_VALUE.
        assertEquals(Float.MIN_VALUE, videos.pendingStartTime, 0);
        assertTrue(activity.floatingActionButton.isOrWillBeShown());
    }

    @Test
    public void rotationSwitchesToGridAndHalfExpands() {
        SearchSheetDialog sheet = openSheet();
        sheet.searchView.setQuery("cat", true);
        assertFalse(sheet.resultsList.getLayoutManager() instanceof GridLayoutManager);
        // In portrait, results are a plain list and the sheet is collapsed.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getBehavior().getState());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // One second of looper time lets the sheet settle into its new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sheet.resultsList.getLayoutManager() instanceof GridLayoutManager);
        // In landscape, results switch to a grid and the sheet is half expanded.
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.getBehavior().getState());
    }

    @Test
    public void emptyReplyShowsNoResults() {
        SearchSheetDialog sheet = openSheet();
        sheet.searchView.setQuery("zzz", true);
        reply(5, videos("zzz", 0));
        // Zero videos shows the no_search_results toast, puts the no-match text in the summary and
        // hides the progress bar.
        assertEquals(activity.getString(R.string.no_search_results), ShadowToast.getTextOfLatestToast());
        assertEquals("לא נמצאו פריטים התואמים לחיפוש", sheet.resultsSummary.getText().toString());
        assertEquals(View.GONE, sheet.progressBar.getVisibility());
    }

    @Test
    public void scrollingNearTheEndAsksForTheNextPageUntilTheLastOne() {
        SearchSheetDialog sheet = openSheet();
        sheet.searchView.setQuery("kit", true);
        reply(5, videos("kit", 50));
        assertFalse(ApiClient.ongoingRequests[5]);

        // Binding row 40 of the 50 results asks for the next page. The offset becomes 1 and the
        // progress bar shows.
        row(sheet.resultsList, 40);
        assertTrue(ApiClient.ongoingRequests[5]);
        assertEquals(View.VISIBLE, sheet.progressBar.getVisibility());
        assertEquals(1, SearchResults.current.offset);

        reply(5, videos("kit", 10));
        // After the first page of 50, a page of 10 leaves the results marked complete.
        assertTrue(SearchResults.current.complete);
        row(sheet.resultsList, 59);
        // With the results complete, binding the last of the 60 rows sends no further request.
        assertFalse(ApiClient.ongoingRequests[5]);
    }
}
