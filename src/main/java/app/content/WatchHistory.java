package app.content;

import java.util.Date;

import androidx.lifecycle.MutableLiveData;

import app.util.BoundedList;

/** The user's watch history, newest first, loaded from the server page by page. The class object is its lock. */
public final class WatchHistory {

    public static final class Entry {

        public Video video;
        public Date watchedAt;

        /** Playback position in seconds. */
        public float seconds;
    }

    /** Entries by video ID. */
    public static final BoundedList<Integer, Entry> entries = new BoundedList<>(Integer.MAX_VALUE);

    /** Whether a page was received from the server. */
    public static boolean loaded = false;

    /** The lowest record ID received: the next page is requested below it. */
    public static long cursor = Long.MAX_VALUE;

    /** Publishes the changes of the entries. */
    public static final MutableLiveData<ChangeRange> changes = new MutableLiveData<>();

    public static synchronized int size() {

        return entries.size();
    }

    public static synchronized BoundedList.KeyValue entryAt(int index) {

        // An index out of range gives null instead of throwing.
        return index >= 0 && index < entries.size() ? (BoundedList.KeyValue) entries.get(index) : null;
    }

    /** Records the playback position of a video, moving it to the top of the history. */
    public static synchronized void saveProgress(Video video, float seconds) {

        int index = entries.indexOfKey(video.getId(), false);
        // An existing entry object is reused and updated, not replaced.
        Entry entry = index >= 0 ? (Entry) entryAt(index).value : new Entry();
        if (index >= 0)

            entries.remove(index);

        entry.video = video;
        entry.watchedAt = new Date();
        entry.seconds = seconds;
        // Inserting at index 0 keeps the history newest first.
        entries.add(0, entries.new KeyValue(video.getId(), entry));
        // MutableLiveData.setValue must run on the main thread, so this method must too. Null is
        // published instead of a range because an entry may have moved.
        changes.setValue(null);
    }
}
