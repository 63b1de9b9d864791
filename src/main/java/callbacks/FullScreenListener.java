package callbacks;

/**
 * Told by app.youtube.FullScreenHelper when the player view enters or leaves full screen.
 */
public interface FullScreenListener {
    void onEnterFullScreen();

    void onExitFullScreen();
}
