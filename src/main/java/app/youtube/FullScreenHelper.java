/*
 * Switches a target view between full-screen and normal size and notifies registered listeners.
 * isFullScreen guards both methods, so repeated calls are ignored and listeners hear each
 * transition once. Entering sets both dimensions to MATCH_PARENT; leaving restores the height to
 * WRAP_CONTENT and keeps the width at MATCH_PARENT.
 */
package app.youtube;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

import callbacks.FullScreenListener;

public final class FullScreenHelper {
    public final View targetView;
    /**
     * Raw set of FullScreenListener objects, cast as it is iterated; any other type in it causes a
     * ClassCastException when a transition is reported. Because it is a set, a listener added
     * twice is called once.
     */
    public final HashSet listeners;
    public boolean isFullScreen;

    public FullScreenHelper(View targetView) {
        this.targetView = targetView;
        this.listeners = new HashSet();
    }

    public final void enterFullScreen() {
        if(isFullScreen) return;
        isFullScreen = true;
        {
            ViewGroup.LayoutParams params = this.targetView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.targetView.setLayoutParams(params);
        }
        for (FullScreenListener listener : (HashSet<FullScreenListener>)listeners) {
            listener.onEnterFullScreen();
        }
    }

    public final void exitFullScreen() {
        if(!isFullScreen) return;
        isFullScreen = false;
        {
            ViewGroup.LayoutParams params = this.targetView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.targetView.setLayoutParams(params);
        }
        for (FullScreenListener listener : (HashSet<FullScreenListener>)listeners) {
            listener.onExitFullScreen();
        }
    }
}
