package com.renmeno.android.lib.common;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu anchored at a view; each entry runs its MenuAction.
 */
public final class ActionMenu implements PopupMenu.OnMenuItemClickListener {
	private final PopupMenu popup;
	private final List<MenuAction> actions = new ArrayList<MenuAction>();

	public ActionMenu(Context context, View anchor) {
		popup = new PopupMenu(context, anchor);
		popup.setOnMenuItemClickListener(this);
	}

	public void addItem(String title, MenuAction action) {
		popup.getMenu().add(0, actions.size(), actions.size(), title);
		actions.add(action);
	}

	public void show() {
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		actions.get(item.getItemId()).perform();
		return true;
	}
}
