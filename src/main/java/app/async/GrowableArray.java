package app.async;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * An atomic reference array that grows when a value is assigned beyond its current bounds.
 * <p>Reads are lock-free; growing replaces the whole backing array with a larger copy.
 */
public final class GrowableArray<T> {

    private volatile AtomicReferenceArray<T> array;

    public GrowableArray(int initialSize) {
        array = new AtomicReferenceArray<>(initialSize);
    }

    /** Gets the current length of the backing array. */
    public final int size() {
        return array.length();
    }

    /** Gets the value that was set on this index if exists.
     * @return The value that was set on this index, or null if the index is beyond the current bounds.
     */
    public final T get(int index) {
        // The volatile field is read once so the bounds check and the read use the same array.
        AtomicReferenceArray<T> array = this.array;
        return index < array.length() ? array.get(index) : null;
    }

    /**
     * Assigns a worker to the given index, growing the backing array when the index is out of bounds.
     * @param index The index to update.
     * @param value The worker to store.
     */
    public final void set(int index, T value) {
        AtomicReferenceArray<T> array = this.array;
        int size = array.length();
        if (index < size)
            array.set(index, value);
        else {
            // Grows to the larger of the needed length and double the current one; e.g. length 4
            // with index 9 gives max(10, 8) = 10, with index 5 gives 8.
            int newSize = index + 1, extendedSize = size * 2;
            AtomicReferenceArray<T> contentCopy = new AtomicReferenceArray<>((newSize < extendedSize) ? extendedSize : newSize);
            for (int i = 0; i < size; i++) {
                contentCopy.set(i, array.get(i));
            }
            contentCopy.set(index, value);
            // The copy is published through the volatile field only after the old values and the
            // new one are in place, so readers see either the old array or a complete new one.
            this.array = contentCopy;
        }
    }
}
