package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

/** The capped key-value list behind the category and search caches: when full, the oldest entry goes. */
public class BoundedListTest {

    @Test
    public void theOldestEntryGoesAndTheNewestOfAKeyIsFound() {
        BoundedList<String, Integer> list = new BoundedList<>(3);
        list.put("a", 1);
        list.put("b", 2);
        list.put("c", 3);
        // The capacity is 3, so adding "d" drops "a".
        list.put("d", 4);
        assertEquals(3, list.size());
        assertNull(list.getValue("a"));
        assertEquals(4, (int) list.getValue("d"));
        assertEquals(-1, list.indexOfKey("a", true));

        // A key that is put again goes to the end, as index 2 of 3, and its newest value is the
        // one found.
        list.put("b", 5);
        assertEquals(5, (int) list.getValue("b"));
        assertEquals(2, list.indexOfKey("b", true));
        assertEquals(5, (int) ((BoundedList<String, Integer>.KeyValue) list.getLast()).value);

        // Entries appended together still leave at most the capacity, the newest of them last:
        list.addAll(list.size(), Arrays.asList(list.new KeyValue("e", 6), list.new KeyValue("f", 7)));
        assertEquals(3, list.size());
        assertEquals(7, (int) list.getValue("f"));
    }
}
