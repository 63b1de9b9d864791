package app.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of KeyValue entries that holds at most capacity entries; once full, each add first drops
 * the entry at index 0.
 */
public final class BoundedList<K,V> extends ArrayList {

	//	----------------------------------------------------------------------------------------
	//  Variables members
	//	----------------------------------------------------------------------------------------

	// Maximum sized list
	public int capacity;

	public final class KeyValue {

		public K key;
		public V value;

		public KeyValue(K _key, V _value) {
			super();
			key = _key;
			value = _value;
		}

		public final boolean equals(Object o) {
			if (!KeyValue.class.isInstance(o)) return false;

			// Keys and values are compared by identity, not equals.
			return (key == ((KeyValue) o).key && value == ((KeyValue) o).value);
		}
	}


	//	----------------------------------------------------------------------------------------
	//  Constructor & Initialization
	//	----------------------------------------------------------------------------------------

	// Creates the list with the specified maximum capacity
	public BoundedList(int _capacity) {
		super();
		capacity = _capacity;
	}

	public final void put(K key, V value) {
		final KeyValue kv = new KeyValue(key, value);
		// Appends at the end; when the list is full the oldest entry (index 0) is dropped first.
		add(kv);
	}

	public final boolean add(KeyValue kv) {
		synchronized (this) {
			// Removing first keeps the size at or below capacity.
			if (size() >= capacity) remove(0);
			return super.add(kv);
		}
	}

	public final boolean add(Object kv) {
		return add((KeyValue) kv);
	}

	public final void add(int location, Object kv) {
		final KeyValue keyValue = (KeyValue) kv;
		synchronized (this) {
			if (size() >= capacity) remove(0);
			super.add(location, keyValue);
		}
	}

	public final synchronized boolean addAll(Collection collection) {
		return addAll(0, collection);
	}

	public final synchronized boolean addAll(int location, Collection collection) {
		final int length = collection.size();
		// Does collection-data exceed the list's capacity...?
		if (size() + length <= capacity) return super.addAll(location, collection);

		// Only add the tail elements of the provided collection to match the maximum list's size
		int startIdx = length - Math.min(capacity, length);
		final Object[] array = collection.toArray(new Object[0]);
		for (int i = startIdx; i < length; i++) add((KeyValue) array[i]);

		return true;
	}

	public final synchronized int indexOfKeyFrom(K key, int index, boolean desc) {
		int size = size();
		// -2 means the start index is out of range, which is kept apart from -1, meaning no key
		// matched.
		if (index < 0 || index >= size) return -2;

		// Search keys in descending order...
		if (desc) {
			for (int i = index; i >= 0; i--) {
				KeyValue kv = (KeyValue)get(i);
				// Every entry's key must be non-null, or this equals call throws.
				if (kv.key.equals(key)) return i;
			}
		}
		else {
			// ..or ascending order (starting at specified index as the latest entry)
			for (int i = index; i < size; i++) {
				KeyValue kv = (KeyValue) get(i);
				if (kv.key.equals(key)) return i;
			}
		}
		return -1;
	}

	public final synchronized int indexOfKey(K key, boolean desc) {
		// Start index..
		int index = (desc ? size()-1 : 0);
		return indexOfKeyFrom(key, index, desc);
	}

	public final synchronized KeyValue getLast() {
		if (size() == 0) return null;
		return (KeyValue) get(size()-1);
	}

	public final synchronized V getValue(String key) {
		return getValueFrom(key, 0);
	}

	public final synchronized V getValueFrom(String key, int index) {
		int size = size();
		if (index < 0 || index >= size) return null;

		// Search given index in ascending order
		for (int i = index; i < size; i++) {
			KeyValue kv = (KeyValue) get(i);
			if (kv.key.equals(key)) return kv.value;
		}
		return null;
	}
}
