/*
 * Long-click listener for a video card. It checks that the bound Video has usable IDs and logs the
 * press, with the category id when one is known. It then returns the result of
 * CardAdapter.onItemLongClick, so the adapter decides whether the press is consumed.
 */
package app.categories;

import android.view.View;

import app.content.SearchItem;
import app.content.Video;

import logging.Logger;

public final class VideoLongClickListener implements View.OnLongClickListener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Adapter
	public final CardAdapter adapter;

	// Event payload
	public final Video videoItem;
	public final SearchItem categoryItem;


	public VideoLongClickListener(CardAdapter _adapter, Video _videoItem, SearchItem _categoryItem,
								  int _position) {

		adapter = _adapter;
		videoItem = _videoItem;
		categoryItem = _categoryItem;
	}

	//	----------------------------------------------------------------------------------------
	//  Methods-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final boolean onLongClick(View v) {

		// Returning false reports the long press as not handled to the Android view system, and
		// the adapter is never called for a video whose id is -1 or whose video id is null.
		if (!(videoItem.getId() != -1 && videoItem.getVideoId() != null)) {
			Logger.error("g", "onBindVideoViewHolder: Failed to parse video-IDs from JSON");
			return false;
		}
		final String msg;
		// categoryItem may be null; in that case the log line leaves out the CID part.
		if (categoryItem != null) {
			msg = "Video Long-Clicked: " + videoItem.toString() + "  |  CID=" + categoryItem.getId();
		} else msg = "Video Long-Clicked: " + videoItem.toString();

		Logger.debug("g", msg);
		// Whether the press counts as consumed is left to the adapter's onItemLongClick.
		return adapter.onItemLongClick(videoItem);
	}
}
