/*
 * Search sheet listener that holds the MainActivity and the SearchSheetDialog it was created for,
 * exposed as public final fields.
 */
package app.listeners;

import search.SearchSheetDialog;

import tube.glat.Activities.MainActivity;

public final class MainActivityCallback implements SearchSheetDialog.Listener {
        public final MainActivity activity;
        public final SearchSheetDialog dialog;

        public MainActivityCallback(MainActivity activity, SearchSheetDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
