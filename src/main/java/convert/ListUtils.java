package convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import checks.NullChecks;

public final class ListUtils extends lists.BaseListUtils {
    /**
     * Collects the sequence. An empty result gives the shared empty list, one element gives an
     * immutable singleton list, and more elements give the filled ArrayList.
     */
    public static final List toList(ElementSequence iterable) {
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            arrayList.add(next);
        }
        int size = arrayList.size();
        if (size == 0) {
            return lists.Empty.LIST;
        }
        if (size != 1) {
            return arrayList;
        }
        List singletonList = Collections.singletonList(arrayList.get(0));
        NullChecks.checkExpressionNotNull(singletonList, "singletonList(element)");
        return singletonList;
    }
}
