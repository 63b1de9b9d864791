/*
 * A binary min-heap kept in an array, where each element is told its owning heap and current slot
 * so it can be removed by index. add appends the element and sifts it up. removeAt moves the last
 * item into the freed slot, then sifts that item up or down. poll removes the root while holding
 * the heap's lock. swap updates both elements' stored indexes after every move, so each index
 * matches its slot.
 */
package app.async;

import java.util.Arrays;
import java.util.Objects;

public class PriorityHeap<T extends HeapNode & Comparable<? super T>> {

    private volatile int _size = 0;

    public T[] items;

    public final void add(T element) {
        element.attachTo(this);
        T[] items = this.items;
        if (items == null) {
            // The first insertion allocates four slots; later growth doubles the length once the
            // size reaches it, e.g. the fifth add grows 4 slots to 8.
            items = (T[]) new HeapNode[4];
            this.items = items;
        } else if (_size >= items.length) {
            T[] copyOf = Arrays.copyOf(items, _size * 2);
            Objects.requireNonNull(copyOf, "copyOf(this, newSize)");
            items = copyOf;
            this.items = items;
        }

        items[_size++] = element;
        element.setIndex(_size - 1);
        siftUp(_size - 1);
    }

    public final T removeAt(int index) {
        T[] items = this.items;
        Objects.requireNonNull(items);

        // The size is decremented first, so _size now names the last occupied slot, whose element
        // is swapped into the removed slot.
        _size--;

        if (index < _size) {
            swap(index, _size);

            int i = (index - 1) / 2;
            // The moved item goes up if it is smaller than its parent; otherwise the loop below
            // pushes it down toward its smaller child.
            if (index > 0 && items[index].compareTo(items[(index - 1) / 2]) < 0) {
                swap(index, i);
                siftUp(i);
            } else {
                while (true) {
                    int left = 2 * index + 1;
                    if (left >= _size) break; // no children -> done
                    int right = 2 * index + 2;

                    int minNode = (right < _size && items[right].compareTo(items[left]) < 0)
                            ? right : left;

                    // Stops once the moved item is no greater than its smaller child, which
                    // restores the min-heap order.
                    if (items[index].compareTo(items[minNode]) <= 0) break;

                    swap(index, minNode);
                    index = minNode;
                }
            }
        }

        // After the swaps the removed element sits in the last slot; it is detached, marked with
        // index -1 and cleared from the array.
        T result = items[_size];
        Objects.requireNonNull(result);

        result.attachTo(null);
        result.setIndex(-1);
        items[_size] = null;
        return result;
    }

    public final T poll() {
        T result;
        synchronized (this) {
            // get min element
            int minIndex = _size > 0 ? 0 : -1;
            result = minIndex < 0 ? null : removeAt(minIndex);
        }
        return result;
    }
    public final boolean isEmpty(){
        return _size == 0;
    }

    public final void siftUp(int index) {
        while(index > 0) {
            T[] items = this.items;
            Objects.requireNonNull(items);

            int parent = (index - 1) / 2;

            if (items[parent].compareTo(items[index]) > 0) {
                swap(index, parent);
                index = parent;
            } else {
                break;
            }
        }
    }

    public final void swap(int i, int j) {
        T[] items = this.items;
        Objects.requireNonNull(items);

        T iValue = items[j];
        Objects.requireNonNull(iValue);

        T jValue = items[i];
        Objects.requireNonNull(jValue);

        items[i] = iValue;
        items[j] = jValue;

        iValue.setIndex(i);
        jValue.setIndex(j);
    }

}
