/*
 * Copies an iterable into a list, returning the shared immutable empty list for no elements, an
 * immutable one-element list for one element, and the filled ArrayList otherwise.
 */
package convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ListUtils {
    public static final List toList(Iterable iterable) {
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            arrayList.add(next);
        }
        int size = arrayList.size();
        if (size == 0) {
            return Collections.EMPTY_LIST;
        }
        if (size != 1) {
            return arrayList;
        }
        // With exactly one element the copied ArrayList is dropped, so callers must not modify the
        // result.
        List singletonList = Collections.singletonList(arrayList.get(0));
        Objects.requireNonNull(singletonList, "singletonList(element)");
        return singletonList;
    }
}
