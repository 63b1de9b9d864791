package app.transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;

public final class TransitionSet extends androidx.transition.TransitionSet {

        public TransitionSet() {
            // Transitions play in sequence: fade out, then change bounds, then fade in.
            setOrdering(ORDERING_SEQUENTIAL);

            addTransition(new Fade(Fade.OUT));
            addTransition(new ChangeBounds());
            addTransition(new Fade(Fade.IN));
        }
}
