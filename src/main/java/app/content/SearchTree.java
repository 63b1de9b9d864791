package app.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import events.EventSource;

/** The category tree loaded from the server, and the category selected in it. */
public final class SearchTree {

    /** Top-level categories, or null until the tree is loaded. */
    public static ArrayList<SearchItem> items = null;

    /** Fired with the top-level categories when the tree is loaded. */
    public static final EventSource<ArrayList<SearchItem>> observable = new EventSource<>();

    /** The selected category, and its index path from the top level. */
    public static SearchItem selected = null;
    /**
     * Set together with selected through select(), under the class lock.
     */
    public static Integer[] selectionPath = null;

    public static synchronized void select(SearchItem item, Integer[] path) {

        selected = item;
        selectionPath = path;
    }

    /** Replaces the tree with the given top-level categories and notifies the listeners. */
    public static void load(ArrayList<SearchItem> roots) {

        synchronized (SearchTree.class) {

            items = roots;
            // The selection is found again by ID in the new tree and becomes null when that
            // category is gone. selectionPath is left unchanged.
            if (selected != null)

                selected = lookup(selected.getId(), roots);
        }

        // Dispatched after the lock is released.
        observable.dispatch(roots);
    }

    /** Finds the category of the given ID in the given categories or their descendants. */
    public static SearchItem lookup(int id, List<SearchItem> categories) {

        // Depth-first: each category is checked before its descendants, and the first match wins.
        // A miss reads the children of the whole tree.
        if (categories == null)

            return null;

        for (SearchItem item : categories) {

            if (item.getId() == id)

                return item;

            SearchItem found = lookup(id, item.getChildren());
            if (found != null)

                return found;
        }

        return null;
    }

    /** Returns the categories, among the given ones and their descendants, whose name contains the text (ignoring case). */
    public static ArrayList<SearchItem> search(String text, List<SearchItem> categories) {

        ArrayList<SearchItem> matches = new ArrayList<>();
        if (categories == null)

            return matches;

        // text must not be null. Locale.ROOT keeps case folding independent of the device
        // language.
        String phrase = text.toLowerCase(Locale.ROOT);
        for (SearchItem item : categories) {

            String name = item.getName();
            if (name != null && name.toLowerCase(Locale.ROOT).contains(phrase))

                matches.add(item);

            // A matching category is followed by its matching descendants, in tree order.
            matches.addAll(search(text, item.getChildren()));
        }

        return matches;
    }
}
