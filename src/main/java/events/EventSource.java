package events;

import java.util.ArrayList;

/**
 * Hands each dispatched value to the listeners registered at that moment. The listener list is
 * changed under the source's lock.
 */
public class EventSource<T> {
    public final ArrayList<Listener<T>> listeners = new ArrayList<>();

    public synchronized void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void dispatch(T data) {
        ArrayList<Listener<T>> snapshot;
        synchronized (this) {
            // The copy keeps onEvent calls outside the lock. A listener may then call addListener
            // without deadlock or ConcurrentModificationException, and a listener added this way
            // gets only later values.
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener<T> listener : snapshot)
            listener.onEvent(data);
    }

    public interface Listener<T> {
        void onEvent(T data);
    }
}
