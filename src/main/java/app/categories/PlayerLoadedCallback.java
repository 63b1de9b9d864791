/*
 * Receives the YouTube player once it is ready and wires it into the fragment. It stores the
 * player, attaches a fresh playback tracker and restores any saved player state. Then it starts a
 * play request that was queued before the player existed.
 */
package app.categories;

import app.content.Video;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

public final class PlayerLoadedCallback implements YouTubePlayerCallback {

	public final VideosFragment fragment;

	public PlayerLoadedCallback(VideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onYouTubePlayer(YouTubePlayer playerController) {
		VideosFragment f = this.fragment;

		f.playerController = playerController;

		// Create and connect the Playback Tracker to track video playback
		f.currentPlayback = new YouTubePlayerTracker();
		playerController.addListener(f.currentPlayback);

		// restore player state
		f.restorePlayerState(f.savedState);
		// Cleared so the same saved state is not applied twice.
		f.savedState = null;

		// resume pending play request
		Video pendingVideo = f.pendingVideo;
		if (pendingVideo != null) {
			// Float.MIN_VALUE marks that no start time was given, so the video resumes or plays
			// from its usual point; any other value starts playback at that time.
			if (f.pendingStartTime == Float.MIN_VALUE)
				f.resumeOrPlay(pendingVideo, f.pendingPosition);
			else
				f.startPlayback(pendingVideo, f.pendingStartTime, f.pendingPosition);

			// Cleared so the pending request runs only once.
			f.pendingVideo = null;
		}
	}
}
