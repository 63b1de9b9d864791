package search;

import android.content.res.Configuration;

import app.listeners.ResultDispatcher;
import events.EventSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tube.glat.Activities.MainActivity;

/**
 * A sheet-dialog that gets notified about configuration changes reported by the main activity
 * while it is started.
 */
public abstract class BaseSheetDialog extends BottomSheetDialog {
    public ResultDispatcher configListener;

    public BaseSheetDialog(MainActivity activity){
        super(activity);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registers for configuration changes each time the sheet starts.
        MainActivity.configurationEvents.addListener(configListener = new ResultDispatcher(1, this));
    }

    @Override
    public void onStop() {
        EventSource events = MainActivity.configurationEvents;
        // The listener list is changed under the broadcaster's lock.
        synchronized (events) {
            events.listeners.remove(configListener);
        }
        super.onStop();
    }

    /**
     * Handles a configuration change reported by the main activity.
     */
    public abstract void onConfigChanged(Configuration newConfig);
}
