/*
 * Click listener for a video card. It checks that the bound Video has usable IDs, logs the click
 * together with the category id when one is known, and then passes the video and its stored
 * position to CardAdapter.onItemClick.
 */
package app.categories;

import android.view.View;

import app.content.SearchItem;
import app.content.Video;

import logging.Logger;

public final class VideoClickListener implements View.OnClickListener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Adapter
	public final CardAdapter adapter;

	// Event payload
	public final Video videoItem;
	public final SearchItem categoryItem;
	public final int position;

	public VideoClickListener(CardAdapter _adapter, Video _videoItem, SearchItem _categoryItem,
							  int _position) {

		adapter = _adapter;
		videoItem = _videoItem;
		categoryItem = _categoryItem;
		position = _position;
	}

	//	----------------------------------------------------------------------------------------
	//  Methods-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final void onClick(View v) {

		// A video whose id is -1, or whose video id is null, is logged as an error, and the click
		// is dropped without reaching the adapter.
		if (!(videoItem.getId() != -1 && videoItem.getVideoId() != null)) {
			Logger.error("g", "onBindVideoViewHolder: Banner-Click: Failed to parse video-IDs from JSON");
			return;
		}
		final String msg;
		// categoryItem may be null; in that case the log line leaves out the CID part.
		if (categoryItem != null) {
			msg = "Video Clicked: " + videoItem.toString() + "  |  CID=" + categoryItem.getId();
		} else msg = "Video Clicked: " + videoItem.toString();

		Logger.debug("g", msg);
		// position is the value given at construction, not read from the view.
		adapter.onItemClick(videoItem, position);
	}
}
