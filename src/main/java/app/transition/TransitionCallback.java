/*
 * One operation, cancel, whose effect each implementation defines.
 */
package app.transition;

public interface TransitionCallback {
    void cancel();
}
