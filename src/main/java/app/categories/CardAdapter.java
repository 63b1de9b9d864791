/*
 * Base RecyclerView adapter that shows a mixed list of category rows and video cards. Subclasses
 * supply the items, the count, category lookup, click handling and paging through the abstract
 * methods. getItemViewType picks type 0 for SearchItem items and 1 for anything else, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the row, then calls
 * loadMoreIfNearEnd so the subclass can fetch more. Video binding reads values from each video's
 * JSON and stores them back on the Video, so later binds skip the parsing.
 */
package app.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import search.HistorySheet;

import app.content.SearchItem;
import app.content.Video;

import core.AppContext;
import time.TimeSpan;
import touch.TouchDefaults;
import touch.TouchListener;
import logging.Logger;

import garvaRio.GlatTube.R;

public abstract class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Holds the views of one video card, looked up once when the card is inflated so binding does
	 * no findViewById.
	 */
	public final static class VideoViewHolder extends RecyclerView.ViewHolder {

		public final ImageView bannerView;
		public final TextView durationView;
		public final TextView titleView;
		public final TextView categoryNameView;
		public final TextView viewsCountView;
		public final TextView publishDateView;

		public final ImageView containsWomanSign;
		public final ImageView womenOnlySign;

		public VideoViewHolder (View itemView) {
			super(itemView);
			this.bannerView = itemView.findViewById(R.id.videoBanner);
			this.durationView = itemView.findViewById(R.id.videoDuration);
			this.titleView = itemView.findViewById(R.id.videoTitle);
			this.categoryNameView = itemView.findViewById(R.id.videoCategoryName);
			this.viewsCountView = itemView.findViewById(R.id.videoViewsCount);
			this.publishDateView = itemView.findViewById(R.id.publishDate);
			this.containsWomanSign = itemView.findViewById(R.id.containsWomanSign);
			this.womenOnlySign = itemView.findViewById(R.id.womenOnlySign);
		}
	}


	/**
	 * Holds the views of one category row; root is kept so the whole row can take the click
	 * listener.
	 */
	public final static class CategoryViewHolder extends RecyclerView.ViewHolder {

		public final View root;
		public final TextView categoryNameView;
		public final TextView categoryPathView;
		public final ImageView womenOnlySign;
		public final ImageView groupCategorySign;

		public CategoryViewHolder (View itemView) {
			super(itemView);
			this.root = itemView;
			this.categoryNameView = itemView.findViewById(R.id.categoryName);
			this.categoryPathView = itemView.findViewById(R.id.categoryPath);
			this.womenOnlySign = itemView.findViewById(R.id.womenOnlySign);
			this.groupCategorySign = itemView.findViewById(R.id.groupCategorySign);
		}
	}

	/**
	 * Formats dates like 02/Nov/24 with English month names. SimpleDateFormat keeps mutable state,
	 * so this shared instance relies on binding running on the main thread.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yy", Locale.US);

	public static final CenterCrop centerCrop = new CenterCrop();
	/**
	 * Shared Glide transforms: crop to fill the banner, then round the corners with a radius from
	 * Logger.dpToPx(5.0f), computed once when the class loads.
	 */
	public static final RoundedCorners roundedCorners = new RoundedCorners(Logger.dpToPx(5.0f));

	public Context context;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		// Type 0 comes from getItemViewType for SearchItem items; every other type gets a video
		// card.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(categoryLayoutId, parent, false);
			return new CategoryViewHolder(view);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(videoLayoutId, parent, false);
		// The banner's touch listener is set once per inflated view, not per bind, since it does
		// not depend on the item.
		view.findViewById(R.id.videoBanner).setOnTouchListener(new TouchListener(TouchDefaults.DIM_ON_TOUCH));
		return new VideoViewHolder(view);
	}

	@Override
	public final void onBindViewHolder (final RecyclerView.ViewHolder holder, int position) {
		// A null item is logged and skipped. The recycled holder keeps its previous content, and
		// loadMoreIfNearEnd is not called.
		Object info = getItem(position);
		if (info == null) {
			Logger.error("g", "onBindViewHolder: Null info for item on position #" + position);
			return;
		}
		try {
			// The casts hold only while getItem returns the same kind of object for a position at
			// view-type and bind time; a mismatch throws ClassCastException, which the catch below
			// logs.
			if (holder instanceof CategoryViewHolder) {
				bindCategoryViewHolder((CategoryViewHolder) holder, (SearchItem) info, position);
			} else {
				bindVideoViewHolder((VideoViewHolder) holder, (Video) info, position);
			}
			// Runs only after a successful bind; an exception while binding skips it.
			onItemBound(holder, position);

		} catch (Exception e) {
			Logger.error("g", "onBindViewHolder: Error: " + e.toString());
			e.printStackTrace();
		}

		// Runs even when binding threw, so paging still advances past a bad item.
		loadMoreIfNearEnd(position);
	}

	public void onItemBound (final RecyclerView.ViewHolder viewHolder, int position) {
		// Override if required
	}


	public void bindCategoryViewHolder (final CategoryViewHolder holder, final SearchItem category, final int position) {
		holder.categoryNameView.setText(category.getName());

		StringBuilder categoryPathText = new StringBuilder();
		// Builds the ancestor path root first by prepending each parent. For nearest parent A
		// under root B, the text is "B  ◀  A". The category itself is not included.
		for (SearchItem parentCategory = category.parent; parentCategory != null; parentCategory = parentCategory.parent) {
			categoryPathText.insert(0, (categoryPathText.length() > 0)? (parentCategory.getName() + "  \u25c0  ") : parentCategory.getName());
		}
		holder.categoryPathView.setText(categoryPathText.toString());

		holder.womenOnlySign.setVisibility(category.isWomenOnly()? View.VISIBLE : View.GONE);

		// -1 marks children not loaded yet, and then the count comes from the "sub" array in the
		// category's JSON. An empty children list gives 0 and skips the JSON.
		int childCount = (category.children != null)? category.children.size() : -1;
		if (childCount < 0) {
			JSONArray subCategories = null;
			try {
				// A missing "sub" key prints a stack trace and leaves childCount at -1, which
				// hides the group sign.
				subCategories = category.json.getJSONArray("sub");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (subCategories != null) {
				childCount = subCategories.length();
			}
		}
		holder.groupCategorySign.setVisibility((childCount > 0)? View.VISIBLE : View.GONE);

		// A new listener per bind carries this row's category and position.
		holder.root.setOnClickListener(new CategoryClickListener(this, category, position));
	}

	public void bindVideoViewHolder (final VideoViewHolder holder, final Video video, final int position) {

		TimeSpan videoDuration = video.getDuration();
		float durationHours = videoDuration.getTotalMillis() / 1000.0f / 60 / 60;
		String durationString;
		// Hours only choose the format. For 1 h 5 min 7 s, hours is nonzero, so the text is
		// 01:05:07. For 250 h the text is "250h", and a zero duration hides the label.
		if (durationHours <= 0)
			durationString = null;
		else if (durationHours >= 100)
			durationString = Math.round(durationHours) + "h";
		else if (videoDuration.days == 0 && videoDuration.hours == 0)
			durationString = String.format(Locale.US, "%02d:%02d", videoDuration.minutes, videoDuration.seconds);
		else
			durationString = String.format(Locale.US, "%02d:%02d:%02d", videoDuration.days * 24 + videoDuration.hours, videoDuration.minutes, videoDuration.seconds);

		// The subclass finds the category; null leaves the category text empty and the video not
		// women-only.
		SearchItem videoCategory = this.getCategoryOf(video);
		boolean isWomenOnlyVideo = videoCategory != null && videoCategory.isWomenOnly();

		/* Video Views = Views on This Site + Views on Original Site */
		long viewOnSite = video.createdAt;
		// Here createdAt holds the on-site view count and updatedAt the host count. A negative
		// value means not read yet; a failed read stores -1, so the read is tried again on each
		// bind.
		if (viewOnSite < 0) {
			try { viewOnSite = video.json.getLong("view"); } catch (JSONException e) { e.printStackTrace(); viewOnSite = -1; }
			video.createdAt = viewOnSite;
		}
		long viewOnHost = video.updatedAt;
		if (viewOnHost < 0) {
			try { viewOnHost = video.json.getLong("siteView"); } catch (JSONException e) { e.printStackTrace(); viewOnHost = -1; }
			video.updatedAt = viewOnHost;
		}
		// Each count is clamped, so a count not read (-1) adds nothing.
		long totalViews = Math.max(viewOnSite, 0) + Math.max(viewOnHost, 0);


		holder.durationView.setVisibility((durationString != null)? View.VISIBLE : View.GONE);
		holder.durationView.setText((durationString != null)? durationString : "");

		holder.titleView.setText(video.getTitle());

		holder.categoryNameView.setText((videoCategory != null)? videoCategory.getName() : "");

		holder.viewsCountView.setText(String.valueOf(totalViews));

		// publishedAt keeps the raw "published_at" string, read from the JSON on the first bind.
		String publishedAt = (video.publishedAt == null) ? (video.publishedAt = AppContext.optString(video.json, "published_at")) : video.publishedAt;
		int year = 0, month = 0, day = 0, hour = 0, minutes = 0, seconds = 0;
		boolean isMatch = false;
		// ie: 2024-11-02T06:00:30Z
		final Pattern p = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})[A-Z]+(\\d{2}):(\\d{2}):(\\d{2})");
		// Each find overwrites the fields, so with several timestamps the last match wins, and
		// isMatch turns true after any match. A null string or no match leaves publishDate null
		// and the date text empty.
		for (Matcher m = (publishedAt != null)? p.matcher(publishedAt) : null; m != null && m.find(); isMatch = true) {
			if (m.group(1) != null) year = Integer.parseInt(m.group(1));
			if (m.group(2) != null) month = Integer.parseInt(m.group(2));
			if (m.group(3) != null) day = Integer.parseInt(m.group(3));
			if (m.group(4) != null) hour = Integer.parseInt(m.group(4));
			if (m.group(5) != null) minutes = Integer.parseInt(m.group(5));
			if (m.group(6) != null) seconds = Integer.parseInt(m.group(6));
		}
		Date publishDate = null;
		if (isMatch) {
			// Calendar months run 0–11, hence month - 1. The fields are set in UTC, as the trailing
			// "Z" gives them.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.set(year, month - 1, day, hour, minutes, seconds);
			publishDate = c.getTime();
		}

		// Shown as "• 02/Nov/24". DATE_FORMAT uses the device's default time zone, so the shown
		// day can differ from the UTC date.
		holder.publishDateView.setText((publishDate != null)?
				("\u2022 " + DATE_FORMAT.format(publishDate)) : "");

		// The two signs exclude each other: a women-only category shows only its own sign, even
		// when the video also contains a woman.
		holder.containsWomanSign.setVisibility((!isWomenOnlyVideo && video.isContainsWoman())? View.VISIBLE : View.GONE);
		holder.womenOnlySign.setVisibility(isWomenOnlyVideo? View.VISIBLE : View.GONE);

		// A recycled holder keeps the selected state from its last item, so it is reset on every
		// bind.
		holder.titleView.setSelected(false);

		holder.bannerView.setOnClickListener(new VideoClickListener(this, video, videoCategory, position));
		// Only a HistorySheet.HistoryAdapter gets the long-press listener, see isLongPressEnabled.
		if (isLongPressEnabled())
			holder.bannerView.setOnLongClickListener(new VideoLongClickListener(this, video, videoCategory, position));

		// bannerUrl keeps the "banner" URL, read from the JSON on the first bind. With no URL,
		// only a log entry is written and no image is loaded.
		String imgUrl = (video.bannerUrl == null)? (video.bannerUrl = AppContext.optString(video.json, "banner")) : video.bannerUrl;
		// Otherwise the banner loads into the image view with its source data cached on disk, the
		// shared crop and corners applied, and no animation.
		if (imgUrl == null) {
			Logger.error("g", "onBindVideoViewHolder: Failed to parse video-banner from JSON: " + video.toString());
		} else
			Glide.with(context)
					.load(imgUrl)
					.diskCacheStrategy(DiskCacheStrategy.DATA)
					.transform(centerCrop, roundedCorners)
					.dontAnimate()
					.into(holder.bannerView);
	}

	@Override
	public final int getItemCount() {
		// Delegates to the subclass; bound positions run from 0 to this count minus one.
		return getCount();
	}

	@Override
	public int getItemViewType (int position) {
		// Must agree with onCreateViewHolder's check for type 0. getItem is called here and again
		// at bind time, so it is called at least twice for each bound row.
		if (getItem(position) instanceof SearchItem) {
			return 0; // CategoryViewHolder
		}
		return 1; // VideoViewHolder ... default
	}

	/**
	 * CategoryListAdapter passes -1 for categories; its getItemViewType always returns 1, so that
	 * layout is never inflated.
	 */
	public int categoryLayoutId, videoLayoutId;

	/**
	 * context is later passed to Glide for every banner load.
	 */
	public CardAdapter (Context context, int categoryLayoutResource, int videoLayoutResource) {
		super();
		this.context = context;
		this.categoryLayoutId = categoryLayoutResource;
		this.videoLayoutId = videoLayoutResource;
	}


	/*
	 *  Abstract methods to implement
	 */
	abstract public Object getItem (int position);
	abstract public int getCount ();
	/**
	 * Called after every bind with the bound position; the subclass decides whether that is near
	 * the end. The result is ignored here.
	 */
	abstract public boolean loadMoreIfNearEnd (int position);
	abstract public boolean onCategoryClick (SearchItem category);
	abstract public boolean onItemLongClick (Video video);
	abstract public SearchItem getCategoryOf (Video video);

	/**
	 * Long-press is on only for HistorySheet.HistoryAdapter instances; subclasses may override
	 * this.
	 */
	public boolean isLongPressEnabled () {
		return this instanceof HistorySheet.HistoryAdapter;
	}

	abstract public boolean onItemClick (Video video, int position);
}
