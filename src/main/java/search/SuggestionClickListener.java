/*
 * Puts the tapped suggestion into the search query without submitting it, then closes the
 * drop-down.
 */
package search;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;

import logging.Logger;

public final class SuggestionClickListener implements View.OnClickListener {
    public final SuggestionAdapter suggestionAdapter;
    public final ArrayAdapter adapter;
    public final int position;
    public final SearchView.SearchAutoComplete tv;

    public SuggestionClickListener(SuggestionAdapter suggestionAdapter, ArrayAdapter adapter, int position, SearchView.SearchAutoComplete tv){
        this.suggestionAdapter = suggestionAdapter;
        this.adapter = adapter;
        this.position = position;
        this.tv = tv;
    }

    @Override
    public final void onClick(View v) {
        // The phrase is read by the position captured when the row was bound.
        final String userPhrase = (String) adapter.getItem(position);
        final String TAG = SearchSheetDialog.TAG;
        Logger.debug(TAG, "Suggestion #" + position + " was selected [" + userPhrase + "]");
        SearchView searchView = suggestionAdapter.sheet.searchView;
        // Passing false only sets the text, so no search runs until the user submits.
        searchView.setQuery(userPhrase, false);
        tv.dismissDropDown();
    }
}
