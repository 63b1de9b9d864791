package app.listeners;

import search.SearchSheetDialog;

import tube.glat.Activities.MainActivity;

/**
 * Holds the activity and search sheet together; it adds no behaviour of its own.
 */
public final class MainActivityCallback implements SearchSheetDialog.Listener {
        final MainActivity activity;
        final SearchSheetDialog adapter;

        public MainActivityCallback(MainActivity activity, SearchSheetDialog adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }
    }
