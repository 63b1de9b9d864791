package app.youtube;

import callbacks.AbstractPlayerListener;

import player.PlayerState;
import player.VideoPlayer;

/**
 * Mirrors the player's latest position, duration, id and state; state starts as UNKNOWN so it is
 * never null before the first callback.
 */
public final class PlayerStateTracker extends AbstractPlayerListener {
    public float currentSecond;
    public float videoDuration;
    public PlayerState state;
    public String videoId;

    public PlayerStateTracker() {
        state = PlayerState.UNKNOWN;
    }

    @Override
    public final void onCurrentSecond(VideoPlayer youTubePlayer, float second) {
        currentSecond = second;
    }

    @Override
    public final void onVideoId(VideoPlayer youTubePlayer, String videoId) {
        this.videoId = videoId;
    }

    @Override
    public final void onStateChange(VideoPlayer youTubePlayer, PlayerState state) {
        this.state = state;
    }

    @Override
    public final void onVideoDuration(VideoPlayer youTubePlayer, float duration) {
        videoDuration = duration;
    }
}
