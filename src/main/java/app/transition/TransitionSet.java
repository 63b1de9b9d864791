package app.transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;

public final class TransitionSet extends androidx.transition.TransitionSet {

        public TransitionSet() {
            // Transitions play in sequence: fade out (2), then change bounds, then fade in (1).
            setOrdering(ORDERING_SEQUENTIAL);

            addTransition(new Fade(2));
            addTransition(new ChangeBounds());
            addTransition(new Fade(1));
        }
}
