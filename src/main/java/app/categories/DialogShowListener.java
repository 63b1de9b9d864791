/*
 * Show handler that switches the main activity to immersive fullscreen each time the dialog
 * appears, reading the activity from the fragment at that moment.
 */
package app.categories;

import android.content.DialogInterface;

import tube.glat.Activities.MainActivity;

import app.dialog.FullscreenHelper;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
	public final VideosFragment fragment;

	public DialogShowListener(VideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		// Workaround to enter immersive (fullscreen) mode on Dialog's start
		MainActivity mainActivity = this.fragment.mainActivity;
		FullscreenHelper.enterImmersiveMode(mainActivity);
	}
}
