package app.content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppContext;

/** A category of the category tree, as received from the server. */
public final class SearchItem {

    public final JSONObject json;
    public final SearchItem parent;

    /** Sub-categories, or null until they are read from the "sub" array. */
    public List<SearchItem> children = null;

    public SearchItem(JSONObject json, SearchItem parent) {

        this.json = json;
        this.parent = parent;
    }

    public int getId() {

        // -1 when the object has no numeric "id".
        return json.optInt("id", -1);
    }

    public String getName() {

        return AppContext.optString(json, "name");
    }

    /** Whether the category is meant for women only. */
    public boolean isWomenOnly() {

        // Only the exact text "on" counts as women-only.
        return "on".equals(AppContext.optString(json, "womenonly"));
    }

    /** Returns the sub-categories, reading them from the "sub" array on the first call. */
    public synchronized List<SearchItem> getChildren() {

        if (children == null) {

            List<SearchItem> items = new ArrayList<>();
            JSONArray sub = json.optJSONArray("sub");
            // A missing "sub" array gives an empty list, not null, so it is not read again.
            // Non-object entries are skipped.
            for (int i = 0; sub != null && i < sub.length(); i++)

                if (sub.optJSONObject(i) != null)

                    items.add(new SearchItem(sub.optJSONObject(i), this));

            children = items;
        }

        return children;
    }
}
