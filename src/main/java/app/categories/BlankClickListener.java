/*
 * Click listener that accepts every click and performs no action.
 */
package app.categories;

import android.view.View;

public final class BlankClickListener implements View.OnClickListener
{
	@Override
	public final void onClick (View v) {
		// Intentionally does nothing
	}
}
