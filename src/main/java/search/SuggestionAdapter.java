/*
 * Lists saved search phrases in the search sheet's drop-down. Tapping a row's text fills in the
 * query, and its delete button removes the phrase.
 */
package search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

public final class SuggestionAdapter extends ArrayAdapter<String> {
    public final SearchSheetDialog sheet;
    public final Activity activity;
    public final SearchView.SearchAutoComplete searchView;

    public SuggestionAdapter(SearchSheetDialog sheet, Context context, String[] suggestions, MainActivity activity, SearchView.SearchAutoComplete searchView) {
        // The phrases are copied into an ArrayList because ArrayAdapter's clear and addAll, used
        // when history is refreshed, fail on the fixed-size list from Arrays.asList.
        super(context, R.layout.search_suggestion, R.id.suggestion_text, new ArrayList<>(Arrays.asList(suggestions)));
        this.sheet = sheet;
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // If the base adapter returns no view, the row layout is inflated directly.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.search_suggestion, null);
        }
        TextView textView = view.findViewById(R.id.suggestion_text);
        ImageButton deleteButton = view.findViewById(R.id.delete_suggestion_button);

        // Listeners are set on every bind because row views are reused, so each listener must
        // carry the current position and text view.
        textView.setOnClickListener(
                new SuggestionClickListener(this, this, position , searchView));

        deleteButton.setOnClickListener(
                new ClickHandler(this, searchView, textView, 0));
        return view;
    }
}
