/*
 * A bottom sheet that lists the user's watch history. It loads the history from the API in pages
 * and follows WatchHistory.changes through a HistoryObserver tied to the activity's lifecycle. The
 * adapter reads entries straight from WatchHistory by position, shows each watch time in a short
 * or long date form, and asks for the next page as the list nears its end. A tap plays the video
 * through the listener binding and closes the sheet. Width is re-checked on configuration changes,
 * and the wide layout half-expands a collapsed sheet once history exists.
 */
package search;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.bindings.ListenerBinding;
import app.content.ApiClient;
import app.content.SearchItem;
import app.content.SearchTree;
import app.content.Video;
import app.content.WatchHistory;
import app.util.BoundedList;
import app.dialog.LayoutToggler;
import app.categories.VideosFragment;
import app.categories.CategoryListAdapter;
import core.AppContext;
import logging.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

public final class HistorySheet extends BaseSheetDialog{

    public static final String TAG = SearchSheetDialog.class.getSimpleName();

    /**
     * Short form for watch times in the current year, long form with a two-digit year otherwise;
     * chosen in onItemBound.
     */
    public static final java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat("dd/MM ב- HH:mm", Locale.US)
            , longDateFormat = new java.text.SimpleDateFormat("dd/MM/yy ב- HH:mm", Locale.US);

    /**
     * Marker type; onItemClick casts the listener to ListenerBinding to reach the fragment that
     * plays videos and the dialog to close.
     */
    public interface HistoryListener {
    }

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public HistoryAdapter adapter;
    public boolean wideLayout;
    /**
     * Stays null until assigned from outside; while it is null, item taps are reported as not
     * handled.
     */
    public HistoryListener listener = null;

    public HistorySheet(MainActivity activity) {
        super(activity);

        setContentView(R.layout.history_sheet_dialog);

        progressBar = findViewById(R.id.historyLoadingBar);
        // The loading bar starts visible only when no history is held yet.
        progressBar.setVisibility(WatchHistory.size() > 0 ? View.GONE : View.VISIBLE);

        recyclerView = findViewById(R.id.videosList);
        adapter = new HistoryAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // The result of switchLayout becomes the current width flag, which onConfigChanged
        // compares against.
        wideLayout = LayoutToggler.switchLayout(recyclerView);

        // removeObservers in onStop drops every observer registered under this lifecycle owner,
        // not only this sheet's.
        WatchHistory.changes.observe(AppContext.asLifecycleOwner(getContext()), new HistoryObserver(this));
        // With false, a fetch starts only when no history entries are held yet.
        loadHistory(false);
    }

    @Override
    public final void onStop() {
        WatchHistory.changes.removeObservers(AppContext.asLifecycleOwner(getContext()));
        super.onStop();
    }

    @Override
    public final void onConfigChanged(Configuration newConfig) {
        boolean newWideLayout = Logger.isWideScreen();
        // The layout is switched only when the width class changes; the new flag comes from
        // Logger.isWideScreen.
        if(newWideLayout != wideLayout){
            Logger.debug(TAG, "onConfigurationChanged: Resetting layout-manager to suite "+ (newWideLayout ? "Wide-Layout" : "Narrow-Layout"));
            wideLayout = newWideLayout;
            LayoutToggler.switchLayout(recyclerView);
            updateState();
        }
    }

    /**
     * Switches a collapsed sheet to half-expanded when the wide layout is used and the history is not empty.
     */
    public final void updateState() {
        // Only a collapsed sheet is changed, so a state the user set by dragging is left alone.
        if(wideLayout && WatchHistory.size() > 0 && getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            Logger.debug(TAG, "autoSetState: Due to wide-layout, state is set to Half-Expanded");
            getBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
    }

    public final class HistoryAdapter extends CategoryListAdapter {

        /**
         * One calendar is reused for every bound row, only to read the year of a watch time.
         */
        public final GregorianCalendar calendar;
        public final int currentYear;
        public HistoryAdapter(Context c){
            super(c, R.layout.history_list_item);

            calendar = new GregorianCalendar();
            // The year is fixed when the adapter is built, and onItemBound compares each watch
            // time against it.
            currentYear = calendar.get(GregorianCalendar.YEAR);
        }


        @Override
        public final Object getItem(int position) {
            // Rows map straight onto WatchHistory positions; a missing entry yields null.
            BoundedList.KeyValue entry = WatchHistory.entryAt(position);
            return entry != null ? ((WatchHistory.Entry) entry.value).video : null;
        }

        @Override
        public final SearchItem getCategoryOf(Video video) {
            return SearchTree.lookup(video.getCategoryId(), SearchTree.items);
        }

        @Override
        public final void onItemBound(RecyclerView.ViewHolder holder, int position) {
            TextView tv = holder.itemView.findViewById(R.id.watchTime);

            BoundedList.KeyValue entry = WatchHistory.entryAt(position);
            if(entry == null)
                return;
            Date watchTime = ((WatchHistory.Entry) entry.value).watchedAt;

            calendar.setTime(watchTime);
            // A watch time from the stored year uses the day/month form; any other year adds a
            // two-digit year.
            tv.setText(String.format("נצפה ב: %s", (currentYear == calendar.get(GregorianCalendar.YEAR) ? shortDateFormat : longDateFormat).format(watchTime)));
        }

        @Override
        public final int getCount() {
            return WatchHistory.size();
        }

        @Override
        public final boolean onItemClick(Video info, int position) {
            // The field is read once, so the null check and the casts below use the same listener.
            final HistoryListener historyListener = listener;
            if(historyListener == null)
                return false;
            ((VideosFragment) ((ListenerBinding) historyListener).target).requestPlay(info, Float.MIN_VALUE, -1);
            ((HistorySheet)((ListenerBinding) historyListener).dialog).dismiss();
            return true;
        }

        @Override
        public final boolean onItemLongClick(Video info){
            VideosFragment.showVideoInfo(info);
            return true;
        }

        @Override
        public final boolean loadMoreIfNearEnd(int pos){
            // Asks for the next page when the second-to-last row binds (e.g. position 8 of 10
            // entries), or when position 0 binds and fewer than two entries exist.
            if((pos == WatchHistory.size() - 2) || (WatchHistory.size() < 2 && pos == 0))
                return loadHistory(true);
            else
                return false;
        }
    }

    public final boolean loadHistory(boolean next){
        boolean request;
        // The check and the fetch start run under the WatchHistory class lock, so two callers
        // cannot both start a fetch.
        synchronized (WatchHistory.class) {
            // No fetch while request slot 4 is in flight, or when entries exist and a first load
            // was asked for. With next true, fetching continues from WatchHistory.cursor even when
            // entries exist.
            if (ApiClient.ongoingRequests[4] || WatchHistory.entries.size() != 0 && !next) {
                request = false;
            } else {
                // Request the history of the last six months
                Calendar calendar = new GregorianCalendar();
                // The start date passed to the fetch is six months before now.
                calendar.add(Calendar.MONTH, -6);
                ApiClient.fetchWatchHistory(calendar.getTime(), WatchHistory.cursor);
                request = true;
            }
        }
        // The progress bar is shown outside the lock, and only when a fetch was actually started.
        if(request){
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }else
            return false;
    }

}
