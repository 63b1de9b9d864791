/*
 * Dismiss handler for the history dialog. It puts the main activity back into immersive fullscreen
 * mode. It also stores the first visible row of the history list in the fragment's
 * historyScrollPosition.
 */
package app.categories;

import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import search.HistorySheet;

import tube.glat.Activities.MainActivity;

import app.dialog.FullscreenHelper;

public final class DialogDismissListener implements DialogInterface.OnDismissListener
{
	public final VideosFragment fragment;
	public final HistorySheet historySheet;

	public DialogDismissListener (VideosFragment fragment, HistorySheet historySheet) {
		this.fragment = fragment;
		this.historySheet = historySheet;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		VideosFragment f = this.fragment;

		MainActivity mainActivity = f.mainActivity;

		// Workaround to enter immersive (fullscreen) mode on Dialog's dismiss
		FullscreenHelper.enterImmersiveMode(mainActivity);

		// remember the list position of the dialog's list
		RecyclerView.LayoutManager layoutManager = historySheet.recyclerView.getLayoutManager();
		// With no layout manager, -1 is stored. Otherwise it must be a LinearLayoutManager, or the
		// cast throws, and an empty list also gives -1 (NO_POSITION).
		f.historyScrollPosition = layoutManager == null? -1 : ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
	}
}
