/*
 * Adapts a SubMenuCore to the platform SubMenu interface by forwarding each header and icon call
 * to the wrapped core. Each setter returns this wrapper rather than the core, so chained calls
 * stay on the wrapper. BaseMenuWrapper receives the same core and supplies the behaviour shared
 * with plain menus.
 */
package app.menu3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import app.menubase.SubMenuCore;

public final class SubMenuWrapper extends BaseMenuWrapper implements SubMenu {

	public final SubMenuCore subMenu;

	public SubMenuWrapper(final Context context, final SubMenuCore subMenu) {
		super(context, subMenu);
		this.subMenu = subMenu;
	}

	/**
	 * @return The {@link MenuItem} corresponding to this {@link SubMenu}.
	 */
	@Override
	public MenuItem getItem() {
		// The core's item goes through the base class's wrapMenuItem, so callers receive the item
		// that wrapMenuItem produces.
		return this.wrapMenuItem(this.subMenu.getItem());
	}

	@Override
	public SubMenu setHeaderTitle(final int pTitleRes) {
		this.subMenu.setHeaderTitle(pTitleRes);
		return this;
	}

	@Override
	public SubMenu setHeaderTitle(final CharSequence pTitle) {
		this.subMenu.setHeaderTitle(pTitle);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(final int pIconRes) {
		this.subMenu.setHeaderIcon(pIconRes);
		return this;
	}

	@Override
	public SubMenu setHeaderIcon(final Drawable pIcon) {
		this.subMenu.setHeaderIcon(pIcon);
		return this;
	}

	@Override
	public SubMenu setHeaderView(final View pView) {
		this.subMenu.setHeaderView(pView);
		return this;
	}

	@Override
	public void clearHeader() {
		this.subMenu.clearHeader();
	}

	@Override
	public SubMenu setIcon(final int pIconRes) {
		this.subMenu.setIcon(pIconRes);
		return this;
	}

	@Override
	public SubMenu setIcon(final Drawable pIcon) {
		this.subMenu.setIcon(pIcon);
		return this;
	}

}
