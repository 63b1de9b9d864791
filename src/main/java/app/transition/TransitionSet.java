package app.transition;

public final class TransitionSet extends TransitionManagerBase {

        public TransitionSet() {
            // Transitions play in sequence: slide (2), then fade, then slide (1).
            playTogether = false;

            addTransition(new SlideTransition(2));
            addTransition(new FadeTransition());
            addTransition(new SlideTransition(1));
        }
}
