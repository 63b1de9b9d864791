/*
 * An observer whose behaviour is picked by kind. Kind 0 applies search-result change ranges to a
 * search sheet. Any other kind rebuilds a settings fragment's preference screen from XML when
 * notified. target holds the sheet or the fragment to match.
 */
package search;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceScreen;

import app.content.ChangeRange;
import app.categories.SettingsFragment;
import app.ui.Toaster;

import garvaRio.GlatTube.R;

public final class ResultCallback implements Observer {
    public final int kind;
    public final Object target;
    public ResultCallback(int kind,Object target){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object item) {
        switch (kind){
            case 0: {
                final SearchSheetDialog sheet = (SearchSheetDialog)target;
                final ChangeRange r = (ChangeRange) item;
                if (r == null) {
                    sheet.resultsAdapter.notifyDataSetChanged();
                } else {
                    // A MIN_VALUE in start or count forces a full refresh. Otherwise a positive
                    // count inserts that range, and start + count equal to 0 means no results and
                    // shows a toast.
                    if (!((r.start == Integer.MIN_VALUE) || (r.count == Integer.MIN_VALUE))) {
                        if (r.count > 0) {
                            sheet.resultsAdapter.notifyItemRangeInserted(r.start, r.count);
                        } else if ((r.start + r.count) == 0) {
                            Toaster.toast(sheet.getContext(), R.string.no_search_results, Toast.LENGTH_LONG);
                        }
                    } else {
                        sheet.resultsAdapter.notifyDataSetChanged();
                    }
                    // After a range is applied, the summary, progress bar and sheet state are
                    // updated; a null item only refreshes the list.
                    sheet.updateResultsSummary();
                    sheet.progressBar.setVisibility(View.GONE);
                    sheet.autoSetState();
                }
                break;
            }
            default: {
                final SettingsFragment fragment = (SettingsFragment)target;
                PreferenceScreen screen = fragment.getPreferenceScreen();
                // The loop runs getPreferenceCount times and always removes index 0, so indexes
                // never shift under it; e.g. three preferences take three removals of the first
                // one.
                synchronized (screen) {
                    // Remove every preference from the screen
                    for(int i = screen.getPreferenceCount(); --i >= 0 ;screen.removePreference(screen.getPreference(0)));
                }
                // The emptied screen is refilled from the preferences resource, then the version
                // entry is refreshed.
                fragment.addPreferencesFromResource(R.xml.preferences);

                fragment.refreshAppVersion();
            }
        }
    }
}
