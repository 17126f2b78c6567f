/*
 * Stand-in for the NewPopupMenu library (no registry serves it): one item of a PopupMenu.
 */
package com.selraro.android.lib.newpopupmenu;

public class MenuItem {
	private final int itemId;
	private final CharSequence title;

	MenuItem(int itemId, CharSequence title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	CharSequence getTitle() {
		return title;
	}
}
