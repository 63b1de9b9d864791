package app.listeners;

import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.categories.VideosFragment;

import app.dialog.FullscreenHelper;

import search.SearchSheetDialog;

import tube.glat.Activities.MainActivity;

public final class ListDismissListener implements  DialogInterface.OnDismissListener {
        final MainActivity activity;
        final SearchSheetDialog list;
        public ListDismissListener(MainActivity activity, SearchSheetDialog list) {
            this.activity = activity;
            this.list = list;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            boolean isPlayerVisible = true;
            final androidx.fragment.app.Fragment fragment = activity.currentFragment();

            // Bars and button are shown unless a visible player is in full screen; non-video
            // fragments always show them.
            if (fragment instanceof VideosFragment)
                isPlayerVisible = !((VideosFragment)fragment).isPlayerVisible() ||
                        !((VideosFragment)fragment).fullScreenHelper.isFullScreen;

            FullscreenHelper.enterImmersiveMode(activity);
            activity.setBottomBarAndFabState(isPlayerVisible, isPlayerVisible);
            // Saves the list position for later restore, or -1 when the list has no layout
            // manager.
            activity.pendingIntentState = list.resultsList.getLayoutManager() == null ? -1
                    : ((LinearLayoutManager)list.resultsList.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }
