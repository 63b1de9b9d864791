/*
 * YouTube player listener that copies the player's latest reported second, duration, state and
 * video id into public fields.
 */
package app.youtube;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class PlayerStateTracker extends AbstractYouTubePlayerListener {
    public float currentSecond;
    public float videoDuration;
    public PlayerState state;
    public String videoId;

    public PlayerStateTracker() {
        // Starts at UNKNOWN so that state is non-null before the player's first state change
        // arrives.
        state = PlayerState.UNKNOWN;
    }

    @Override
    public final void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        currentSecond = second;
    }

    @Override
    public final void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
        this.videoId = videoId;
    }

    @Override
    public final void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
        // Each state is stored exactly as reported, unlike PlaybackTracker, which reduces it to a
        // playing flag.
        this.state = state;
    }

    @Override
    public final void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        videoDuration = duration;
    }
}
