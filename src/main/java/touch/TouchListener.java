package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims its view while a finger is down on it (mode TouchDefaults.DIM_ON_TOUCH) and restores it on
 * release or cancel. It never consumes the event, so clicks still arrive.
 */
public class TouchListener implements View.OnTouchListener {
    public final int mode;

    public TouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without the dim bit the listener does nothing.
        if ((mode & TouchDefaults.DIM_ON_TOUCH) == 0)
            return false;
        int action = event.getActionMasked();
        // Moving off the view keeps it dimmed until the finger goes up or the gesture is
        // cancelled.
        if (action == MotionEvent.ACTION_DOWN)
            view.setAlpha(0.5f);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            view.setAlpha(1.0f);
        return false;
    }
}
