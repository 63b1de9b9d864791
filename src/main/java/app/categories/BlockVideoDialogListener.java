/*
 * Dialog button handler that blocks one video. It sends a block request with the video id, then
 * removes the video from the shared video list and from any active filtered list. Last, it tells
 * the fragment's adapter which row vanished.
 */
package app.categories;

import android.content.DialogInterface;

import app.content.ApiClient;
import app.content.SearchState;
import app.content.Video;
import app.content.VideoList;
import app.input.MultiCallback;

public final class BlockVideoDialogListener implements DialogInterface.OnClickListener
{
	public final VideosFragment fragment;
	public final Video video;

	public BlockVideoDialogListener (VideosFragment fragment, Video video) {
		this.fragment = fragment;
		this.video = video;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		VideosFragment f = this.fragment;
		Video video = this.video;

		MultiCallback callback = new MultiCallback(8, f);

		final String videoId = String.valueOf(video.getId());
		ApiClient.sendWithUserInfo(102, "blockVideo", null, callback, "vid", videoId);

		final int removedIndex;

		// The video is removed under the SearchState and VideoList class locks. The index is its
		// list position, taken from the filtered list while a filter is active.
		class VideoRemoval {final int removeVideo()	{synchronized (SearchState.class) {synchronized (VideoList.class) {
			int index = (VideoList.videos == null) ? -1 : VideoList.videos.indexOf(video);
			if (index >= 0) VideoList.videos.remove(index);
			// Assigning before comparing means an active filter always replaces index, even with
			// -1: a video absent from the filtered list yields -1 and no notification.
			if (SearchState.filtered != null && (index = SearchState.filtered.indexOf(video)) >= 0) SearchState.filtered.remove(index);
			return index;}}
		}}

		removedIndex = (new VideoRemoval()).removeVideo();

		// Nothing is notified when the video was found in neither list, or is hidden by the
		// filter.
		if (removedIndex >= 0) f.adapter.notifyItemRangeRemoved(removedIndex, 1);
	}
}
