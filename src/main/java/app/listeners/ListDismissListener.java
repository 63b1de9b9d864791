/*
 * Runs when the search sheet closes. It restores immersive mode on the MainActivity, decides
 * whether the bottom bar and the floating button come back, and saves the scroll position of the
 * sheet's results list on the activity.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.categories.VideosFragment;

import app.dialog.FullscreenHelper;

import search.SearchSheetDialog;

import tube.glat.Activities.MainActivity;

public final class ListDismissListener implements  DialogInterface.OnDismissListener {
        final MainActivity activity;
        final SearchSheetDialog searchSheet;
        public ListDismissListener(MainActivity activity, SearchSheetDialog searchSheet) {
            this.activity = activity;
            this.searchSheet = searchSheet;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            boolean showBars = true;
            final androidx.fragment.app.Fragment fragment = activity.currentFragment();

            // The bars stay hidden only when a VideosFragment is current and its player is both
            // visible and in full screen. A null fragment or any other fragment shows them.
            if (fragment instanceof VideosFragment)
                showBars = !((VideosFragment)fragment).isPlayerVisible() ||
                        !((VideosFragment)fragment).fullScreenHelper.isFullScreen;

            FullscreenHelper.enterImmersiveMode(activity);
            activity.setBottomBarAndFabState(showBars, showBars);
            // Stores -1 when the list has no layout manager. Otherwise it stores the first visible
            // index, which is itself -1 when no item is visible.
            activity.searchResultsPosition = searchSheet.resultsList.getLayoutManager() == null ? -1
                    : ((LinearLayoutManager)searchSheet.resultsList.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }
