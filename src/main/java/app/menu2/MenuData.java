/*
 * Holds a Context and a list of MenuItem2 entries as a MenuSource. The list starts empty, and this
 * class adds nothing to it.
 */
package app.menu2;

import android.content.Context;

import java.util.ArrayList;

import app.menu.MenuItem2;
import app.menu.MenuSource;

public final class MenuData implements MenuSource {

	//	----------------------------------------------------------------------------------------
	//  Variables members
	//	----------------------------------------------------------------------------------------

	public final Context context;

	public final ArrayList<MenuItem2> items;

	//	----------------------------------------------------------------------------------------
	//  Constructor
	//	----------------------------------------------------------------------------------------

	public MenuData(Context context) {
		this.context = context;
		// Each instance creates its own list, so separate MenuData objects never share items.
		items = new ArrayList<>();
	}

}
