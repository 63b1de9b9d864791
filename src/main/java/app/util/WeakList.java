package app.util;

import logging.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

//	==========================================================================================
//	CLASS:	WeakList
//  ------------------------------------------------------------------------------------------
//	Threadsafe implementation of a list backed by an ArrayList, storing all items as weak
//	references
//	==========================================================================================

public final class WeakList<T> implements Serializable, Iterable<T> {

	//	----------------------------------------------------------------------------------------
	//  Static members
	//	----------------------------------------------------------------------------------------

	public static final String TAG = WeakList.class.getSimpleName();

	//	----------------------------------------------------------------------------------------
	//  Variables members
	//	----------------------------------------------------------------------------------------

	public ArrayList<WeakReference<T>> items;

	/**
	 * When set, objects already on the list are not added again
	 */
	public boolean rejectDuplicates = false;

	//	----------------------------------------------------------------------------------------
	//  Constructors
	//	----------------------------------------------------------------------------------------

	public WeakList() {
		super();
		this.items = new ArrayList<WeakReference<T>>();
	}

	//	----------------------------------------------------------------------------------------
	//	Methods members
	//	----------------------------------------------------------------------------------------

	/**
	 * Returns the index of the object on the list, or -1 if it is not on the list
	 *
	 * @param item Object reference
	 */
	public final synchronized int indexOf(T item) {
		// A null item or an empty list never matches, so -1 comes back without scanning.
		if (item != null && !this.items.isEmpty()) {
			for (int i = 0; i < this.items.size(); i++) {
				WeakReference<T> reference = this.items.get(i);
				// Matches by identity, not equals; an entry whose referent was collected returns
				// null and never matches a live item.
				if (reference.get() == item) return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a new item as a weak reference. Duplicate items are only rejected
	 * if the 'rejectDuplicates' property is set.
	 *
	 * @param item Object reference to be added
	 */
	public final void addItem(T item) {
		// The duplicate check and the add run under one lock, so no other thread can slip in the
		// same item between them.
		synchronized (this) {
			if (item == null) {
				Logger.error(TAG, "addItem: A null object is not allowed to be added");
				return;
			}
			// Checking if already on list is only done if the appropriate property is set
			if (this.rejectDuplicates && indexOf(item) >= 0) {
				Logger.warn(TAG, "addItem: " + item.toString() + " is already on list");
				return;
			}
			// Only a weak reference is kept; the list never keeps the item alive, and collected
			// entries stay in the list as empty references.
			final WeakReference<T> ref = new WeakReference<T>(item);
			this.items.add(ref);
		}
	}

	/**
	 * Removes the provided item from the list
	 *
	 * @param item Object reference to be removed from list
	 */
	public final synchronized void removeItem(T item) {
		if (item == null) {
			Logger.error(TAG, "removeItem: A null object cannot be removed");
			return;
		}
		// Only the first matching entry is removed; any later duplicates of the same object stay
		// on the list.
		int i = indexOf(item);
		if (i < 0) {
			Logger.warn(TAG, "removeItem: " + item.toString() + " is not on list");
			return;
		}
		this.items.remove(i);
	}


	public final Iterator<T> iterator() {
		return new WeakListIterator();
	}


	//	----------------------------------------------------------------------------------------
	//  Nested types
	//	----------------------------------------------------------------------------------------

	/**
	 * Non-static iterator implementation which is sharing the contents of the outer WeakList
	 * class
	 */
	public final class WeakListIterator implements Iterator<T> {

		//	----------------------------------------------------------------------------------------
		//  Variables members
		//	----------------------------------------------------------------------------------------

		public int cursor;

		//	----------------------------------------------------------------------------------------
		//  Constructor
		//	----------------------------------------------------------------------------------------

		public WeakListIterator() {
			super();
			this.cursor = 0;
		}

		//	----------------------------------------------------------------------------------------
		//  Methods members
		//	----------------------------------------------------------------------------------------

		/**
		 * {@inheritDoc}
		 */
		public final boolean hasNext() {
			synchronized (WeakList.this) {
				// Each call takes the lock on its own, so the list may change between hasNext and
				// next; a caller that needs a steady view must hold the list's lock while
				// iterating.
				return this.cursor < WeakList.this.items.size();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public final T next() {
			synchronized (WeakList.this) {
				if (this.cursor >= WeakList.this.items.size()) {
					throw new IndexOutOfBoundsException("Element #" + this.cursor + " does not exit on list");
				}
				// May return null when that entry's referent has been collected, so callers must
				// check each element.
				return WeakList.this.items.get(this.cursor++).get();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public final void remove() {
			synchronized (WeakList.this) {
				// Removes the element last returned by next by stepping the cursor back, so the
				// following next does not skip an item.
				if (this.cursor > 0) {
					final int index = --this.cursor;
					if (index >= 0 && index < WeakList.this.items.size()) {
						WeakList.this.items.remove(index);
					} else {
						Logger.error(TAG, "removeItem: specified index (" + index + ") is out of range: [0, "
								+ (WeakList.this.items.size() - 1) + "]");
					}
				}
			}
		}
	}
}
