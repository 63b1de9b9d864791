package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Reports the soft keyboard showing and hiding: it counts as shown while more than 15% of the
 * root view's height is covered. The callers keep the observers in observers.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Entries keep their observers and root views reachable until callers remove them.
     */
    public static HashMap<Listener, KeyboardObserver> observers = new HashMap<>();

    public Listener listener;
    public View rootView;
    public boolean visible = false;

    public KeyboardObserver(Activity activity, Listener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView().getRootView();
        // The observer is registered at construction, so it gets a first layout pass straight
        // away.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect shown = new Rect();
        rootView.getWindowVisibleDisplayFrame(shown);
        int height = rootView.getHeight();
        // For example, a height of 2000 px with a visible bottom of 1100 leaves 900 px covered,
        // which is over 300, so the keyboard counts as shown. A height of 0 before layout never
        // counts.
        boolean nowVisible = height > 0 && height - shown.bottom > height * 0.15;
        // Only changes are reported, not every layout pass.
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null)
                listener.onKeyboardVisibilityChanged(nowVisible);
        }
    }

    public interface Listener {
        void onKeyboardVisibilityChanged(boolean isVisible);
    }
}
