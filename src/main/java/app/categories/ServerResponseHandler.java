package app.categories;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.ApiClient;
import app.content.Video;
import time.TimeSpan;
import logging.Logger;

/**
 * Parses a single-video server response and asks the fragment to play it.
 */
public final class ServerResponseHandler implements ApiClient.ResponseHandler {

	public final VideosFragment fragment;
	public final float startTime;

	public ServerResponseHandler(VideosFragment fragment, float startTime) {
		this.fragment = fragment;
		this.startTime = startTime;
	}

	@Override
	public final Object handle(String responseContent, int statusCode) {
		VideosFragment f = this.fragment;
		float startTime = this.startTime;

		try {
			JSONObject jData = new JSONObject(responseContent);
			JSONObject json = jData.getJSONObject("video");
			Video video = new Video(json);

			TimeSpan videoDuration = video.getDuration();
			// Starts at startTime only when the duration is null or longer than startTime in
			// seconds. For example, startTime 30 on a 20 s video starts at 0.
			float startOffset = (videoDuration == null || startTime < videoDuration.getTotalMillis() / 1000.0f)?
					startTime : 0;

			Logger.info(VideosFragment.TAG, "Server-Info: Video: " + video.toString());
			f.requestPlay(video, startOffset, -1);

		} catch (JSONException je) {
			// An incorrectly formatted JSON --> Not a JSON data content
			String logTag = VideosFragment.TAG;
			// Non-JSON content is first offered to handleJsonResponse, and it is logged only if
			// that returns false.
			if (!ApiClient.handleJsonResponse(responseContent, logTag))
				Logger.error(logTag, "Server-Info: Video: JSON-Parsing Error: " + je.toString());

		} catch (Exception e) {
			Logger.error(VideosFragment.TAG, "Server-Info: Video: Error processing received video-info: " + e.toString());
			e.printStackTrace();
		}

		// Returns "OK" on every path, including errors.
		return "OK";
	}
}
