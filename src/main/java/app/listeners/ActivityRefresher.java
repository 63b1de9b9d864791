/*
 * Runnable that rechecks version expiry on the stored MainActivity when run, passing false and the
 * recreate flag fixed at construction.
 */
package app.listeners;

import tube.glat.Activities.MainActivity;

public final class ActivityRefresher implements Runnable {
        final MainActivity activity;
        final boolean recreate;
        public ActivityRefresher(MainActivity activity, boolean recreate) {
            this.activity = activity;
            this.recreate = recreate;
        }
        @Override
        public void run() {
            activity.checkVersionExpiry(false, recreate);
        }
    }
