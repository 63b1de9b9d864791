/*
 * Keeps a view in the scene root's overlay in step with a transition's lifecycle. The view leaves
 * the overlay while the transition is paused and returns on resume. When the transition ends, the
 * view is removed for good, the original view's save tag is cleared and this listener unregisters
 * itself.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import garvaRio.GlatTube.R;

public final class OverlayTransition extends TransitionListenerAdapter {

    private final View overlayView;
    private final TransitionCallback callback;
    private final ViewGroup sceneRoot;
    private final View originalView;


    public OverlayTransition(TransitionCallback callback, ViewGroup sceneRoot,
                      View overlayView, View originalView) {
        this.callback = callback;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.originalView = originalView;
    }

    @Override
    public final void onTransitionPause(Transition transition) {
        sceneRoot.getOverlay().remove(overlayView);
    }

    @Override
    public final void onTransitionResume(Transition transition) {
        // Only a view with no parent is re-added; if something else already holds it, the callback
        // cancels instead.
        if (overlayView.getParent() == null) {
            sceneRoot.getOverlay().add(overlayView);
        } else {
            callback.cancel();
        }
    }

    @Override
    public final void onTransitionEnd(Transition host) {
        originalView.setTag(R.id.save_overlay_view, null);
        sceneRoot.getOverlay().remove(overlayView);
        host.removeListener(this);
    }
}
