/*
 * Handles clicks in one of two ways, chosen by mode. Mode 0 deletes a search-history phrase from a
 * suggestion row and refreshes the drop-down. Any other mode runs a command string from a message
 * dialog. The meaning of target, extra and view depends on mode, and onClick casts each one to the
 * type that mode expects.
 */
package search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.content.UserSettings;

import app.dialogs.UserMessageDialog;

import logging.Logger;

public final class ClickHandler implements View.OnClickListener {

    public final Object target;
    public final Object extra;
    public final KeyEvent.Callback view;
    public final int mode;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // In mode 0, target is the suggestion adapter, extra is the search field with the
                // drop-down, and view is the row's phrase text.
                SuggestionAdapter adapter = (SuggestionAdapter) target;
                SearchView.SearchAutoComplete tv = (SearchView.SearchAutoComplete) extra;
                TextView phraseView = (TextView) view;

                // The drop-down is closed before the phrase is removed and reopened at the end,
                // after the suggestion list has been refilled.
                tv.dismissDropDown();
                UserSettings.SearchHistory.removeSearchPhrase(phraseView.getText().toString());
                /* search-view history will be shrinked - should be refreshed */
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Suggestions are not refreshed below API 23
                    } else {
                        // The sheet's suggestion adapter is refilled from the updated history; it
                        // may not exist yet, hence the null check.
                        final ArrayAdapter suggestionAdapter = adapter.sheet.suggestionAdapter;
                        if (suggestionAdapter != null) {
                            suggestionAdapter.clear();
                            suggestionAdapter.addAll(UserSettings.SearchHistory.getSearchPhrases());
                        }
                    }
                }
                /* Re-apply the current query before showing the drop-down again */
                SearchView searchView = adapter.sheet.searchView;
                searchView.setQuery(searchView.getQuery(), false);
                tv.showDropDown();
                break;
            default:
                // In the other modes, target is the dialog, extra is the command and view is the
                // activity used to start intents.
                UserMessageDialog dialog = (UserMessageDialog) target;
                String command = (String) extra;
                Activity activity = (Activity) view;
                // A null command counts as "default" or "close" and only dismisses the dialog; a
                // command that matches nothing does nothing. Matching ignores case.
                if(command == null || command.equalsIgnoreCase("default") || command.equalsIgnoreCase("close")) {
                    dialog.dismiss();
                } else if(command.equalsIgnoreCase("GoToStore/App")) {
                    Logger.openAppInStore(activity);
                } else if (command.equalsIgnoreCase("GoToStore/Dev")){
                    final String TAG = "b";
                    // The store page is tried first. If no activity handles that intent, the same
                    // page is opened again with the browser flag set.
                    try {
                        Logger.info(TAG,"goToDeveloperPage: Taking user to 'ExampleDev' dev's page on Play-Store...");
                        activity.startActivity(Logger.developerPageIntent("ExampleDev", false));
                    } catch (ActivityNotFoundException e) {
                        // Spaces become plus signs so the name can be used in a browser query.
                        String query = "ExampleDev".replace(' ', '+');
                        Logger.info(TAG,"goToDeveloperPage: Navigation to Play-Store had failed. Opening dev-page using a browser...");
                        activity.startActivity(Logger.developerPageIntent(query, true));
                    }
                }

                break;
        }
    }

    public ClickHandler (Object target, Object extra, KeyEvent.Callback view, int mode){
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.view = view;
    }
}
