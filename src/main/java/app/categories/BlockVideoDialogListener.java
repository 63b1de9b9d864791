package app.categories;

import android.content.DialogInterface;

import app.content.ApiClient;
import app.content.Video;
import app.content.VideoList;
import app.input.MultiCallback;

public final class BlockVideoDialogListener implements DialogInterface.OnClickListener
{
	public final VideoListFragment fragment;
	public final Video video;

	public BlockVideoDialogListener (VideoListFragment fragment, Video video) {
		this.fragment = fragment;
		this.video = video;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		final Class<VideoList> lo = VideoList.class;
		VideoListFragment f = this.fragment;
		Video video = this.video;

		MultiCallback callback = new MultiCallback(8, f);

		final String videoId = String.valueOf(video.getId());
		// The block request is sent first, and the list is updated without waiting for the
		// server's reply.
		ApiClient.sendWithUserInfo(102, "blockVideo", null, callback, "vid", videoId);

		final int removedIndex;

		// The index is read while holding the VideoList class lock.
		class IndexLookup {final int getVideosIndexOfVideo()	{synchronized (lo) {return VideoList.videos.indexOf(video);}
		}}

		removedIndex = (new IndexLookup()).getVideosIndexOfVideo();

		// Only a found index is passed on, with a count of 1. An index of -1 changes nothing.
		if (removedIndex >= 0) f.adapter.a_5.e(removedIndex, 1);
	}
}
