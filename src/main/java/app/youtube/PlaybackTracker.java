/*
 * YouTube player listener that records playback facts in public fields for other code to read: the
 * current video id, its duration, whether it is playing, and the last HTML5 player error.
 */
package app.youtube;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class PlaybackTracker extends AbstractYouTubePlayerListener {
    public boolean isLoaded;
    public boolean isPlaying;
    public float videoDuration;
    public String videoId;
    public PlayerError playerError;

    @Override
    public final void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
        this.videoId = videoId;
    }

    @Override
    public final void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
        // PLAYING sets playing, ENDED and PAUSED clear it
        switch (state) {
            case ENDED:
                isPlaying = false;
                break;
            case PLAYING:
                isPlaying = true;
                break;
            case PAUSED:
                isPlaying = false;
                break;
            // Other states, such as BUFFERING, leave isPlaying as it was, so buffering in the
            // middle of playback still reads as playing.
            default:
                break;
        }
    }

    @Override
    public final void onError(YouTubePlayer youTubePlayer, PlayerError error) {
        switch (error) {
            // Only HTML_5_PLAYER errors are kept and other errors are ignored; nothing in this
            // class clears a stored error.
            case HTML_5_PLAYER:
                playerError = error;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        // The duration is in seconds, as reported by the player library.
        videoDuration = duration;

    }

}
